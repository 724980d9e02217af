/*
 * Shows a static about-us screen with a title and a back button that closes it. The layout is set
 * in loadView, views are looked up in initView and wired in Process, so Process depends on
 * initView having filled both fields first.
 */
package com.valtaren.littledoctor.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;

/*
* 关于我们界面
* */
public class AboutUsActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title;


    @Override
    protected void loadView() {
        setContentView(R.layout.activity_aboutus);
    }

    @Override
    protected void initView() {
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.gywm);
        titlt_back.setOnClickListener(this);
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        // Only the back button's id is handled; any other view id falls through without effect.
        switch (v.getId()) {
            case R.id.titlt_back:  //返回按钮
                finish();
                break;

        }
    }
}
