/*
 * Binds an email address to the logged-in account through a send-code, then verify flow. When the
 * "isemail" extra is true, the stored address is shown as text and the input rows are hidden.
 * Otherwise the user types an address, taps ema_code to post sendMail, and taps bd_youxiang to
 * post authMail with the address and the typed code. Sending a code starts a TimeCount that keeps
 * ema_code unclickable, and a send that fails on the network stops it early. Both requests share
 * one Loading and read sessionId and userId from sp; code "200" is success and "303" shows
 * ShowExitDialog.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.EmailBean;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

import java.util.regex.Pattern;

/**
 * 邮箱认证
 */

public class EmailApproveActivity extends MyBaseActivity implements View.OnClickListener{
	private TextView cen_title;
	private LinearLayout titlt_back;
	
	private EditText my_email;
	private EditText email_yzm;
	private TextView ema_code;
	private RelativeLayout rel_emailyzm;
	private RelativeLayout rel_emaildibu;
	private RelativeLayout bd_youxiang;
	/**
	 * Set from a successful sendMail reply; the verify request sends the code typed into email_yzm
	 * instead.
	 */
	private String yzm;
	/**
	 * Countdown of 60,000 ms with a tick every 1,000 ms that locks the code button after a send;
	 * cancelled in onDestroy.
	 */
	private TimeCount time;
	private String email;
	private TextView my_email01;
	/**
	 * From the "isemail" extra, false when absent; chooses between the read-only and the input
	 * layout in Process.
	 */
	private boolean emailBound;
	private String emailfh;
	private Loading loading;

	
	@Override
	protected void loadView() {
		setContentView(R.layout.activity_emailapprove);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		 emailBound = intent.getBooleanExtra("isemail", false);
		 email = intent.getStringExtra("email");
		
		titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
		cen_title = (TextView) findViewById(R.id.cen_title);
		
		my_email = (EditText) findViewById(R.id.my_email);
		email_yzm = (EditText) findViewById(R.id.email_yzm);
		ema_code = (TextView) findViewById(R.id.ema_code);	
		     rel_emailyzm = (RelativeLayout) findViewById(R.id.rel_emailyzm);
		     rel_emaildibu = (RelativeLayout) findViewById(R.id.rel_emaildibu);
		     
		     bd_youxiang = (RelativeLayout) findViewById(R.id.bd_youxiang);
		     my_email01 = (TextView) findViewById(R.id.my_email01);
	}

