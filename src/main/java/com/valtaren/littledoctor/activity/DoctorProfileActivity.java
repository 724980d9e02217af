/*
 * Shows a doctor's profile from Intent extras and turns one button into the next step of an
 * appointment, chosen by payStatus and orderId. initView keeps the launching Intent. Process reads
 * it and stores orderId, payStatus, phone, docid, timestamp and adress in fields that the click
 * handlers and requests use later. With payStatus "1" and orderId "-100" the button posts a new
 * order and opens PayActivity with the returned id. With "1" and any other id it opens PayActivity
 * for that id. With "0" it asks for confirmation, posts a cancel and returns the id to the caller.
 * Both requests read sessionId and userId from sp; code "200" is success and "303" shows
 * ShowExitDialog.
 */
package com.valtaren.littledoctor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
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
import com.valtaren.littledoctor.bean.UnfinishBean;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.OnMultiClickListener;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.CircleImageView;

/**
 * 医生简介
 */

public class DoctorProfileActivity extends MyBaseActivity implements
		View.OnClickListener {
	private TextView cen_title;
	private LinearLayout titlt_back;

	private CircleImageView doc_icon;
	private TextView profile_name;
	private TextView profile_leve;
	private TextView profile_dis;
	private TextView profile_org;
	private TextView profile_pro;
	private Button pay_btzf;
	private TextView profile_ord;
	private ImageView profile_callphone;
	/**
	 * Kept from initView so Process can read the extras after the views are bound.
	 */
	private Intent intent;
	/**
	 * Order id from the extras; the button handlers treat "-100" as having no order yet, so they
	 * create one instead of paying.
	 */
	private String orderId;
	/**
	 * Payment state from the extras: "0" makes the button cancel the order and "1" makes it book
	 * or pay; any other value gives the button no action.
	 */
	private String payStatus;
	private String phone;
	/**
	 * Created only when the cancel is confirmed, and dismissed in both callbacks of setCancelData.
	 */
	private Loading loading;
	private String adress;
	private String timestamp;
	private String docid;
	
	@Override
	protected void loadView() {
		setContentView(R.layout.activity_doctorprofile);
	}

	@Override
	protected void initView() {
		intent = getIntent();

		titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
		doc_icon = (CircleImageView) findViewById(R.id.doc_icon);
		cen_title = (TextView) findViewById(R.id.cen_title);
		profile_name = (TextView) findViewById(R.id.profile_name);
		profile_leve = (TextView) findViewById(R.id.profile_leve);
		profile_dis = (TextView) findViewById(R.id.profile_dis);
		profile_org = (TextView) findViewById(R.id.profile_org);
		profile_pro = (TextView) findViewById(R.id.profile_pro);
		profile_ord = (TextView) findViewById(R.id.profile_ord);
		profile_callphone = (ImageView) findViewById(R.id.profile_callphone);
		pay_btzf = (Button) findViewById(R.id.pay_btzf);

	}

	@Override
	protected void Process() {
		cen_title.setText(R.string.ddyuyue);
		titlt_back.setOnClickListener(this);
		profile_callphone.setOnClickListener(this);
		
		String imageUrl = intent.getStringExtra("imageUrl");
		String name = intent.getStringExtra("name");
		orderId = intent.getStringExtra("orderId");
		payStatus = intent.getStringExtra("payStatus");
		docid = intent.getStringExtra("docid");
		timestamp = intent.getStringExtra("timestamp");
		adress = intent.getStringExtra("adress");
		String leve = intent.getStringExtra("leve");
		String dis = intent.getStringExtra("dis");
		phone = intent.getStringExtra("phone");
		String org = intent.getStringExtra("org");
		String pro = intent.getStringExtra("pro");
		String ord=intent.getStringExtra("order");
		
		// Button text follows the same cases as the click handlers; any other payStatus keeps the
		// text from the layout.
		if ("0".equals(payStatus)) {
			pay_btzf.setText(R.string.qxyuyue);
		} else if ("1".equals(payStatus)) {
			if (orderId.equals("-100")) {
				pay_btzf.setText(R.string.ljyy);
			}else{
				pay_btzf.setText(R.string.ddwzf);
			}
		}
		// The avatar is loaded only when a URL was passed, so an empty extra leaves the layout's
		// default image.
		if (!TextUtils.isEmpty(imageUrl) ) {
		bitmapUtils.display(doc_icon, imageUrl);	
		}
		profile_name.setText(name+"/");
		profile_leve.setText(leve);
		// Distance gets a unit suffix, e.g. "3.2" shows as "3.2km".
		profile_dis.setText(dis + "km");
		profile_org.setText(org);
		profile_pro.setText("    " + pro);
		profile_ord.setText(ord);
	}

	@Override
	protected void setAllClick() {
		// Same decision as the pay_btzf case in onClick: book when the id is "-100", pay an
		// existing order, or ask to cancel.
		pay_btzf.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				if ("1".equals(payStatus)) {
					if (orderId.equals("-100")) {
						setYyData();
					} else {
						// 点击支付
						Intent i = new Intent(DoctorProfileActivity.this,
								PayActivity.class);						
						// PayActivity gets the order id and type "2"; this screen then finishes,
						// so Back does not return to it.
						i.putExtra("orderId", orderId);
						i.putExtra("type", "2");
						startActivity(i);
						finish();
					}

				} else if ("0".equals(payStatus)) {
					// 点击取消预约
					showCancelDialog(orderId);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlt_back:
				finish();
			break;
		case R.id.profile_callphone:
			// Without a number the user gets a notice instead of an empty dialer.
			if (TextUtils.isEmpty(phone)) {
				ToastUtils.showToast(DoctorProfileActivity.this, "对不起，该专家还未开通手机专线！");
			} else {
				//拨号
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// ACTION_DIAL only opens the dialer with the number filled in; placing the call is
				// left to the user.
				Uri data = Uri.parse("tel:" + phone);
				intent.setData(data);
				startActivity(intent);
			}
			break;
		case R.id.pay_btzf:
			// 点击去支付
			if ("1".equals(payStatus)) {
				if (orderId.equals("-100")) {
					
					setYyData();
				} else {
					// 点击支付
					Intent i = new Intent(DoctorProfileActivity.this,
							PayActivity.class);
					i.putExtra("orderId", orderId);
					i.putExtra("type", "2");
					startActivity(i);
					finish();
				}

			} else if ("0".equals(payStatus)) {
				// 点击取消预约
				showCancelDialog(orderId);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Creates an order for this doctor at the passed time and address, then hands the new id to
	 * PayActivity.
	 */
	private void setYyData() {
		//得到网络数据
		String sessionId = sp.getString("sessionId", "");
		// Falls back to 0 and to empty strings when no login or location data is stored.
		int userid =sp.getInt("userId", 0);
		// Latitude is sent as y and longitude as x.
		String y = sp.getString("lat", "");
		String x = sp.getString("lng", "");
		RequestParams params = new RequestParams();
		// 设置请求参数
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("userId", userid + "");
		params.addBodyParameter("address", adress);
		params.addBodyParameter("doctorId", docid);
		params.addBodyParameter("appointtime", timestamp + "");
		params.addBodyParameter("type", "1");
		params.addBodyParameter("x", x);
		params.addBodyParameter("y", y);
		// 发动网络请求
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/addOrdered.do?content=json", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToast(DoctorProfileActivity.this, "网络不好哦~");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				OrderBean orderBean = gson.fromJson(responseInfo.result,
						OrderBean.class);
				// On "200" the result becomes the order id string, e.g. result 1234 gives "1234".
				if ("200".equals(orderBean.getData().getCode())) {
					String orderId = "" + orderBean.getData().getResult();
					Intent i = new Intent(DoctorProfileActivity.this,
							PayActivity.class);
					i.putExtra("orderId", orderId);
					i.putExtra("type", "2");
					startActivity(i);
				} else if ("303".equals(orderBean.getData().getCode())) {
					new ShowExitDialog(DoctorProfileActivity.this);
				} else {
					ToastUtils.showToast(DoctorProfileActivity.this, orderBean
							.getData().getReason());
				}
				// Runs after every parsed reply, so the screen closes whether the order was made,
				// the session expired or the server refused; only a network failure keeps it open.
				finish();
			}
		});
	}

	private void showCancelDialog(final String orderId) {
		// show() comes before setContentView on the window because the dialog's content is set up
		// when it is shown; setting the custom layout afterwards replaces the default one.
		final AlertDialog dialog = new AlertDialog.Builder(this).create();

		dialog.show();
		Window window = dialog.getWindow();
		// A ColorDrawable with no color is transparent, so only the custom layout's own background
		// is drawn.
		window.setBackgroundDrawable(new ColorDrawable());
		window.setContentView(R.layout.layout_mydialog2);
		TextView title = (TextView) window.findViewById(R.id.dialog_title);
		title.setText("提示");
		TextView message = (TextView) window.findViewById(R.id.dialog_message);
		message.setText("是否取消订单？");
		TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
		tvbt1.setText("确定");
		tvbt1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// setCancelData dismisses this loading in both callbacks, so it must be assigned
				// before that call.
				loading = new Loading(DoctorProfileActivity.this, "正在取消，请稍后...");
				loading.show();
				setCancelData(orderId);
			}
		});
		TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
		tvbt2.setText("取消");
		tvbt2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

	}

	/**
	 * Cancels the given order on the server; on success the caller gets RESULT_OK with the id in
	 * the result data.
	 */
	private void setCancelData(String orderId) {
		//得到网络数据
		String sessionId = sp.getString("sessionId", "");
		int userId = sp.getInt("userId", 0);
		RequestParams params = new RequestParams();
		// 设置请求参数
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("userId", userId + "");
		params.addBodyParameter("id", orderId);
		// 发动网络请求
		http.send(HttpRequest.HttpMethod.POST,
				"http://203.0.113.1:8880/ddqk/Api/cancelOrdered.do?content=json", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(DoctorProfileActivity.this, "网络不好哦~");
						loading.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						UnfinishBean unfinishBean = gson.fromJson(
								responseInfo.result, UnfinishBean.class);
						if ("200".equals(unfinishBean.getData().getCode())) {
							Intent data = new Intent();
							// The key is the lowercase "orderid", unlike the "orderId" extra this
							// screen reads.
							data.putExtra("orderid", orderId);
							setResult(RESULT_OK, data);
							finish();
						} else if ("303".equals(unfinishBean.getData()
								.getCode())) {
							new ShowExitDialog(DoctorProfileActivity.this);
						} else {
							ToastUtils.showToast(
									DoctorProfileActivity.this, unfinishBean
											.getData().getReason());
						}
						// Dismissed after every branch, including after finish() on success.
						loading.dismiss();
					}
				});
	}
}
