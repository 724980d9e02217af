/*
 * Builds and shows a two-button notice as soon as it is constructed, and the object keeps no state
 * afterwards. The confirm button closes the dialog and removes the login, sessionId and userId
 * settings. It then calls finishAll on the activity manager and starts LoginActivity. The cancel
 * button only closes the dialog.
 */
package com.valtaren.littledoctor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.activity.LoginActivity;
import com.valtaren.littledoctor.manager.ActivityManager;

/**
 * Dialog shown when the server answers "303" (session expired or account used on another device).
 * Confirming clears the session, closes the open screens and opens the login screen.
 */
public class ShowExitDialog {

    public ShowExitDialog(final Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        // The custom layout is set only after show(), because the dialog installs its own content
        // when it is first shown.
        dialog.show();
        Window window = dialog.getWindow();
        // A ColorDrawable with no colour is transparent, so only the layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog2);
        TextView tv_title = (TextView) window.findViewById(R.id.dialog_title);
        tv_title.setText("提示");
        TextView tv_text = (TextView) window.findViewById(R.id.dialog_message);
        tv_text.setText("账号已在另一设备登录或登录已过期，请重新登录");
        TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
        tvbt1.setText("确定");
        tvbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The application context is used so that reading the settings does not depend on
                // the activity that finishAll is about to close.
                PreferencesUtils sp = new PreferencesUtils(context.getApplicationContext());
                sp.remove("login");
                sp.remove("sessionId");
                sp.remove("userId");
                ActivityManager.getInstance().finishAll();
                Intent intent = new Intent(context, LoginActivity.class);
                // Starting an activity from a context that is not an activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
        tvbt2.setText("取消");
        tvbt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }
}
