/*
 * Phone change screen: shows the current phone from the intent, sends a code to the new number
 * through SmsCode, and posts the new number with that code and the session. On "200" the new phone
 * is stored in sp and the screen closes; "303" shows the exit dialog, and other codes show the
 * server's reason. The SmsCode built in Process is cancelled in onDestroy.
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
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 手机变更界面：新手机号 + 发到新手机的验证码
* */
public class PhoneChangeActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title, bg_phone, bg_code, bg_queding;
    private EditText bg_xinphone, bg_yanzhengma;
    private Loading loading;
    private SmsCode smsCode;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_phonechange);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        loading = new Loading(this, null);
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        bg_phone = (TextView) findViewById(R.id.bg_phone);
        bg_xinphone = (EditText) findViewById(R.id.bg_xinphone);
        bg_yanzhengma = (EditText) findViewById(R.id.bg_yanzhengma);
        bg_code = (TextView) findViewById(R.id.bg_code);
        bg_queding = (TextView) findViewById(R.id.bg_queding);
        // The current phone comes from the "phone" extra and is only displayed; the request uses
        // the new number.
        bg_phone.setText(intent.getStringExtra("phone"));
    }

    @Override
    protected void Process() {
        // SmsCode needs bg_code and loading from initView; onDestroy expects it to exist.
        smsCode = new SmsCode(this, bg_code, loading);
        cen_title.setText(R.string.sjbg);
        titlt_back.setOnClickListener(this);
        bg_code.setOnClickListener(this);
        bg_queding.setOnClickListener(this);
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        // The new number is read and trimmed once, for both the code request and the submission.
        String phone = bg_xinphone.getText().toString().trim();
        switch (v.getId()) {
            case R.id.titlt_back:
                finish();
                break;
            case R.id.bg_code: //获取验证码
                // Only the length is checked: 11 characters pass, anything shorter or longer shows
                // a toast.
                if (phone.length() != 11) {
                    ToastUtils.showToast(this, "请输入正确的手机号！");
                } else {
                    smsCode.send(phone);
                }
                break;
            case R.id.bg_queding: //确认变更
                String yanzhengma = bg_yanzhengma.getText().toString().trim();
                // The phone is checked before the code; the first failing check shows its toast
                // and nothing is sent.
                if (phone.length() != 11) {
                    ToastUtils.showToast(this, "请输入正确的手机号！");
                } else if (TextUtils.isEmpty(yanzhengma)) {
                    ToastUtils.showToast(this, "请输入验证码！");
                } else {
                    loading.show();
                    setChange(phone, yanzhengma);
                }
                break;
        }
    }

    //提交手机变更请求
    private void setChange(final String phone, String yanzhengma) {
        RequestParams params = new RequestParams();
        // The session fields let the server tie the change to the logged-in user.
        params.addBodyParameter("sessionId", sp.getString("sessionId", ""));
        params.addBodyParameter("userId", sp.getInt("userId", 0) + "");
        params.addBodyParameter("mobile", phone);
        params.addBodyParameter("code", yanzhengma);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/changePhone.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading.dismiss();
                try {
                    JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
                    String code = data.optString("code");
                    if ("200".equals(code)) {
                        // The new phone is stored only on "200", so later screens read the number
                        // the server accepted.
                        sp.putString("phone", phone);
                        ToastUtils.showToast(PhoneChangeActivity.this, data.optString("reason"));
                        finish();
                    } else if ("303".equals(code)) {
                        new ShowExitDialog(PhoneChangeActivity.this);
                    } else {
                        ToastUtils.showToast(PhoneChangeActivity.this, data.optString("reason"));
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