	@Override
	protected void Process() {
		// One Loading with no message is shared by both requests; each callback dismisses it.
		loading = new Loading(this, null);
		//设置获取验证码是否能获取
		time = new TimeCount(60000, 1000);
		
		cen_title.setText(R.string.yxrz);
		titlt_back.setOnClickListener(this);
		ema_code.setOnClickListener(this);
		bd_youxiang.setOnClickListener(this);
		
	    // 判断邮箱是否已被认证
			if (emailBound) {
				// A bound address is shown as plain text with the input, code and submit rows
				// hidden.
				my_email01.setVisibility(View.VISIBLE);
				my_email.setVisibility(View.GONE);
				rel_emailyzm.setVisibility(View.GONE);
				rel_emaildibu.setVisibility(View.GONE);
				my_email01.setText(email);
			} else {
				my_email01.setVisibility(View.GONE);
				my_email.setVisibility(View.VISIBLE);
				rel_emailyzm.setVisibility(View.VISIBLE);
				rel_emaildibu.setVisibility(View.VISIBLE);
			}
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
		case R.id.bd_youxiang:
			//点击绑定邮箱
			String inputEmail = my_email.getText().toString().trim();
			String sr_yzm = email_yzm.getText().toString().trim();
			// isEmail already rejects an empty string; a valid address with an empty code only
			// shows a prompt and sends nothing.
			if (isEmail(inputEmail)&&!TextUtils.isEmpty(inputEmail)) {
				if (TextUtils.isEmpty(sr_yzm)) {
					ToastUtils.showToast(EmailApproveActivity.this, "请输入验证码！");
				}else{
					loading.show();
					setAuthEmail(inputEmail,sr_yzm);
				}
			}else{
				ToastUtils.showToast(EmailApproveActivity.this, "请输入正确邮箱账号！");
			}
		    break;
		case R.id.ema_code:
			//点击获取验证码
			String email = my_email.getText().toString().trim();
			// The countdown starts before the request, so the button is locked while the request
			// is in flight; onFailure undoes it.
			if (isEmail(email)) {
				time.start();// 邮箱格式正确，开始倒计时
				// Uses the rect_blue03 background while counting; onFinish restores rect_blue02.
				ema_code.setBackground(getResources().getDrawable(R.drawable.rect_blue03));
				loading.show();
			   setEmailCode(email);			      	 
			}else{
				ToastUtils.showToast(EmailApproveActivity.this, "请输入正确邮箱账号！");
			}
			break;
		default:
			break;
		}
	}

	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发                                                                                      
			ema_code.setText("获取验证码");
			ema_code.setClickable(true);// 重新获得点击
			ema_code.setBackground(getResources().getDrawable(R.drawable.rect_blue02));

		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickability is set on every tick, so the button stays locked for the whole
			// countdown.
			ema_code.setClickable(false);
			// Integer division floors the seconds, e.g. 59,600 ms left shows "59s".
			ema_code.setText(millisUntilFinished / 1000 + "s");

		}

	}
	
	/**
	 * Posts the address and typed code for verification; on "200" the server's reason is shown and
	 * the screen closes.
	 */
	private void setAuthEmail(String inputEmail, String sr_yzm) {
		String sessionId = sp.getString("sessionId", "");
		int userId = sp.getInt("userId", 0);
		RequestParams params = new RequestParams();
		// 设置请求参数
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("email", inputEmail);
		params.addBodyParameter("code", sr_yzm);
		// Sets this client's current cache expiry to 60,000 ms, one minute, before the request;
		// setEmailCode does the same.
		http.configCurrentHttpCacheExpiry(1000 *60);
		// 发动网络请求
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.1:8880/ddqk/Api/authMail.do?content=json", 
				params,
				new RequestCallBack<String>() {

					public void onFailure(HttpException error, String msg) {
						
						loading.dismiss();
						ToastUtils.showToast(EmailApproveActivity.this, "网络不好哦~");
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						EmailBean emailBean = gson.fromJson(
								responseInfo.result, EmailBean.class);						
						if ("200".equals(emailBean.getData().getCode())) {

							ToastUtils.showToast(EmailApproveActivity.this, emailBean.getData().getReason());
							finish();
						}else if("303".equals(emailBean.getData().getCode())){		
							new ShowExitDialog(EmailApproveActivity.this);
						} else {
							ToastUtils.showToast(EmailApproveActivity.this, emailBean.getData().getReason());
				
						}
						// Dismissed after every branch; on success this follows finish().
						loading.dismiss();
					}
				});
		
	}

	private void setEmailCode(String email) {
		String sessionId = sp.getString("sessionId", "");
		int userId = sp.getInt("userId", 0);
		RequestParams params = new RequestParams();
		// 设置请求参数
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("email", email);
		http.configCurrentHttpCacheExpiry(1000 *60);
		// 发动网络请求
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.1:8880/ddqk/Api/sendMail.do?content=json", 
				params,
				new RequestCallBack<String>() {

					public void onFailure(HttpException error, String msg) {
						
						loading.dismiss();
						ToastUtils.showToast(EmailApproveActivity.this, "网络不好哦~");
						// cancel() does not call onFinish, so onFinish is called by hand to
						// restore the text, clickability and background.
						time.cancel();
						time.onFinish();// 验证码未发出，可重新获取
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						EmailBean emailBean = gson.fromJson(
								responseInfo.result, EmailBean.class);						
						// Only a network failure resets the countdown; a refused reply leaves the
						// button locked until the 60 seconds run out.
						if ("200".equals(emailBean.getData().getCode())) {

							yzm = emailBean.getData().getResult().getCode();
							emailfh = emailBean.getData().getResult().getEmail();
							
						}else if("303".equals(emailBean.getData().getCode())){
							new ShowExitDialog(EmailApproveActivity.this);
						} else {
							ToastUtils.showToast(EmailApproveActivity.this, emailBean.getData().getReason());
				
						}
						loading.dismiss();
					}
				});
	}
	/**
	 * 判断邮箱
	 * @param email
	 * @return
	 */
	public static boolean isEmail(String email){
		if (null==email || "".equals(email)) return false; //这里判断的是：null 和 空字符串
		return Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*").matcher(email).matches();// 验证邮箱
	}

	@Override
	protected void onDestroy() {
		// Stops the timer so no tick or finish touches the views after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
}
