/*
 * Shows the general settings screen: one row opens OfflineActivity and another offers to clear a
 * cache. The clear row shows a custom confirmation dialog. Confirming it deletes, through the
 * recursive deleteFile, the directory named after the package at the root of external storage.
 */
package com.valtaren.littledoctor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;

import java.io.File;

/**
 * @des 通用设置
 **/
public class SettingActivity extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout titlt_back;
    private TextView cen_title;
    private RelativeLayout set_lxmap, set_qkhc;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    protected void initView() {

        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        set_lxmap = (RelativeLayout) findViewById(R.id.set_lxmap);
        set_qkhc = (RelativeLayout) findViewById(R.id.set_qkhc);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.tysz);
        titlt_back.setOnClickListener(this);
        set_lxmap.setOnClickListener(this);
        set_qkhc.setOnClickListener(this);
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlt_back:
                finish();
                break;
            case R.id.set_lxmap:
                Intent intent = new Intent(this, OfflineActivity.class);
                startActivity(intent);
                break;
            case R.id.set_qkhc:
                showClearCacheDialog();
                break;
        }
    }

    /**
     * 提示框
     */
    private void showClearCacheDialog() {
        // show() runs before the custom layout is set, so the dialog has already built its own
        // content and layout_mydialog2 replaces it rather than being overwritten on creation. The
        // new ColorDrawable has colour 0, which makes the window background transparent.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        final Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog2);

        TextView dialog_title = (TextView) window.findViewById(R.id.dialog_title);
        dialog_title.setText("提示");

        TextView dialog_message = (TextView) window.findViewById(R.id.dialog_message);
        dialog_message.setText("是否清除缓存？");

        TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
        tvbt1.setText("确定");
        //设置button1的触发事件
        tvbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The target is a directory named after the package directly under the external
                // storage root, not the app's internal cache directory.
                File file = new File(Environment.getExternalStorageDirectory().
                        getPath(), getPackageName());
                deleteFile(file);
            }
        });
        TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
        tvbt2.setText("取消");
        //设置button2的触发事件
        tvbt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Deletes depth-first. A plain file is deleted at once, while a directory first has each child
     * deleted, since only an empty directory can be removed. A path that is neither a file nor a
     * directory, such as one that does not exist, is left alone. Because it takes a File, this
     * method overloads rather than overrides Context.deleteFile(String).
     */
    public void deleteFile(File file) {
        if (file.isFile()) {
            file.delete();
            return;
        }
        if (file.isDirectory()) {
            File[] childFile = file.listFiles();
            // listFiles returns null when the directory cannot be listed. That case and an empty
            // directory both go straight to deleting the directory itself.
            if (childFile == null || childFile.length == 0) {
                file.delete();
                return;
            }
            for (File f : childFile) {
                deleteFile(f);
            }
            // Runs after every child has been visited. If any child could not be removed, this
            // delete fails and the directory stays.
            file.delete();
        }
    }
}
