/*
 * Base for the app's activities. onCreate hides the title bar, builds shared helpers (HTTP client,
 * Gson, image loader, preferences), registers with ActivityManager and starts RongIM. It then
 * calls loadView, initView, Process and setAllClick in that order, so all four hooks can use http,
 * gson, bitmapUtils, sp and save. httpPost routes a POST reply to the empty hooks httpSuccess,
 * httpFail or httpException, which subclasses override. FloatViewService is stopped on start when
 * not logged in, and on stop once the app's process leaves the foreground.
 */
package com.valtaren.littledoctor.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.manager.ActivityManager;
import com.valtaren.littledoctor.service.FloatViewService;
import com.valtaren.littledoctor.utils.PreferencesUtils;

import io.rong.imkit.RongIM;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyBaseActivity extends FragmentActivity {
    public HttpUtils http;
    public Gson gson;
    public BitmapUtils bitmapUtils;
    public PreferencesUtils sp;
    public Bundle save;
    private static Activity mForegroundActivity = null;


    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set. Calling it ahead of
        // super.onCreate and loadView keeps it before any setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // A static reference to the last created activity. Each onCreate overwrites it; onDestroy
        // clears it while it is still this one.
        mForegroundActivity = this;
        http = new HttpUtils();
        // 10 * 1000 = 10000 is the expiry set on this client's HTTP cache.
        http.configCurrentHttpCacheExpiry(10 * 1000);
        gson = new Gson();
        bitmapUtils = new BitmapUtils(this.getApplicationContext());
        sp = new PreferencesUtils(this.getApplicationContext());
        // Kept because the four hooks take no parameters. It is null on a first launch.
        save = savedInstanceState;
        ActivityManager.getInstance().addActivity(this);
        // RongIM.init is called again on every activity creation, not once per app.
        RongIM.init(this);

        // The order matters: views are loaded before they are looked up, and both happen before
        // work and click wiring.
        loadView();
        initView();
        Process();
        setAllClick();

    }

    protected abstract void loadView();

    protected abstract void initView();

    protected abstract void Process();

    protected abstract void setAllClick();

    protected void onStart() {
        // The "login" key defaults to false, so a missing key counts as logged out and the service
        // is stopped.
        if (!sp.getBoolean("login", false)) {
            Intent it=new Intent(MyBaseActivity.this, FloatViewService.class);
            stopService(it);
        }
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
        // Moving to another of this app's activities leaves the process in the foreground, so the
        // service keeps running. It is stopped only when the app goes to the background.
        if (!isRunningForeground()) {
            Intent it = new Intent(MyBaseActivity.this, FloatViewService.class);
            stopService(it);
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Clears only if this is still the stored instance. If a later activity has replaced it,
        // that reference is left as it is.
        if (mForegroundActivity == this) {
            mForegroundActivity = null;
        }
    }

    public boolean isRunningForeground() {
        android.app.ActivityManager activityManager = (android.app.ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        for (android.app.ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
            // True only for a process that has foreground importance and this app's process name.
            // If no entry matches, the result is false.
            if (appProcessInfo.importance == android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                if (appProcessInfo.processName.equals(this.getApplicationInfo().processName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A POST where "state" equal to "1" calls httpSuccess and any other value calls httpFail. A
     * network failure calls httpException, then shows a toast. A body that is not JSON, or has no
     * "state", prints a stack trace and reaches httpFail with the raw text.
     */
    public void httpPost(String url, RequestParams params) {
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // The hook runs before the toast is shown.
                httpException();
                Toast.makeText(getApplicationContext(), "网络不好哦~", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // The reply must be a JSON object with a "state" key. For example,
                    // {"state":"0"} goes to httpFail.
                    String state = jo.getString("state");
                    //如果成功执行如下
                    if ("1".equals(state)) {
                        httpSuccess(responseInfo.result);
                    } else {
                        httpFail(responseInfo.result);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    httpFail(responseInfo.result);
                }
            }
        });
    }

    /**
     * Gets the full raw response text, not a parsed object, so subclasses parse it themselves, for
     * example with gson.
     */
    public void httpSuccess(String json) {

    }

    /**
     * Also receives replies that are not JSON, so an override should not assume the text parses.
     */
    protected void httpFail(String json) {

    }

    protected void httpException() {

    }

    /**
     * Returns null until the first MyBaseActivity has been created, and once the last created one is
     * destroyed.
     */
    public static Activity getForegroundActivity() {
        return mForegroundActivity;
    }

}
