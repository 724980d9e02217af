/*
 * Displays one consultation's prescription and doctor details from Intent extras, and lets the
 * user evaluate the doctor, dial the doctor, or open the order's details. initView copies every
 * extra into fields and finds the views. Process then fills the views from those fields, so it
 * only works after initView has run. canEvaluate is the shared flag: Process sets it from
 * replyCount, the doc_pingjia listener reads it before starting DoctorEvaluateActivity for a
 * result, and onActivityResult clears it when that screen returns "11". The expert extra only
 * changes which rows are visible.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.utils.OnMultiClickListener;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.CircleImageView;

public class PrescriptionActivity extends MyBaseActivity implements View.OnClickListener {

	private LinearLayout titlt_back;
	private LinearLayout presc_startll;
	private ImageView start01;
	private ImageView start02;
	private ImageView start03;
	private ImageView start04;
	private ImageView start05;
	private RelativeLayout pre_jiuzhen;
	private TextView cen_title;
	private RelativeLayout doc_pingjia;
	private Intent intent;
	private String puserId;
	private String orderId;
	private String no;
	private String descript;
	/**
	 * Compared in initView against "0", "1" and "2", and only "1" has an effect.
	 */
	private String expert;
	private String prescription;
	private TextView presc_no;
	private TextView presc_prescription;
	private TextView presc_guidance;
	private TextView presc_descript;
	private String guidance;
	private CircleImageView presc_icon;
	private String doctorAvatar;
	private TextView presc_docname;
	private String doctorName;
	private TextView presc_doctortitle;
	private String doctorTitle;
	private TextView presc_jigou;
	private TextView presc_jianjie;
	private String doctorOrganization;
	private String doctorProfile;
	private String doctorScore;
	private String replyCount;
	private TextView dibu_01;
	/**
	 * Stays false until Process sets it. After that, only onActivityResult changes it, and only to
	 * false.
	 */
	private boolean canEvaluate;
	private ImageView presc_phone;
	private String doctorPhone;
	private String payType;
	private String payFee;
	private String address;
	/**
	 * Read as a long with a default of 0 and passed on unchanged to DetailsActivity.
	 */
	private long acceptTime;

	@Override
	protected void loadView() {
		setContentView(R.layout.activity_prescription);
	}

	@Override
	protected void initView() {
		
		// A missing string extra leaves its field null, while the missing acceptTime becomes 0.
		// The views below cope with null in different ways, so check each setText when adding an
		// extra.
		intent = getIntent();
		puserId = intent.getStringExtra("puserId");
		orderId = intent.getStringExtra("orderId");
		no = intent.getStringExtra("no");
		descript = intent.getStringExtra("descript");
		expert = intent.getStringExtra("expert");
		prescription = intent.getStringExtra("prescription");
		doctorPhone = intent.getStringExtra("doctorPhone");
		doctorAvatar = intent.getStringExtra("doctorAvatar");
		doctorTitle = intent.getStringExtra("doctorTitle");
		doctorProfile = intent.getStringExtra("doctorProfile");
		doctorOrganization = intent.getStringExtra("doctorOrganization");
		doctorScore = intent.getStringExtra("doctorScore");
		replyCount = intent.getStringExtra("replyCount");
		address = intent.getStringExtra("address");
		
		guidance = intent.getStringExtra("guidance");
		payType = intent.getStringExtra("payType");
		payFee = intent.getStringExtra("payFee");
		doctorName = intent.getStringExtra("doctorName");
		acceptTime = intent.getLongExtra("acceptTime", 0);
		
		titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
		presc_startll = (LinearLayout) findViewById(R.id.presc_startll);
		start01 = (ImageView) findViewById(R.id.start01);
			start02 = (ImageView) findViewById(R.id.start02);
			start03 = (ImageView) findViewById(R.id.start03);
			start04 = (ImageView) findViewById(R.id.start04);
			start05 = (ImageView) findViewById(R.id.start05);
		pre_jiuzhen = (RelativeLayout) findViewById(R.id.pre_jiuzhen);
		doc_pingjia = (RelativeLayout) findViewById(R.id.doc_pingjia);
		cen_title = (TextView) findViewById(R.id.cen_title);
		
		presc_descript = (TextView) findViewById(R.id.presc_descript);
		presc_no = (TextView) findViewById(R.id.presc_no);
		presc_prescription = (TextView) findViewById(R.id.presc_prescription);
		presc_guidance = (TextView) findViewById(R.id.presc_guidance);
		presc_icon = (CircleImageView) findViewById(R.id.presc_icon);
		presc_docname = (TextView) findViewById(R.id.presc_docname);
		presc_doctortitle = (TextView) findViewById(R.id.presc_doctortitle);
		presc_jigou = (TextView) findViewById(R.id.presc_jigou);
		presc_jianjie = (TextView) findViewById(R.id.presc_jianjie);
		dibu_01 = (TextView) findViewById(R.id.dibu_01);
		presc_phone = (ImageView) findViewById(R.id.presc_phone);
		
		// Only "1" changes the layout. It hides the star row with INVISIBLE, so the space stays,
		// and removes the evaluation row with GONE. "0", "2", null or any other text leaves both
		// rows shown.
		if("0".equals(expert)){
			
		}else if("1".equals(expert)){
			presc_startll.setVisibility(View.INVISIBLE);
			doc_pingjia.setVisibility(View.GONE);
		}else if("2".equals(expert)){
			
		}
	}

	@Override
	protected void Process() {
		
		cen_title.setText(R.string.wdcf);//我的处方（评论/二次就诊）
		
		titlt_back.setOnClickListener(this);
		pre_jiuzhen.setOnClickListener(this);
		presc_phone.setOnClickListener(this);
		
		
		// Java string concatenation turns a null no into "NO.null". The same applies to doctorName
		// below, which gives "null/".
		presc_no.setText("NO."+no);
		presc_descript.setText(descript);
		presc_prescription.setText(prescription);
		presc_guidance.setText(guidance);
		presc_docname.setText(doctorName+"/");
		presc_doctortitle.setText(doctorTitle);
		presc_jigou.setText(doctorOrganization);
		presc_jianjie.setText(doctorProfile);
		
		// The avatar is loaded through the bitmapUtils helper inherited from MyBaseActivity, with
		// doctorAvatar passed straight through as the source.
		bitmapUtils.display(presc_icon, doctorAvatar);
		
		// doctorScore must be exactly the text "0" to "5"; see setStars.
		setStars(doctorScore);
		
		// canEvaluate decides whether doc_pingjia may open DoctorEvaluateActivity. Only a replyCount of
		// exactly "0" allows it. Null, "00" or any other text counts as already evaluated.
		if("0".equals(replyCount)){
			// While evaluation is open the bottom label uses yspj. onActivityResult switches it to
			// yipinglun, the same text used here for the closed case.
			dibu_01.setText(R.string.yspj);
			canEvaluate = true;
		}else{
			dibu_01.setText(R.string.yipinglun);
			canEvaluate = false;
		}
	}
	
	/**
	 * Maps a score to filled (xing_01) and empty (xing_02) star drawables. The first N stars get
	 * xing_01 and the rest get xing_02. For example, "3" gives stars one to three xing_01 and
	 * stars four and five xing_02. Any text outside "0" to "5", such as null, "3.5" or " 3",
	 * matches no branch and leaves the layout's default images in place.
	 */
	private void setStars(String score){
		if("0".equals(score)){
			start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
		}else if("1".equals(score)){
			start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
		}else if("2".equals(score)){
			start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
		}else if("3".equals(score)){
			start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
			start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
		}else if("4".equals(score)){
			start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
		}else if("5".equals(score)){
			start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
			start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
		}
	}
	

	@Override
	protected void setAllClick() {
		// Builds the same extras and uses request code 88 like the doc_pingjia case in onClick. A
		// change to the extras the evaluation screen receives has to be made in both places.
		doc_pingjia.setOnClickListener(new OnMultiClickListener() {
			
			@Override
			public void onMultiClick(View v) {
				// canEvaluate is false once replyCount was not "0", or after onActivityResult received
				// "11".
				if(canEvaluate){
					Intent intentpj = new Intent(PrescriptionActivity.this, DoctorEvaluateActivity.class);
					intentpj.putExtra("puserId", puserId);
					intentpj.putExtra("orderId", orderId);
					intentpj.putExtra("doctorName", doctorName);
					intentpj.putExtra("doctorAvatar", doctorAvatar);
					intentpj.putExtra("doctorTitle", doctorTitle);
					intentpj.putExtra("doctorOrganization", doctorOrganization);
					// Request code 88 is not checked on return, because onActivityResult only
					// switches on resultCode.
					startActivityForResult(intentpj, 88);
					
				}else{
					ToastUtils.showToast(PrescriptionActivity.this, "您已评论！");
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
		case R.id.presc_phone:
			// TextUtils.isEmpty is true for both null and "". Either case shows the toast and
			// returns before any Intent is built.
			if(TextUtils.isEmpty(doctorPhone)){
				ToastUtils.showToast(PrescriptionActivity.this, "对不起，该医生还未开通手机专线！");
				return;
			}
			// 拨号：激活系统的拨号组件
			Intent intent01 = new Intent(Intent.ACTION_DIAL); //打开拨号页面
			// ACTION_DIAL only opens the dialer with the number filled in and does not place the
			// call. The phone text is appended to "tel:" without any formatting.
			Uri data = Uri.parse("tel:" + doctorPhone);
			intent01.setData(data);
			startActivity(intent01);
			break;	
		case R.id.doc_pingjia:
			if(canEvaluate){
				Intent intentpj = new Intent(this, DoctorEvaluateActivity.class);
				intentpj.putExtra("puserId", puserId);
				intentpj.putExtra("orderId", orderId);
				intentpj.putExtra("doctorName", doctorName);
				intentpj.putExtra("doctorAvatar", doctorAvatar);
				intentpj.putExtra("doctorTitle", doctorTitle);
				intentpj.putExtra("doctorOrganization", doctorOrganization);
				startActivityForResult(intentpj, 88);
				
			}else{
				ToastUtils.showToast(this, "您已评论！");
			}
			break;
		case R.id.pre_jiuzhen:
			// Forwards the order and payment extras to DetailsActivity exactly as they were
			// received, and expects no result back.
			Intent intent = new Intent(this, DetailsActivity.class);
			intent.putExtra("orderId", orderId);
			intent.putExtra("payType", payType);
			intent.putExtra("payFee", payFee);
			intent.putExtra("acceptTime", acceptTime);
			intent.putExtra("doctorTitle", doctorTitle);
			intent.putExtra("doctorName", doctorName);
			intent.putExtra("address", address);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any RESULT_OK is handled the same way, whatever the request code. Other result codes,
		// including a cancelled evaluation, leave canEvaluate and the label unchanged.
		switch (resultCode) {
		case RESULT_OK:
			Bundle extras = data.getExtras();
			String str1 = extras.getString("str1");//11的时候是可以修改的。就不能点击了。
			// Only the exact text "11" closes evaluation. A missing str1 or any other value keeps
			// the current state.
			if("11".equals(str1)){
				canEvaluate = false;
				dibu_01.setText(R.string.yipinglun);
			}
			break;
		default:
			break;
		}
	}

}
