/*
 * Shows the terms page bundled in the app's assets inside a WebView, with the title from
 * R.string.fwtk; the back area closes the screen.
 */
package com.valtaren.littledoctor.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;

/*
* 服务条款界面
* */
public class FuwuWebActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title;
    private WebView fuwu_web;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_fuwuweb);
    }

    @Override
    protected void initView() {
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        fuwu_web = (WebView) findViewById(R.id.fuwu_web);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.fwtk);
        titlt_back.setOnClickListener(this);
        // The page is read from the APK's asset folder, so no network is needed.
        fuwu_web.loadUrl("file:///android_asset/fuwu.html");
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        // titlt_back is the only view given this listener.
        switch (v.getId()) {
            case R.id.titlt_back:
                finish();
                break;
        }
    }
}
