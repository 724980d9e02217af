/*
 * Payment screen: shows the order id from the intent, loads the fee with getOrder, and enables the
 * pay button only once the fee is known and payStatus is not "0". A tap calls BillingClient.pay. A
 * successful payment goes through setPaid to tell the server, then openOrder; an unsuccessful one
 * goes to openOrder directly. openOrder picks the next screen from the "type" extra.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.PerMessageBean;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import standin.billing.BillingClient;

/**
 * 订单支付：显示订单号和费用，在线支付后打开订单自己的页面
 * (type "2" 专家订单, "3"/"5" 静点/陪护订单, "1" 从等待页来，直接返回)。
 */
public class PayActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title, pay_danhao, pay_fee;
    private Button pay_queren;
    /**
     * fee stays null until getOrder succeeds; the button is disabled until then, so pay is never
     * called without it.
     */
    private String orderId, type, fee;
    private Loading loading;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_pay);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        type = intent.getStringExtra("type");
        loading = new Loading(this, null);
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        pay_danhao = (TextView) findViewById(R.id.pay_danhao);
        pay_fee = (TextView) findViewById(R.id.pay_fee);
        pay_queren = (Button) findViewById(R.id.pay_queren);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.ddzf);
        titlt_back.setOnClickListener(this);
        pay_queren.setOnClickListener(this);
        // Kept disabled until getOrder has set fee.
        pay_queren.setEnabled(false);
        pay_danhao.setText(orderId);
        loading.show();
        getOrder();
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
            case R.id.pay_queren:
                // Disabled at once so a second tap cannot start another payment; only a network
                // failure in setPaid enables it again.
                pay_queren.setEnabled(false);
                BillingClient.pay(this, orderId, fee, new BillingClient.Callback() {
                    @Override
                    public void onResult(boolean paid, String message) {
                        if (paid) {
                            loading.show();
                            setPaid();
                        } else {
                            ToastUtils.showToast(PayActivity.this, message);
                            // A payment that does not go through still leaves this screen by way
                            // of openOrder.
                            openOrder();
                        }
                    }
                });
                break;
        }
    }

    //获取订单费用
    private void getOrder() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sp.getString("sessionId", ""));
        params.addBodyParameter("userId", sp.getInt("userId", 0) + "");
        params.addBodyParameter("id", orderId);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/getOrdered.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading.dismiss();
                PerMessageBean perMessageBean = gson.fromJson(responseInfo.result, PerMessageBean.class);
                String code = perMessageBean.getData().getCode();
                if ("200".equals(code)) {
                    // The fee is turned into a string by concatenation and shown after "￥ ".
                    fee = perMessageBean.getData().getResult().getFee() + "";
                    pay_fee.setText("￥ " + fee);
                    // A payStatus of "0" shows R.string.ddyzf and leaves the button disabled; any
                    // other status enables it.
                    if ("0".equals(perMessageBean.getData().getResult().getPayStatus())) {
                        pay_queren.setText(R.string.ddyzf);
                    } else {
                        pay_queren.setEnabled(true);
                    }
                } else if ("303".equals(code)) {
                    new ShowExitDialog(PayActivity.this);
                } else if ("404".equals(code)) { //订单不存在
                    ToastUtils.showToast(PayActivity.this, perMessageBean.getData().getReason());
                    // The screen closes because the order cannot be paid.
                    finish();
                } else {
                    ToastUtils.showToast(PayActivity.this, perMessageBean.getData().getReason());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
            }
        });
    }

    //支付完成，通知服务器
    private void setPaid() {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sp.getString("sessionId", ""));
        params.addBodyParameter("userId", sp.getInt("userId", 0) + "");
        params.addBodyParameter("id", orderId);
        params.addBodyParameter("payType", "在线支付");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/pay.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading.dismiss();
                try {
                    JSONObject data = new JSONObject(responseInfo.result).getJSONObject("data");
                    // On "303" the exit dialog is shown and the method returns before openOrder,
                    // so this screen stays.
                    if ("303".equals(data.optString("code"))) {
                        new ShowExitDialog(PayActivity.this);
                        return;
                    }
                    // Any other code shows its reason and then falls through to openOrder, as a
                    // JSON error also does.
                    ToastUtils.showToast(PayActivity.this, data.optString("reason"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                openOrder();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
                ToastUtils.showToast(PayActivity.this, "网络不好哦~");
                // Re-enabled so the user can try again after a network failure.
                pay_queren.setEnabled(true);
            }
        });
    }

    //打开订单自己的页面，"1" 时返回原来的等待页
    private void openOrder() {
        Intent intent = null;
        // "2" opens ExpertsWaitActivity, and "3" or "5" opens MedicalWaitActivity with the type;
        // any other value, such as "1" or null, builds no intent, so finish simply returns to the
        // previous screen.
        if ("2".equals(type)) {
            intent = new Intent(this, ExpertsWaitActivity.class);
            intent.putExtra("orderId", orderId);
        } else if ("3".equals(type) || "5".equals(type)) {
            intent = new Intent(this, MedicalWaitActivity.class);
            intent.putExtra("orderId", orderId);
            intent.putExtra("type", type);
        }
        if (intent != null) {
            // If the target is already in the back stack, the screens above it are cleared so it
            // is not opened twice.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }
}
