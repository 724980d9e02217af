/*
 * Shows the splash screen, checks for a newer build, then moves on to MainActivity. With a
 * network, getUpdate fetches a version XML and parseXMLWithPull compares its version code with the
 * installed one. A difference opens the update dialog, while a match, a failed request or a parse
 * error leads to loadMain, which waits two seconds before starting MainActivity. Confirming the
 * update downloads the APK behind a progress dialog, and installApk hands it to the system
 * installer only if matchesInstalledPackage accepts it. Without a network, a dialog offers the
 * settings or exit, and onResume repeats the check once that dialog has been dismissed.
 */
package com.valtaren.littledoctor.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.MainActivity;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.utils.ConnectionDetector;
import com.valtaren.littledoctor.utils.PackageUtils;
import com.valtaren.littledoctor.utils.ToastUtils;

import java.io.File;
import java.io.StringReader;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class SplashActivity extends MyBaseActivity {

    /**
     * Progress dialog for the APK download, created in updateApk and dismissed on success or
     * failure.
     */
    private ProgressDialog pd;

    /**
     * Only the no-network dialog is stored here, and onResume uses it to tell that the user came
     * back from that dialog.
     */
    private AlertDialog dialog;

    private File file;

    private JSONObject data1;

    private long start;

    /**
     * Set just before some loadMain calls and passed as their time argument; it stays 0 on paths
     * that never set it.
     */
    private long end;

    // XML需要用到
    private int versionCode;
    /**
     * Added to the update request parameters as apkname.
     */
    private final static String apkName = "android_littledoctor";
    private static final String name = "正在更新";

    private int flag = 1;
    private static final int SKIP = 0;// 跳转到首页
    /**
     * Handles the SKIP message posted by sleep(long), starting MainActivity and finishing the
     * splash on the main thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case SKIP:
                    // 跳转到首页
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };


    @Override
    protected void onResume() {
        super.onResume();
        // Back from the network settings, where the no-network dialog was dismissed: check again.
        if (dialog != null && !dialog.isShowing()) {
            // The field is cleared first so this branch runs only once per dismissal. loadView
            // then either shows a fresh dialog or starts the update check.
            dialog = null;
            loadView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void loadView() {
        setContentView(R.layout.splash_item);
        /**
         * 此处预留加载界面
         */
        ImageView LodeImage = (ImageView) findViewById(R.id.imageViewWec);

        // 获取版本信息
        PackageUtils.getVersionCode();

        // Without a network no update check runs, and the splash stays until a dialog button is
        // pressed. After the settings button, onResume runs this check again.
        if (ConnectionDetector.isNetworkConnected(getApplicationContext())) {
            start = System.currentTimeMillis();

            getUpdate();

        } else {
            // 显示跳转到 网络设置页面的 Dialog
            showNoNetDialogshezhi();
        }
    }

    /**
     * 未检测到网络的 对话框提示的 方法(如果用户没有打开网络,将进行提示网络状态，并出现转到网络设置页面)
     */
    private void showNoNetDialogshezhi() {

        // The layout is applied to the dialog's window after show(), and its title, message and
        // buttons are looked up in that window rather than in the activity.
        dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.layout_mydialog2);
        // 标题
        TextView title = (TextView) window.findViewById(R.id.dialog_title);
        title.setText("未检测到网络");

        // 提示信息
        TextView tvmessage = (TextView) window.findViewById(R.id.dialog_message);
        tvmessage.setText("网络错误，请设置网络");

        // 设置网络
        TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
        tvbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Before Honeycomb, the wireless settings screen is opened by its class name;
                // later versions open the general settings screen. Dismissing the dialog here is
                // what lets onResume retry when the user returns.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    intent = new Intent();
                    intent.setClassName("com.android.settings", "com.android.settings.WirelessSettings");
                    startActivity(intent);
                } else {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);

                }

                dialog.dismiss();
            }
        });

        // 取消
        TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
        tvbt2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves the app: the splash finishes without going to MainActivity.
                dialog.dismiss();
                finish();
            }
        });
    }

    /*
     * 获取版本我信息，并更新到最新版
     */
    private void getUpdate() {
        try {

            String pkName = getPackageName();

            // If the package lookup fails, the exception is ignored and versionCode keeps its
            // current value, which is 0 on first use. A remote code other than "0" then counts as
            // new.
            versionCode = getPackageManager().getPackageInfo(pkName, 0).versionCode;

        } catch (Exception e) {
        }

        RequestParams params = new RequestParams();
        params.addBodyParameter("apkname", apkName);
        params.addBodyParameter("sort", String.valueOf(versionCode));
        http.send(HttpRequest.HttpMethod.GET, "http://update.example/ddqkapk/version_info.xml", new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadMain(end);
            }

            @Override
            public void onSuccess(ResponseInfo<String> arg0) {
                parseXMLWithPull(arg0.result, versionCode);// 使用XML进行解析
            }
        });

    }

    /**
     * XMl的解析
     *
     * @param XMLData
     * @param versionCode 版本号
     */
    private void parseXMLWithPull(String XMLData, int versionCode) {

        try {

            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser xmlPullParser = factory.newPullParser();
            xmlPullParser.setInput(new StringReader(XMLData));

            int eventType = xmlPullParser.getEventType();

            String url = "";
            String name = "";
            String version = "";

            // The parser walks the events until the end of the document. getName is read before
            // the switch, so for START_TAG and END_TAG it holds the element name.
            while (eventType != XmlPullParser.END_DOCUMENT) {

                String nodeName = xmlPullParser.getName();

                switch (eventType) {

                    case XmlPullParser.START_TAG: {
                        if ("apkurl_user".equals(nodeName)) {
                            // nextText reads the element's text and leaves the parser on its end
                            // tag, so the following next() moves past it.
                            url = xmlPullParser.nextText();
                        } else if ("description_user".equals(nodeName)) {
                            name = xmlPullParser.nextText();
                        } else if ("version_code_user".equals(nodeName)) {
                            version = xmlPullParser.nextText();
                        }

                        break;
                    }
                    case XmlPullParser.END_TAG: {

                        // The decision is made when the info element closes, after its children
                        // have been read. Versions are compared as strings: with installed 12, a
                        // remote "13" opens the dialog and "12" goes to the main page. If
                        // version_code_user is absent, version stays "" and differs, so the dialog
                        // is shown. The return keeps the loadMain after the loop from also
                        // running.
                        if ("info".equals(nodeName)) {// 是否存在新版本
                            if (!String.valueOf(versionCode).equals(version)) {
                                // The download URL is stored under "url" before the dialog opens.
                                sp.putString("url", url);
                                showUpdateDialog(name, url);// 出现更新dialog
                            } else {
                                end = System.currentTimeMillis();
                                loadMain(end);
                            }
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }

                eventType = xmlPullParser.next();
            }
            // No info element closed: go on to the main page, as a failed check does.
            loadMain(end);

        } catch (Exception e) {
            // A parse error also goes on to the main page.
            e.printStackTrace();
            System.out.println("failed");
            loadMain(end);
        }

    }

    /**
     * Json解析，
     */
    private void isUpdate(String s) {
        // Handles a JSON reply: state "0" goes to the main page, and "1" stores data.url and opens
        // the update dialog with an empty message. Any other state shows a toast and waits two
        // seconds on the calling thread before starting MainActivity. A malformed reply is only
        // logged and leads nowhere.
        try {
            JSONObject json = new JSONObject(s);
            String state = json.getString("state");
            // 获取最新版本信息
            if ("0".equals(state)) {
                end = System.currentTimeMillis();
                loadMain(end);
            } else if ("1".equals(state)) {

                data1 = json.getJSONObject("data");
                String url = data1.getString("url");
                sp.putString("url", url);
                showUpdateDialog("", url);
            } else {
                ToastUtils.showToast(this, "网络不好哦~");
                try {
                    Thread.sleep(2000);
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 加载主页面
     *
     * @param time
     */
    private void loadMain(long time) {
        // The two-second wait runs on its own thread so the splash keeps drawing; the time
        // argument plays no part in the delay.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    sleep(2000);// 展示闪屏的 两秒
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }

    /**
     * 自定义下载apk 方法：修改布局
     */
    private void showUpdateDialog(String message, final String url) {
        // A local dialog is used here, not the field, so onResume's retry check does not react to
        // it. Confirm starts the download, and cancel goes to the main page.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();

        // An empty ColorDrawable replaces the default dialog background, leaving only the custom
        // layout visible.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog2);

        // 标题
        TextView title = (TextView) window.findViewById(R.id.dialog_title);
        title.setText("提示");

        // 提示信息
        TextView tvmessage = (TextView) window.findViewById(R.id.dialog_message);
        tvmessage.setText(message);

        // 确定下载
        TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
        tvbt1.setText("确定下载");
        tvbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                updateApk(url);

            }
        });

        // 进入首页
        TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
        tvbt2.setText("取消");
        tvbt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loadMain(end);
            }
        });

    }

    /**
     * 下载APK方法
     *
     * @param url
     */
    private void downloadApk(String url) {
        // 判断SD是否存在
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(getApplicationContext(), "SD卡不存在，无法更新", Toast.LENGTH_SHORT).show();

            finish();
        }

    }

    /**
     * Pads the splash to two seconds, with the argument as the time already spent. So 500 ms gives
     * a 1500 ms wait, and 2000 or more gives none; then SKIP is posted to handler.
     */
    private void sleep(final long time) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (time < 2000) {
                        Thread.sleep(2000 - time);
                    }
                    Message msg = Message.obtain();
                    msg.what = SKIP;
                    handler.sendMessage(msg);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setAllClick() {

    }

    @Override
    protected void Process() {

    }

    /**
     * 通过 Apk下载实现
     *
     * @param url
     */
    private void updateApk(final String url) {
        // The APK is written to the root of external storage under a fixed name, so each update
        // uses the same path.
        File sdDir = Environment.getExternalStorageDirectory();// 获取跟目录

        file = new File(sdDir, "点点全科.apk");
        pd = new ProgressDialog(this);
        // 设置 度条的风格
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle("正在更新");
        // 不会被触摸取消
        pd.setCanceledOnTouchOutside(false);

        pd.show();

        http.download(url, file.getAbsolutePath(), new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // A file that fails the checks in installApk produces a toast and goes on to the
                // main page; the progress dialog is dismissed either way.
                installApk(responseInfo);
                pd.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Progress is tracked in bytes, and the maximum is refreshed from total on each
                // callback.
                pd.setMax((int) total);
                pd.setProgress((int) current);

                // The division runs in long arithmetic before the float conversion, so only whole
                // megabytes show. For example, total 15,728,640 and current 5,000,000 give
                // "4.0MB/15.0MB".
                float length = total / 1024 / 1024;
                float d = current / 1024 / 1024;

                pd.setProgressNumberFormat(d + "MB" + "/" + length + "MB");

            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On failure the dialog closes and the splash moves on to the main page without
                // retrying.
                ToastUtils.showToast(SplashActivity.this, "网络不好哦~");
                pd.dismiss();
                loadMain(end);
            }

        });
    }

    private void installApk(ResponseInfo<File> download) {
        // Installation starts only when the file exists and matches this app's package name and
        // signatures. Otherwise a toast is shown and the main page follows.
        if (download.result == null || !matchesInstalledPackage(download.result)) {
            ToastUtils.showToast(SplashActivity.this, "安装包校验失败");
            loadMain(end);
            return;
        }
        // ACTION_VIEW with the APK MIME type hands the file to the system installer, and
        // FLAG_ACTIVITY_NEW_TASK starts it as a separate task.
        Intent i = new Intent();
        i.setAction(Intent.ACTION_VIEW);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.setDataAndType(Uri.fromFile(download.result),
                "application/vnd.android.package-archive");
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    private boolean matchesInstalledPackage(File apk) {
        // Both the archive and the installed package are read with their signatures. The archive
        // passes only if it parses, has at least one signature, carries this app's package name,
        // and its signature array equals the installed one element by element in the same order.
        // Any exception counts as a mismatch.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive != null && archive.signatures != null && archive.signatures.length > 0
                    && getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            return false;
        }
    }

}
