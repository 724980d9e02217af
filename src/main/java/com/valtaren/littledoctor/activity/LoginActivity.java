/*
 * Login screen: checks that phone and password are filled in, then posts the phone and the MD5 of
 * the password. On "200" it stores the "login" flag, sessionId, userId and phone in sp, which the
 * other screens read for their requests, and then closes. Other codes show the server's reason,
 * and a network failure shows a toast.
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
import com.valtaren.littledoctor.MainActivity;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.MD5Util;
import com.valtaren.littledoctor.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 登录界面
* */
public class LoginActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title, login_queding, login_wjmm;
    private EditText login_phone, login_pwd;
    private Loading loading;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void initView() {
        loading = new Loading(this, null);
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_pwd = (EditText) findViewById(R.id.login_pwd);
        login_queding = (TextView) findViewById(R.id.login_queding);
        login_wjmm = (TextView) findViewById(R.id.login_wjmm);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.dlu);
        titlt_back.setOnClickListener(this);
        login_queding.setOnClickListener(this);
        login_wjmm.setOnClickListener(this);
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
            case R.id.login_wjmm: //忘记密码
                Intent intent = new Intent(this, ForgetPwdActivity.class);
                // The typed phone is passed along so ForgetPwdActivity can fill it in; an empty
                // value leaves that field blank.
                intent.putExtra("phone", login_phone.getText().toString().trim());
                startActivity(intent);
                break;
            case R.id.login_queding: //登录
                String phone = login_phone.getText().toString().trim();
                String pwd = login_pwd.getText().toString().trim();
                // Only emptiness is checked here; the 11-character rule used on the other screens
                // is not applied.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(this, "请输入手机号！");
                } else if (TextUtils.isEmpty(pwd)) {
                    ToastUtils.showToast(this, "请输入密码！");
                } else {
                    loading.show();
                    setLogin(phone, pwd);
                }
                break;
        }
    }

    //提交登录请求
    private void setLogin(final String phone, String pwd) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        // The password goes out as its MD5 hash, matching ForgetPwdActivity's reset.
        params.addBodyParameter("password", MD5Util.md5(pwd));
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/login.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading.dismiss();
                try {
                    JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
                    if ("200".equals(data.optString("code"))) {
                        JSONObject result = data.getJSONObject("result");
                        // The flag is stored before finish, so MainActivity's onResume and onClick
                        // see the login on return.
                        sp.putBoolean("login", true);
                        sp.putString("sessionId", result.optString("sessionId"));
                        sp.putInt("userId", result.optInt("userId"));
                        // The server's phone is preferred; if the result has none, the typed phone
                        // is stored.
                        sp.putString("phone", result.optString("phone", phone));
                        // Opened after the session expired, every other screen is closed: go home.
                        if (isTaskRoot()) {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        }
                        finish();
                    } else {
                        // The screen stays open on any non-"200" code so the user can retry.
                        ToastUtils.showToast(LoginActivity.this, data.optString("reason"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
                ToastUtils.showToast(LoginActivity.this, "网络不好哦~");
            }
        });
    }
}
