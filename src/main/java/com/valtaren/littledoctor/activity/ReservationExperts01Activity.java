/*
 * Shows one doctor's details for an order and lets the user send the order id back to the caller.
 * initView reads three intent extras: a JSON string that Gson parses into a PerMessageBean, a list
 * index and an order id. It also looks up the views. Process copies the selected doctor's fields
 * into those views, draws the star rating and opens the first tab. Both tabs share one container:
 * a tab click adds a new fragment through setTabSelection and restyles the headers through setTab,
 * while res_quxiao returns the order id with RESULT_OK.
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
import com.valtaren.littledoctor.bean.PerMessageBean;
import com.valtaren.littledoctor.fragment.AbstractFragment;
import com.valtaren.littledoctor.fragment.EvaluateFragment;
import com.valtaren.littledoctor.view.CircleImageView;

public class ReservationExperts01Activity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back, dibu_jiedannum;
    private TextView cen_title;
    private CircleImageView doc_icon;
    private RelativeLayout doc_jianjie, doc_xiangxipj;
    private ImageView doc_jianjie_icon, doc_pingjia_icon, start01, start02, start03, start04, start05, doc_sanjiao01, doc_sanjiao02;
    private TextView doc_jianjie_name, doc_pingjia_name;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Latest fragment built for each tab; both stay null until their tab is first chosen, and
     * hideFragments hides whichever exist before a new one is added.
     */
    private AbstractFragment abstractFragment;
    private EvaluateFragment evaluateFragment;
    /**
     * Parsed from the "result" extra in initView; Process and setTabSelection only ever read entry
     * pos of its doctor list.
     */
    private PerMessageBean doctorBean;

    private TextView res_name, res_leve, res_dis, res_org, res_benyuedd;
    private Button res_quxiao;
    private Intent intent;
    /**
     * Index into the doctor list; it becomes -1 when the "pos" extra is absent, so the caller must
     * pass an index that exists in the parsed list.
     */
    private int pos;
    /**
     * Order id from the "ddid" extra; it goes to the evaluation tab and back to the caller from
     * res_quxiao.
     */
    private String ddid;

    @Override
    protected void loadView() {
        // The layout must be set before initView looks up views and before any fragment is added
        // to R.id.order.
        setContentView(R.layout.activity_reservation);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        intent = getIntent();
        String result = intent.getStringExtra("result");
        pos = intent.getIntExtra("pos", -1);
        ddid = intent.getStringExtra("ddid");
        // Gson yields null for a null input, so the "result" extra must be present for Process to
        // read the doctor.
        doctorBean = gson.fromJson(result, PerMessageBean.class);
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
     * Restyles the two tab headers. 0 gives the first header its selected icon, R.color.bulee text
     * and a visible triangle, and greys the second; 1 does the reverse. Any other value changes
     * nothing.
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
        // The avatar is loaded only when its string is non-empty; otherwise doc_icon keeps the
        // image from the layout.
        if (!TextUtils.isEmpty(doctorBean.getData().getResult().getDoctorInfo().get(pos).getAvatar())) {
            bitmapUtils.display(doc_icon, doctorBean.getData().getResult().getDoctorInfo().get(pos).getAvatar());
        }
        res_name.setText(doctorBean.getData().getResult().getDoctorInfo().get(pos).getUsername() + "/");
        res_leve.setText(doctorBean.getData().getResult().getDoctorInfo().get(pos).getLevel());
        // Distance gets a "km" suffix, so a distance of 2.5 shows as "2.5km".
        res_dis.setText(doctorBean.getData().getResult().getDoctorInfo().get(pos).getDistance() + "km");
        res_org.setText(doctorBean.getData().getResult().getDoctorInfo().get(pos).getOrganization());
        // Appending "" turns the monthly count into text, so setText shows the number itself.
        res_benyuedd.setText(doctorBean.getData().getResult().getDoctorInfo().get(pos).getOrderCountMonth() + "");
        // The score becomes a string so it can be matched against the exact values in
        // setStars.
        setStars(doctorBean.getData().getResult().getDoctorInfo().get(pos).getScore() + "");

        // All four click listeners are attached here, after the data is shown, because setAllClick
        // is empty.
        titlt_back.setOnClickListener(this);
        doc_jianjie.setOnClickListener(this);
        doc_xiangxipj.setOnClickListener(this);
        res_quxiao.setOnClickListener(this);
        setTabSelection(0);
        setTab(0);

    }

    /**
     * Turns a score string into five star images. For "3", start01 to start03 get xing_01 and
     * start04 and start05 get xing_02. Only the exact strings "1" to "5" match; anything else,
     * such as "0", leaves every star as it was.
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
     * Hides the existing fragments, then builds a new one for index and adds it to R.id.order, all
     * in one transaction. Index 0 passes the doctor's profile under "pro" to an AbstractFragment;
     * 1 passes the doctor id under "id" to an EvaluateFragment. Older instances are hidden, not
     * removed.
     */
    private void setTabSelection(int index) {
        Bundle bundle = new Bundle();
        transaction = fragmentManager.beginTransaction();
        // Hiding first, inside the same transaction, means only the newly added fragment is
        // visible once it commits.
        hideFragments(transaction);
        switch (index) {
            case 0:
                abstractFragment = new AbstractFragment();
                bundle.putString("pro", doctorBean.getData().getResult().getDoctorInfo().get(pos).getProfile());
                abstractFragment.setArguments(bundle);
                transaction.add(R.id.order, abstractFragment);
                break;
            case 1:
                evaluateFragment = new EvaluateFragment();
                // The id is appended to "" so it can go into the bundle as a String.
                bundle.putString("id", doctorBean.getData().getResult().getDoctorInfo().get(pos).getId() + "");
                // The order id goes under the key "ddis".
                bundle.putString("ddis", ddid);
                evaluateFragment.setArguments(bundle);
                transaction.add(R.id.order, evaluateFragment);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // change may then be lost when state is restored.
        transaction.commitAllowingStateLoss();
    }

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
                // The dibu_jiedannum bar shows only with the first tab; GONE removes it from the
                // layout while the second tab is open.
                dibu_jiedannum.setVisibility(View.VISIBLE);
                setTabSelection(0);
                setTab(0);
                break;
            case R.id.doc_xiangxipj:
                dibu_jiedannum.setVisibility(View.GONE);
                setTabSelection(1);
                setTab(1);
                break;
            case R.id.res_quxiao:
                // This local Intent shadows the field; it carries "orderid" back to the starting
                // activity with RESULT_OK. Leaving through titlt_back sets no result, so the
                // caller gets RESULT_CANCELED.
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
