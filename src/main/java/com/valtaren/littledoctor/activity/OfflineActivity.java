/*
 * Plain screen that sets its title from R.string.lxdt and closes when the back area is tapped; it
 * shows only its layout.
 */
package com.valtaren.littledoctor.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;

/*
* 离线地图界面：本应用不带地图服务，没有可下载的离线地图
* */
public class OfflineActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_offline);
    }

    @Override
    protected void initView() {
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.lxdt);
        titlt_back.setOnClickListener(this);
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        // Only the back area has this listener, so finish is the one action.
        switch (v.getId()) {
            case R.id.titlt_back:
                finish();
                break;
        }
    }
}
