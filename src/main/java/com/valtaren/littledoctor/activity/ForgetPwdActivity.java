/*
 * Password reset screen: the user enters a phone number, asks SmsCode for a code, then submits the
 * code and a new password. onClick checks the input, and setReset posts the MD5 of the new
 * password. The screen closes only when the server answers "200". The SmsCode built in Process is
 * cancelled in onDestroy.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.SmsCode;
import com.valtaren.littledoctor.utils.MD5Util;
import com.valtaren.littledoctor.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 找回密码界面：手机验证码 + 新密码
* */
public class ForgetPwdActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title, forget_code, forget_queding;
    private EditText forget_phone, forget_yanzhengma, forget_xinmima;
    private Loading loading;
    private SmsCode smsCode;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_forgetpwd);
    }

    @Override
    protected void initView() {
        // LoginActivity passes what the user typed as "phone"; an empty or absent extra leaves the
        // field blank.
        Intent intent = getIntent();
        loading = new Loading(this, null);
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        forget_phone = (EditText) findViewById(R.id.forget_phone);
        forget_yanzhengma = (EditText) findViewById(R.id.forget_yanzhengma);
        forget_xinmima = (EditText) findViewById(R.id.forget_xinmima);
        forget_code = (TextView) findViewById(R.id.forget_code);
        forget_queding = (TextView) findViewById(R.id.forget_queding);
        String phone = intent.getStringExtra("phone");
        if (!TextUtils.isEmpty(phone)) {
            forget_phone.setText(phone);
        }
    }

    @Override
    protected void Process() {
        // SmsCode needs forget_code and loading, so it is built only after initView; onDestroy
        // expects it to exist.
        smsCode = new SmsCode(this, forget_code, loading);
        cen_title.setText(R.string.zhmm);
        titlt_back.setOnClickListener(this);
        forget_code.setOnClickListener(this);
        forget_queding.setOnClickListener(this);
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        // The phone is read and trimmed once for both buttons, so surrounding spaces do not count
        // toward the 11 characters.
        String phone = forget_phone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.titlt_back:
                finish();
                break;
            case R.id.forget_code: //获取验证码
                // Only the length is checked: any 11 characters pass, while a 10-digit number is
                // rejected with a toast.
                if (phone.length() != 11) {
                    ToastUtils.showToast(this, "请输入正确的手机号！");
                } else {
                    smsCode.send(phone);
                }
                break;
            case R.id.forget_queding: //重置密码
                String yanzhengma = forget_yanzhengma.getText().toString().trim();
                String xinmima = forget_xinmima.getText().toString().trim();
                // Checks run in order (phone, code, empty password, length); the first one that
                // fails shows its toast and nothing is sent.
                if (phone.length() != 11) {
                    ToastUtils.showToast(this, "请输入正确的手机号！");
                } else if (TextUtils.isEmpty(yanzhengma)) {
                    ToastUtils.showToast(this, "请输入验证码！");
                } else if (TextUtils.isEmpty(xinmima)) {
                    ToastUtils.showToast(this, "请输入新密码！");
                } else if (xinmima.length() < 6) {
                    ToastUtils.showToast(this, "请输入6位或者8位以上的密码！");
                } else {
                    loading.show();
                    setReset(phone, yanzhengma, xinmima);
                }
                break;
        }
    }

    //提交重置密码请求
    private void setReset(String phone, String yanzhengma, String xinmima) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("code", yanzhengma);
        // Only the MD5 of the new password is sent, the same hashing LoginActivity uses, so the
        // two stay consistent.
        params.addBodyParameter("password", MD5Util.md5(xinmima));
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/forgetPwd.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading.dismiss();
                try {
                    JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
                    // The server's reason is shown for every code, but only "200" closes the
                    // screen, so the user can correct the input and retry.
                    ToastUtils.showToast(ForgetPwdActivity.this, data.optString("reason"));
                    if ("200".equals(data.optString("code"))) {
                        finish();
                    }
                } catch (JSONException e) {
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
    protected void onDestroy() {
        // The SmsCode was built with this screen's views, so it is stopped before the screen is
        // destroyed.
        smsCode.cancel();
        super.onDestroy();
    }
}
