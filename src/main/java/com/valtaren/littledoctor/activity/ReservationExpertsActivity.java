/*
 * Displays a chosen doctor's profile and rating for an order, and can hand that order's id back to
 * the activity that opened it. initView parses the "result" extra into a DoctorBean with Gson and
 * reads the "pos" index and the "ddid" order id. Process then fills the views from list entry pos
 * and shows the first tab. Tab clicks swap the fragment in R.id.order through setTabSelection and
 * recolor the headers through setTab. res_quxiao finishes with RESULT_OK and the order id, while
 * titlt_back finishes with no result.
 */
package com.valtaren.littledoctor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.DoctorBean;
import com.valtaren.littledoctor.fragment.AbstractFragment;
import com.valtaren.littledoctor.fragment.EvaluateFragment;
import com.valtaren.littledoctor.view.CircleImageView;

public class ReservationExpertsActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back, dibu_jiedannum;
    private TextView cen_title;
    private CircleImageView doc_icon;
    private RelativeLayout doc_jianjie, doc_xiangxipj;
    private ImageView doc_jianjie_icon, doc_pingjia_icon, start01, start02, start03, start04, start05, doc_sanjiao01, doc_sanjiao02;
    private TextView doc_jianjie_name, doc_pingjia_name;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Most recent fragment of each tab, null until that tab is first opened; hideFragments relies
     * on these references to hide them.
     */
    private AbstractFragment abstractFragment;
    private EvaluateFragment evaluateFragment;
    /**
     * Set once in initView from the "result" extra; every doctor field shown comes from its
     * getList() entry at pos.
     */
    private DoctorBean doctorBean;

    private TextView res_name, res_leve, res_dis, res_org, res_benyuedd;
    private Button res_quxiao;
    private Intent intent;
    /**
     * Defaults to -1 without a "pos" extra, so callers must supply an index that exists in the
     * parsed list.
     */
    private int pos;
    /**
     * Order id passed on to the evaluation fragment and returned to the caller as "orderid".
     */
    private String ddid;

    @Override
    protected void loadView() {
        // The layout has to be set first so initView can find views and setTabSelection can add
        // fragments to R.id.order.
        setContentView(R.layout.activity_reservation);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        intent = getIntent();
        String result = intent.getStringExtra("result");
        pos = intent.getIntExtra("pos", -1);
        ddid = intent.getStringExtra("ddid");
        // A missing "result" extra makes Gson return null here, so the caller must always supply
        // the JSON.
        doctorBean = gson.fromJson(result, DoctorBean.class);
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        dibu_jiedannum = (LinearLayout) findViewById(R.id.dibu_jiedannum);
        cen_title = (TextView) findViewById(R.id.cen_title);

        doc_icon = (CircleImageView) findViewById(R.id.doc_icon);
        doc_jianjie = (RelativeLayout) findViewById(R.id.doc_jianjie);
        doc_xiangxipj = (RelativeLayout) findViewById(R.id.doc_xiangxipj);
        doc_jianjie_icon = (ImageView) findViewById(R.id.doc_jianjie_icon);
        doc_sanjiao01 = (ImageView) findViewById(R.id.doc_sanjiao01);
        doc_jianjie_name = (TextView) findViewById(R.id.doc_jianjie_name);
        doc_pingjia_icon = (ImageView) findViewById(R.id.doc_pingjia_icon);
        doc_sanjiao02 = (ImageView) findViewById(R.id.doc_sanjiao02);
        doc_pingjia_name = (TextView) findViewById(R.id.doc_pingjia_name);

        res_name = (TextView) findViewById(R.id.res_name);
        res_leve = (TextView) findViewById(R.id.res_leve);
        res_dis = (TextView) findViewById(R.id.res_dis);
        res_org = (TextView) findViewById(R.id.res_org);
        res_benyuedd = (TextView) findViewById(R.id.res_benyuedd);

        start01 = (ImageView) findViewById(R.id.start01);
        start02 = (ImageView) findViewById(R.id.start02);
        start03 = (ImageView) findViewById(R.id.start03);
        start04 = (ImageView) findViewById(R.id.start04);
        start05 = (ImageView) findViewById(R.id.start05);

        res_quxiao = (Button) findViewById(R.id.res_quxiao);
    }

    /**
     * Selects a header style: 0 highlights the first tab with its _pre icon, a visible
     * doc_sanjiao01 and R.color.bulee text; 1 does the same for the second tab. Other values leave
     * both headers untouched.
     */
    private void setTab(int type) {
        if (type == 0) {
            doc_jianjie_icon.setImageDrawable(getResources().getDrawable(R.mipmap.list_tab_jianjie_pre));
            doc_pingjia_icon.setImageDrawable(getResources().getDrawable(R.mipmap.list_tab_xiangqing));
            doc_sanjiao01.setVisibility(View.VISIBLE);
            doc_sanjiao02.setVisibility(View.INVISIBLE);
            doc_jianjie_name.setTextColor(getResources().getColor(R.color.bulee));
            doc_pingjia_name.setTextColor(getResources().getColor(R.color.grey02));
        } else if (type == 1) {
            doc_jianjie_icon.setImageDrawable(getResources().getDrawable(R.mipmap.list_tab_jianjie));
            doc_pingjia_icon.setImageDrawable(getResources().getDrawable(R.mipmap.list_tab_xiangqing_pre));
            doc_sanjiao01.setVisibility(View.INVISIBLE);
            doc_sanjiao02.setVisibility(View.VISIBLE);
            doc_jianjie_name.setTextColor(getResources().getColor(R.color.grey02));
            doc_pingjia_name.setTextColor(getResources().getColor(R.color.bulee));
        }
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.ddyy);
        // An empty avatar string skips loading, and doc_icon keeps its layout image.
        if (!TextUtils.isEmpty(doctorBean.getData().getResult().getList().get(pos).getAvatar())) {
            bitmapUtils.display(doc_icon, doctorBean.getData().getResult().getList().get(pos).getAvatar());
        }
        res_name.setText(doctorBean.getData().getResult().getList().get(pos).getUsername() + "/");
        res_leve.setText(doctorBean.getData().getResult().getList().get(pos).getLevel());
        // A distance of 3 is shown as "3km".
        res_dis.setText(doctorBean.getData().getResult().getList().get(pos).getDistance() + "km");
        res_org.setText(doctorBean.getData().getResult().getList().get(pos).getOrganization());
        // Concatenating with "" makes the count a String, so setText prints the value itself.
        res_benyuedd.setText(doctorBean.getData().getResult().getList().get(pos).getOrderCountMonth() + "");
        // The score is stringified here because setStars compares exact strings.
        setStars(doctorBean.getData().getResult().getList().get(pos).getScore() + "");

        // The four listeners are wired here, since setAllClick does nothing.
        titlt_back.setOnClickListener(this);
        doc_jianjie.setOnClickListener(this);
        doc_xiangxipj.setOnClickListener(this);
        res_quxiao.setOnClickListener(this);
        // Opening tab 0 on start adds the profile fragment and highlights its header.
        setTabSelection(0);
        setTab(0);

    }

    /**
     * Fills the stars from the left: "2" makes start01 and start02 xing_01 and the other three
     * xing_02. Only "1" through "5" are recognised; any other string leaves the images unchanged.
     */
    private void setStars(String score) {
        if ("1".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("2".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("3".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("4".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("5".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
        }
    }

    /**
     * Hides every existing fragment and adds a new one for index, all in one transaction, so only
     * the new one shows. 0 gives an AbstractFragment the profile under "pro"; 1 gives an
     * EvaluateFragment the doctor id under "id" and the order id under "ddis". Earlier instances
     * stay in the container, hidden.
     */
    private void setTabSelection(int index) {
        Bundle bundle = new Bundle();
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                abstractFragment = new AbstractFragment();
                // getProfile's result is cast to String; a parsed value of another type makes this
                // cast throw ClassCastException.
                bundle.putString("pro", (String) doctorBean.getData().getResult().getList().get(pos).getProfile());
                abstractFragment.setArguments(bundle);
                transaction.add(R.id.order, abstractFragment);
                break;
            case 1:
                evaluateFragment = new EvaluateFragment();
                bundle.putString("id", doctorBean.getData().getResult().getList().get(pos).getId() + "");
                bundle.putString("ddis", ddid);
                evaluateFragment.setArguments(bundle);
                transaction.add(R.id.order, evaluateFragment);
                break;
            default:
                break;
        }
        // The commit goes through even after state has been saved, accepting that this change may
        // be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Each fragment is hidden only if it has been created, so the null checks cover tabs not yet
     * opened.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (abstractFragment != null) {
            transaction.hide(abstractFragment);
        }
        if (evaluateFragment != null) {
            transaction.hide(evaluateFragment);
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
            case R.id.doc_jianjie:
                // dibu_jiedannum is visible only on the first tab and set to GONE on the second,
                // so it takes no space there.
                dibu_jiedannum.setVisibility(View.VISIBLE);
                setTabSelection(0);
                setTab(0);
                break;
            case R.id.doc_xiangxipj:
                dibu_jiedannum.setVisibility(View.GONE);
                setTabSelection(1);
                setTab(1);
                break;
            case R.id.res_quxiao://取消预约
                // Only this local Intent carries "orderid" back; the caller reads it with
                // RESULT_OK, whereas titlt_back sets no result and the caller sees
                // RESULT_CANCELED.
                Intent intent = new Intent();
                intent.putExtra("orderid", ddid);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
