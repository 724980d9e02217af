/*
 * Shows the account security screen. It takes the user's phone, email and identity-card details
 * from the launching Intent, colours two status labels from them, and passes the same values to
 * whichever screen a row opens. initView reads the extras into fields. Process then uses isemail
 * and idcardstatus, and onClick reuses all of them. The class does no loading or saving of its
 * own.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;

/**
 * @des 安全中心
 **/
public class SafeCenterActivity extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout titlt_back;
    private TextView cen_title;
    private TextView youxiang_rzzt, shiming_rzzt;
    private RelativeLayout rl_sf_shiming, rl_sf_youxiang, sf_biangeng, sf_xiugaimm, sf_zhaohuimm;

    private String phone;
    private boolean isemail;//邮箱是否验证
    private String idcardurl;//身份证图片
    /**
     * These identity fields come from the extras. Each is null when the launcher did not supply
     * it, and they are passed on unchanged to NameApproveActivity.
     */
    private String realname, email, idcard, idcardstatus;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_safecenter);
    }

    @Override
    protected void initView() {

        Intent intent = getIntent();
        // Each extra is read once. A missing string extra gives null and a missing isemail gives
        // false, so an Intent with no extras shows the email label in its red state.
        phone = intent.getStringExtra("phone");
        isemail = intent.getBooleanExtra("isemail", false);
        email = intent.getStringExtra("email");
        realname = intent.getStringExtra("realname");
        idcardurl = intent.getStringExtra("idcardurl");
        idcard = intent.getStringExtra("idcard");
        idcardstatus = intent.getStringExtra("idcardstatus");

        // These lookups depend on loadView having already set activity_safecenter as the content
        // view. Otherwise findViewById returns null and Process fails at its first setter.
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        rl_sf_shiming = (RelativeLayout) findViewById(R.id.rl_sf_shiming);
        rl_sf_youxiang = (RelativeLayout) findViewById(R.id.rl_sf_youxiang);
        sf_biangeng = (RelativeLayout) findViewById(R.id.sf_biangeng);
        sf_xiugaimm = (RelativeLayout) findViewById(R.id.sf_xiugaimm);
        sf_zhaohuimm = (RelativeLayout) findViewById(R.id.sf_zhaohuimm);
        youxiang_rzzt = (TextView) findViewById(R.id.youxiang_rzzt);
        shiming_rzzt = (TextView) findViewById(R.id.shiming_rzzt);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.aqzx);
        titlt_back.setOnClickListener(this);
        rl_sf_shiming.setOnClickListener(this);
        rl_sf_youxiang.setOnClickListener(this);
        sf_biangeng.setOnClickListener(this);
        sf_xiugaimm.setOnClickListener(this);
        sf_zhaohuimm.setOnClickListener(this);


        if (isemail) {
            youxiang_rzzt.setText(R.string.yrz);
            youxiang_rzzt.setTextColor(getResources().getColor(R.color.green));
        } else {
            youxiang_rzzt.setText(R.string.wrz);
            youxiang_rzzt.setTextColor(getResources().getColor(R.color.red));
        }
        // idcardstatus "0" maps to wrz, "1" to rzsb and "2" to shibai, all in red, and "3" maps to
        // yrz in green. Any other value, including null, matches no branch and leaves the label as
        // the layout set it.
        if ("0".equals(idcardstatus)) {
            shiming_rzzt.setText(R.string.wrz);
            shiming_rzzt.setTextColor(getResources().getColor(R.color.red));
        } else if ("1".equals(idcardstatus)) {
            shiming_rzzt.setText(R.string.rzsb);
            shiming_rzzt.setTextColor(getResources().getColor(R.color.red));
        } else if ("2".equals(idcardstatus)) {
            shiming_rzzt.setText(R.string.shibai);
            shiming_rzzt.setTextColor(getResources().getColor(R.color.red));
        } else if ("3".equals(idcardstatus)) {
            shiming_rzzt.setText(R.string.yrz);
            shiming_rzzt.setTextColor(getResources().getColor(R.color.green));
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
            case R.id.rl_sf_shiming://个人实名认证
                Intent intent = new Intent(this, NameApproveActivity.class);
                // A null status also counts as not "0", so the three extras are sent, each
                // possibly null. For example, status "3" sends realname, idcard, idcardurl and
                // idcardstatus, while "0" sends only idcardstatus.
                if (!"0".equals(idcardstatus)) {
                    intent.putExtra("realname", realname);
                    intent.putExtra("idcard", idcard);
                    intent.putExtra("idcardurl", idcardurl);
                }
                intent.putExtra("idcardstatus", idcardstatus);
                startActivity(intent);
                break;
            // The two password rows and the phone change row each pass only the phone number to
            // their screen.
            case R.id.sf_zhaohuimm://找回密码
                Intent intentxgmm = new Intent(this, ForgetPwdActivity.class);
                intentxgmm.putExtra("phone", phone);
                startActivity(intentxgmm);
                break;
            case R.id.sf_xiugaimm://修改密码
                Intent intentxgmmm = new Intent(this, ChangePwdActivity.class);
                intentxgmmm.putExtra("phone", phone);
                startActivity(intentxgmmm);
                break;
            case R.id.sf_biangeng://手机变更
                Intent intentsjbg = new Intent(this, PhoneChangeActivity.class);
                intentsjbg.putExtra("phone", phone);
                startActivity(intentsjbg);
                break;
            case R.id.rl_sf_youxiang://邮箱绑定
                Intent intentyxrz = new Intent(this, EmailApproveActivity.class);
                // The address is sent only when isemail is true. An unverified account opens
                // EmailApproveActivity with isemail false and no email extra.
                if (isemail) {
                    intentyxrz.putExtra("email", email);
                }
                intentyxrz.putExtra("isemail", isemail);
                startActivity(intentyxrz);
                break;
            default:
                break;
        }
    }
}
