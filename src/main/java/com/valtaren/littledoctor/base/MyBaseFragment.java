/*
 * Base for fragments. Each onCreateView sets context to the host activity, builds preferences, an
 * HTTP client, Gson and an image loader, then calls loadView, initView, process and setAllClick in
 * that order and returns the view that loadView built. The helpers are built again on every view
 * creation, for example when the fragment comes back from the back stack. httpPost sends a "state"
 * of "1" to httpSuccess, any other reply to httpFail, and a network failure to httpException.
 */
package com.valtaren.littledoctor.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.utils.PreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MyBaseFragment extends Fragment {

    public Context context;
    public PreferencesUtils sp;
    public HttpUtils http;
    public Gson gson;
    public BitmapUtils bitmapUtils;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // context stays null until the first onCreateView. The helpers below are all built from
        // it.
        context = getActivity();
        sp = new PreferencesUtils(context);
        http = new HttpUtils();
        http.configCurrentHttpCacheExpiry(10 * 1000);
        gson = new Gson();
        bitmapUtils = new BitmapUtils(context);

        // initView gets the view that loadView returned, so it can find child views there.
        View view = loadView(inflater);
        initView(view);
        process();
        setAllClick();
        return view;

    }

    protected abstract View loadView(LayoutInflater inflater);

    protected abstract void initView(View view);

    protected abstract void process();

    protected abstract void setAllClick();

    public void httpPost(String url, RequestParams params) {
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException arg0, String arg1) {
                // Here the toast comes before the hook, the reverse of the activity version.
                Toast.makeText(context, "网络不好哦~", Toast.LENGTH_SHORT).show();
                httpException();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JSONObject jo = new JSONObject(responseInfo.result);
                    // Throws when the body is not JSON or has no "state". The catch then shows the
                    // same toast as a network failure and calls httpFail with the raw text.
                    String state = jo.getString("state");
                    //如果成功执行如下
                    if ("1".equals(state))
                        httpSuccess(responseInfo.result);
                    else
                        httpFail(responseInfo.result);
                } catch (JSONException e) {
                    Toast.makeText(context, "网络不好哦~", Toast.LENGTH_SHORT).show();
                    httpFail(responseInfo.result);
                }
            }
        });
    }

    /**
     * Receives the raw response body, including bodies that are not JSON.
     */
    protected void httpFail(String result) {
    }

    public void httpSuccess(String json) {

    }

    /**
     * Public here, unlike in the activity base.
     */
    public void httpException() {

    }
}
