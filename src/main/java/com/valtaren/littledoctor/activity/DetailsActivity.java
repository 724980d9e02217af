/*
 * Read-only order detail screen: initView copies the order fields from the intent extras and looks
 * up the views. Process then writes those values into the labels with fixed Chinese prefixes.
 * Process relies on initView having run, since it reads both the extras and the views.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.utils.DataUtils;

/*
* 订单的详情界面
* */
public class DetailsActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title, det_name, set_jibie, det_dizhi, det_time, det_money, det_zhifuff, det_danhao;
    private RelativeLayout det_pingjia;
    private String payFee;
    private String orderId;
    private String payType;
    private String doctorTitle;
    private String doctorName;
    private String address;
    /**
     * Read as a long extra, defaulting to 0 when absent, and formatted by
     * DataUtils.getDateToString.
     */
    private long acceptTime;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_details);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        payType = intent.getStringExtra("payType");
        payFee = intent.getStringExtra("payFee");
        acceptTime = intent.getLongExtra("acceptTime", 0);
        doctorTitle = intent.getStringExtra("doctorTitle");
        doctorName = intent.getStringExtra("doctorName");
        address = intent.getStringExtra("address");
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        det_pingjia = (RelativeLayout) findViewById(R.id.det_pingjia);
        cen_title = (TextView) findViewById(R.id.cen_title);
        det_name = (TextView) findViewById(R.id.det_name);
        set_jibie = (TextView) findViewById(R.id.set_jibie);
        det_dizhi = (TextView) findViewById(R.id.det_dizhi);
        det_time = (TextView) findViewById(R.id.det_time);
        det_money = (TextView) findViewById(R.id.det_money);
        det_zhifuff = (TextView) findViewById(R.id.det_zhifuff);
        det_danhao = (TextView) findViewById(R.id.det_danhao);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.jzmx);
        titlt_back.setOnClickListener(this);
        det_pingjia.setOnClickListener(this);
        det_name.setText(doctorName);
        set_jibie.setText(doctorTitle);
        // A missing string extra is null, and concatenation prints it as text, e.g. "就诊地址：null"; a
        // bare null passed to setText, as for det_name, shows as empty.
        det_dizhi.setText("就诊地址：" + address);
        String conTime = DataUtils.getDateToString(acceptTime);
        det_time.setText(conTime);
        // payFee is shown as received, with only the ￥ sign prepended and no number formatting.
        det_money.setText("￥" + payFee);
        det_zhifuff.setText("支付方式：" + payType);
        det_danhao.setText("就诊单号：" + orderId);
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button's id has a case; clicks from other views using this listener do
        // nothing.
        switch (v.getId()) {
            case R.id.titlt_back: //返回
                finish();
                break;
        }
    }
}
