/*
 * Password-change screen: shows the phone number passed in with its middle digits masked and
 * checks the two password fields. It then posts the old password and the MD5 of the new one to the
 * server. onClick validates and shows the loading dialog before setChangePwd sends the request,
 * and every response path dismisses that dialog; a 200 reply closes the screen.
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
import com.valtaren.littledoctor.bean.OrderBean;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.MD5Util;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

/*
* 修改密码界面
* */
public class ChangePwdActivity extends MyBaseActivity implements View.OnClickListener {
    private TextView cen_title, change_phone, change_queding;
    private LinearLayout titlt_back;
    private String phone;
    private Loading loading;
    private EditText change_yanzhengma, change_xinmima;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_changepwd);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        loading = new Loading(ChangePwdActivity.this, null);
        phone = intent.getStringExtra("phone");
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        change_queding = (TextView) findViewById(R.id.change_queding);
        change_phone = (TextView) findViewById(R.id.change_phone);
        change_yanzhengma = (EditText) findViewById(R.id.change_yanzhengma);
        change_xinmima = (EditText) findViewById(R.id.change_xinmima);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.xgmm);
        titlt_back.setOnClickListener(this);
        change_queding.setOnClickListener(this);
        // Masking runs only for numbers longer than six characters; otherwise change_phone keeps
        // its layout text. Indices 3 to 6 become '*', so "12345678901" shows as "123****8901".
        if (!TextUtils.isEmpty(phone) && phone.length() > 6) {
            StringBuilder mPhone = new StringBuilder();
            for (int i = 0; i < phone.length(); i++) {
                char s = phone.charAt(i);
                if (i >= 3 && i <= 6) {
                    mPhone.append('*');
                } else {
                    mPhone.append(s);
                }
            }
            change_phone.setText(mPhone.toString());
        }
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.titlt_back: //返回
                finish();
                break;

            case R.id.change_queding: //修改密码确定按钮
                // change_yanzhengma is read as the old password and change_xinmima as the new one,
                // both trimmed.
                String oldPwd = change_yanzhengma.getText().toString().trim();
                String xinmima = change_xinmima.getText().toString().trim();
                // Checks run in order and stop at the first failure: old password empty, new
                // password empty, new password shorter than six characters. Example: a
                // five-character new password gets the length toast and no request is sent.
                if (TextUtils.isEmpty(oldPwd)) {
                    ToastUtils.showToast(ChangePwdActivity.this, "请输入旧密码！");
                } else if (TextUtils.isEmpty(xinmima)) {
                    ToastUtils.showToast(ChangePwdActivity.this, "请输入新密码！");
                } else if (xinmima.length() < 6) {
                    ToastUtils.showToast(ChangePwdActivity.this, "请输入6位或者8位以上的密码！");
                } else {
                    loading.show();
                    setChangePwd(oldPwd, xinmima);
                }
                break;

        }
    }

    //提交修改密码请求
    private void setChangePwd(String oldPwd, String xinmima) {
        String sessionId = sp.getString("sessionId", "");
        int userId = sp.getInt("userId", 0);
        // The new password is hashed once and the same value goes in both password and confirmpwd,
        // so the two always match; oldpwd is sent as typed.
        String pass = MD5Util.md5(xinmima);
        // 把下列的参数上传给Api
        RequestParams params = new RequestParams();
        // userId and sessionId come from sp and fall back to the given defaults when not stored;
        // mobile is the unmasked phone from the intent.
        params.addBodyParameter("userId", userId + "");
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("oldpwd", oldPwd);
        params.addBodyParameter("confirmpwd", pass);
        params.addBodyParameter("password", pass);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/upModifyPWd.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                OrderBean orderBean = gson.fromJson(responseInfo.result, OrderBean.class);
                // 200 shows the server's reason and closes the screen; 303 opens ShowExitDialog;
                // any other code shows the reason and leaves the form open for another try.
                if ("200".equals(orderBean.getData().getCode())) {
                    ToastUtils.showToast(ChangePwdActivity.this, orderBean.getData().getReason());
                    finish();
                } else if ("303".equals(orderBean.getData().getCode())) { // Session过期，弹出对话框是否重新登录
                    new ShowExitDialog(ChangePwdActivity.this);
                } else {
                    ToastUtils.showToast(ChangePwdActivity.this, orderBean.getData().getReason());
                }
                // Runs after every branch above, including the one that called finish().
                loading.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
            }
        });
    }
}
