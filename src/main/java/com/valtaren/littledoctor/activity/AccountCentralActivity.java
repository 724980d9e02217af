/*
 * Account-center screen that shows the cumulative amount and the balance passed in by the caller,
 * above six swipeable tabs of records. onCreate sets the layout first, because the views it then
 * looks up come from it. It then fills the two amount labels, gives the ViewPager an adapter built
 * from the titles array, and links the sliding tabs to that pager. Finally, initData sets the
 * title and the back-button listener.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.adapter.AccountViewPagerAdapter;
import com.valtaren.littledoctor.view.SlidingTabLayout;

public class AccountCentralActivity extends ActionBarActivity implements View.OnClickListener {
    private ViewPager pager;
    private SlidingTabLayout slidingTabLayout;
    private String[] titles = new String[]{"全部", "充值记录", "全科医生", "专家上门", "静点输液", "上门陪护"};
    private LinearLayout titlt_back;
    private TextView cen_title;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //1、获取传递过来的Intent
        Intent intent = getIntent();
        // 2、首先设置View
        setContentView(R.layout.activity_accountcenter);
        //3、接受传递过来的参数
        String yue = intent.getStringExtra("yue");
        // If the extra "amount" or "yue" is absent, getStringExtra gives null and the label shows
        // "￥ null", since string concatenation prints null as text.
        String amount = intent.getStringExtra("amount");
        // 4、首先查控件的ID
        pager = (ViewPager) findViewById(R.id.viewpager);
        slidingTabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        TextView acc_leiji = (TextView) findViewById(R.id.acc_leiji);
        TextView acc_yue = (TextView) findViewById(R.id.acc_yue);
        // 5、给控件设置相应的参数
        acc_leiji.setText("￥ " + amount);
        acc_yue.setText("￥ " + yue);
        // 设置Pager的适配器，设置显示哪个页面的数据到哪个页面
        pager.setAdapter(new AccountViewPagerAdapter(getSupportFragmentManager(), titles));
        // 指示窗
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            // Returns the same colour for every position, so all tabs share one indicator colour.
            @Override
            public int getIndicatorColor(int position) {
                //返回一个指示窗的颜色
                return getResources().getColor(R.color.bulee);
            }
        });
        //指示窗和pager建立关系
        slidingTabLayout.setViewPager(pager);
        initData();
    }

    /**
     * Must run after the findViewById calls in onCreate, because it uses cen_title and titlt_back.
     */
    private void initData() {
        cen_title.setText(R.string.zhzx);
        titlt_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlt_back:  //返回
                finish();
                break;
        }
    }
}
