/*
 * Shows a read-only record with one staff name and two timestamps, all taken from Intent extras.
 * initView reads doctorName, startTime and acceptTime, with both times defaulting to 0, and finds
 * the views. Process formats both times through DataUtils.getDateToString and sets the title and
 * the pre_renyuan label, so it needs initView to have run first. Only the back button responds to
 * clicks, and it finishes the screen.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.utils.DataUtils;

public class PrescriptionHugongActivity extends MyBaseActivity implements View.OnClickListener {

	private TextView cen_title;
	private LinearLayout titlt_back;
	private TextView pre_ksshijian;
	private TextView pre_jdrenyuan;
	private TextView pre_jsshijian;
	private TextView pre_renyuan;
	private String doctorName;
	private long acceptTime;
	private long startTime;

	@Override
	protected void loadView() {
		// Shares its layout with PrescriptionHushiActivity. This screen tells itself apart only
		// through the title and the pre_renyuan label that Process sets.
		setContentView(R.layout.activity_prescriptionhushi);
	}

	@Override
	protected void initView() {
		Intent intent = getIntent();
		doctorName = intent.getStringExtra("doctorName");
		acceptTime = intent.getLongExtra("acceptTime", 0);
		startTime = intent.getLongExtra("startTime", 0);
		
		

		titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
		cen_title = (TextView) findViewById(R.id.cen_title);
		pre_ksshijian = (TextView) findViewById(R.id.pre_ksshijian);
		pre_jsshijian = (TextView) findViewById(R.id.pre_jsshijian);
		pre_jdrenyuan = (TextView) findViewById(R.id.pre_jdrenyuan);
		pre_renyuan = (TextView) findViewById(R.id.pre_renyuan);
	}

	@Override
	protected void Process() {
		
		titlt_back.setOnClickListener(this);
		
		cen_title.setText(R.string.wdpeihu);
		pre_renyuan.setText(R.string.hgrenyuan);
		
		// startTime fills pre_ksshijian and acceptTime fills pre_jsshijian. Swapping these pairs
		// swaps the two times shown.
		String conTime1 = DataUtils.getDateToString(startTime);
		String conTime2 = DataUtils.getDateToString(acceptTime);
		

		pre_jdrenyuan.setText(doctorName);
		pre_ksshijian.setText(conTime1);
		pre_jsshijian.setText(conTime2);

		
	}

	/**
	 * Left empty because the only click handler, the back button, is registered in Process.
	 */
	@Override
	protected void setAllClick() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlt_back:
			finish();
			break;
		default:
			break;
		}
	}
}
