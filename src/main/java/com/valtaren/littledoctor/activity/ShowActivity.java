/*
 * Collects a visit time and a care duration for a service appointment, then submits the order and
 * opens payment. Tapping either field starts a picker activity for a result, and onActivityResult
 * stores both the text to show and the value to send. The submit view checks that both display
 * texts are set before setYyData posts the order. The reply then opens the payment page, builds
 * the dialog from ShowExitDialog, or shows a toast with the server's reason. The address arrives
 * as the "adress" extra of the launching intent.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.OrderBean;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

/**
 * 服务预约填写数据的页面
 * */
public class ShowActivity extends MyBaseActivity implements View.OnClickListener {

    private RelativeLayout ss_kongbai;

    private TextView show_shijian, show_shichang, show_yihu;

    private final int KEY_YY = 100;// 选择上门时间的请求码

    private final int KEY_PH = 200;// 选择陪护时长的请求码

    private Intent intent;
    private String adress;
    private String visitTimeText;
    private String careDurationText;
    private Long visitTime;
    private String keepTime;

    @Override
    protected void loadView() {

        // The status bar colour is applied only on Lollipop and later. The
        // draw-system-bar-backgrounds flag must be added before setStatusBarColor, or the colour
        // has no effect. Any failure here is logged and the page still loads.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.touming));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The launching intent is kept in a field because initView reads the address from it, so
        // loadView has to run before initView.
        intent = getIntent();
        setContentView(R.layout.activity_show);
    }

    @Override
    protected void initView() {
        adress = intent.getStringExtra("adress");
        // 空白区域，点击关闭页面
        ss_kongbai = (RelativeLayout) findViewById(R.id.ss_kongbai);

        show_shijian = (TextView) findViewById(R.id.show_shijian);
        show_shichang = (TextView) findViewById(R.id.show_shichang);
        show_yihu = (TextView) findViewById(R.id.show_yihu);

    }

    @Override
    protected void setAllClick() {

    }

    @Override
    protected void Process() {
        // All four views share one listener, and onClick tells them apart by id.
        ss_kongbai.setOnClickListener(this);
        show_shijian.setOnClickListener(this);
        show_shichang.setOnClickListener(this);
        show_yihu.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ss_kongbai:
                finish();
                break;

            case R.id.show_shijian:
                // Each picker is started with its own request code, so onActivityResult can tell
                // which field to fill.
                Intent intent = new Intent(ShowActivity.this, TimerYhActivity.class);
                startActivityForResult(intent, KEY_YY);
                break;
            case R.id.show_shichang:
                Intent intentzz = new Intent(this, TimerScActivity.class);
                startActivityForResult(intentzz, KEY_PH);
                break;
            case R.id.show_yihu:

                // Only the display texts are checked. They are assigned in the same
                // onActivityResult branch as the values sent, so nothing is submitted until both
                // pickers have returned RESULT_OK.
                if (TextUtils.isEmpty(visitTimeText)) {
                    ToastUtils.showToast(this, "请选择上门时间!");
                    return;
                }
                if (TextUtils.isEmpty(careDurationText)) {
                    ToastUtils.showToast(this, "请选择陪护时长!");
                    return;
                }
                setYyData();
                break;
        }
    }

    /**
     * 预约 提交
     */
    private void setYyData() {
        // Session, user id and coordinates are read with empty or zero defaults, so a missing
        // entry is still sent rather than stopping the request. Note that lat goes to y and lng
        // goes to x.
        String sessionId = sp.getString("sessionId", "");
        int userid = sp.getInt("userId", 0);
        String y = sp.getString("lat", "");
        String x = sp.getString("lng", "");

        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", "" + userid);
        params.addBodyParameter("address", adress);
        // visitTime is set together with visitTimeText, so after the check in onClick it is not null. A
        // missing "time" extra arrives as 0.
        params.addBodyParameter("appointtime", "" + visitTime);
        params.addBodyParameter("keeptime", keepTime);
        // The same type "5" is handed to PayActivity together with the order id.
        params.addBodyParameter("type", "5");
        params.addBodyParameter("x", x);
        params.addBodyParameter("y", y);

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/addOrdered.do?content=json", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                OrderBean orderBean = gson.fromJson(responseInfo.result, OrderBean.class);
                // Code 200 carries the order id in its result, which is turned into a string for
                // the payment page. Code 303 opens the dialog from ShowExitDialog, and any other
                // code shows the server's reason. The page finishes in all three cases, but on a
                // network failure it stays open so the user can submit again.
                if ("200".equals(orderBean.getData().getCode())) {
                    String orderId = orderBean.getData().getResult() + "";
                    Intent intent = new Intent(ShowActivity.this, PayActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", "5");
                    startActivity(intent);
                } else if ("303".equals(orderBean.getData().getCode())) {
                    new ShowExitDialog(ShowActivity.this);
                } else {
                    ToastUtils.showToast(ShowActivity.this, orderBean.getData().getReason());
                }
                finish();
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                ToastUtils.showToast(ShowActivity.this, "网络不好哦~");
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case KEY_YY:
                if (resultCode == RESULT_OK) {
                    // The time picker returns the text to show under "data", so a text T appears
                    // as "T 上门". It returns the long sent as appointtime under "time".
                    visitTimeText = data.getStringExtra("data");
                    visitTime = data.getLongExtra("time", 0);
                    show_shijian.setText(visitTimeText + " 上门");
                }
                break;

            case KEY_PH:
                if (resultCode == RESULT_OK) {
                    // The duration picker returns the text to show under "hour" and the value sent
                    // as keeptime under "time1".
                    careDurationText = data.getStringExtra("hour");
                    keepTime = data.getStringExtra("time1");
                    show_shichang.setText("陪护 " + careDurationText);
                }
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
