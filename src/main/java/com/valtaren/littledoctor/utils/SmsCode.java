/*
 * Combines a 60-second CountDownTimer that ticks each second with the request that asks the server
 * to text a code to the phone. send starts the countdown before the request goes out, so the
 * button stays locked even when the request fails. onTick disables the button and shows the
 * seconds left, and onFinish restores its label, clickability and background. The given Loading
 * dialog is shown for the request and dismissed on both success and failure.
 */
package com.valtaren.littledoctor.utils;

import android.os.CountDownTimer;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "获取验证码" button of ForgetPwdActivity and PhoneChangeActivity: asks sendCode.do to text a
 * code to a phone (the user types it in) and counts 60 s down on the button.
 */
public class SmsCode extends CountDownTimer {
    private final MyBaseActivity activity;
    private final TextView button;
    private final Loading loading;

    public SmsCode(MyBaseActivity activity, TextView button, Loading loading) {
        super(60000, 1000);
        this.activity = activity;
        this.button = button;
        this.loading = loading;
    }

    public void send(String phone) {
        start();
        button.setBackground(activity.getResources().getDrawable(R.drawable.rect_blue03));
        loading.show();
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        activity.http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/sendCode.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading.dismiss();
                try {
                    JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
                    // Only code "200" inside the data object counts as sent. Any other code shows
                    // the server's reason text as the toast.
                    if ("200".equals(data.optString("code"))) {
                        ToastUtils.showToast(activity, "验证码已发送");
                    } else {
                        ToastUtils.showToast(activity, data.optString("reason"));
                    }
                } catch (JSONException e) {
                    // A reply that is not the expected JSON shows no toast, and the countdown
                    // keeps running.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
            }
        });
    }

    @Override
    public void onFinish() {
        button.setText("获取验证码");
        button.setClickable(true);
        button.setBackground(activity.getResources().getDrawable(R.drawable.rect_blue02));
    }

    @Override
    public void onTick(long millisUntilFinished) {
        button.setClickable(false);
        // Integer division drops the fraction, so 59,400 ms left shows "59s".
        button.setText(millisUntilFinished / 1000 + "s");
    }
}
