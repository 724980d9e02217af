/*
 * Shows one order while it waits to be taken. It loads the order's details to decide whether the
 * pay button is active, puts an AppointmentFragment for the same order into the wt_fl_yuyue
 * container, and lets the user pay or cancel. loadView stores the launching intent, initView reads
 * the order id from it and shows the billLoading spinner, and Process wires the clicks, adds the
 * fragment and fetches the details; onResume fetches them again. Both network calls read sessionId
 * and userId from the shared preferences and answer code "303" by opening ShowExitDialog.
 */
package com.valtaren.littledoctor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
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
import com.valtaren.littledoctor.bean.UnfinishBean;
import com.valtaren.littledoctor.fragment.AppointmentFragment;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

/**
 * 等待接单页
 */

public class WaitingActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title;
    private AppointmentFragment appointmentFragment;
    private FragmentManager fragmentManager;
    private FragmentTransaction transaction;
    /**
     * Kept from loadView so that initView can read the order id; it is null until loadView has
     * run.
     */
    private Intent intent;
    private String orderId;
    /**
     * Spinner for the cancel request; it is created only when the user confirms cancelling, and
     * both callbacks of setCancelData dismiss it.
     */
    private Loading loading;
    /**
     * Spinner for the order-details request, shown in initView and again in onResume; every
     * outcome of setBillData dismisses it.
     */
    private Loading billLoading;
    private Button wat_pay;
    private Button wat_cancel;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_waiting);
        fragmentManager = getSupportFragmentManager();
        intent = getIntent();
    }

    @Override
    protected void initView() {
        billLoading = new Loading(this, null);
        billLoading.show();
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        wat_pay = (Button) findViewById(R.id.wat_pay);
        wat_cancel = (Button) findViewById(R.id.wat_cancel);
        // Same id that the fragment bundle and PayActivity receive; if the extra is missing this
        // stays null, and the pay button then only shows a toast.
        orderId = intent.getStringExtra("orderId");
    }

    /**
     * Starts a transaction that first hides the fragment shown before. Index 0 then adds a fresh
     * AppointmentFragment with type "1" and the order id; any other index only hides.
     */
    private void setTabSelection(int index) {
        Bundle bundle = new Bundle();
        transaction = fragmentManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                appointmentFragment = new AppointmentFragment();
                bundle.putString("orderId", orderId);
                bundle.putString("type", "1");
                appointmentFragment.setArguments(bundle);
                transaction.add(R.id.wt_fl_yuyue, appointmentFragment);
                break;
            default:
                break;
        }
        // commitAllowingStateLoss does not throw if the activity state has already been saved, but
        // the change can then be lost when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    private void hideFragments(FragmentTransaction transaction) {
        if (appointmentFragment != null) {
            transaction.hide(appointmentFragment);
        }
    }

    @Override
    protected void Process() {
        titlt_back.setOnClickListener(this);
        wat_cancel.setOnClickListener(this);
        wat_pay.setOnClickListener(this);
        cen_title.setText(R.string.ddyuyue);
        setBillData();
        setTabSelection(0);
    }

    //获取订单详情
    private void setBillData() {
        // With no stored session the request is not sent: the user is told the account logged in
        // on another device and the spinner is closed here, since no callback will run to close
        // it.
        String sessionId = sp.getString("sessionId", "");
        int userId = sp.getInt("userId", 0);
        RequestParams params = new RequestParams();
        if (TextUtils.isEmpty(sessionId)) {
            ToastUtils.showToast(this, "账号在另一设备上登录！");
            billLoading.dismiss();
        } else {
            params.addBodyParameter("sessionId", sessionId);
            params.addBodyParameter("userId", userId + "");
            params.addBodyParameter("id", orderId);
            http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/getOrdered.do?content=json", params, new
                    RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            PerMessageBean perMessageBean = gson.fromJson(responseInfo.result, PerMessageBean.class);
                            // Only code "200" updates the pay button. "404" means the order no
                            // longer exists, so its reason is shown and the screen closes; other
                            // codes just show the reason.
                            if ("200".equals(perMessageBean.getData().getCode())) {
                                // Pay status "0" shows the ddyzf label and makes the button
                                // unclickable, while "1" shows xxzf and enables it; any other
                                // value leaves the button as it was.
                                if ("0".equals(perMessageBean.getData().getResult().getPayStatus())){
                                    wat_pay.setText(R.string.ddyzf);
                                    wat_pay.setClickable(false);
                                }else if ("1".equals(perMessageBean.getData().getResult().getPayStatus())){
                                    wat_pay.setText(R.string.xxzf);
                                    wat_pay.setClickable(true);
                                }
                            } else if ("303".equals(perMessageBean.getData().getCode())){
                                new ShowExitDialog(WaitingActivity.this);
                            }else if ("404".equals(perMessageBean.getData().getCode())){//订单不存在
                                ToastUtils.showToast(WaitingActivity.this, perMessageBean.getData().getReason());
                                finish();
                            } else {
                                ToastUtils.showToast(WaitingActivity.this, perMessageBean.getData().getReason());
                            }
                            billLoading.dismiss();
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // A network failure only closes the spinner, so the pay button keeps
                            // its current state and no message appears.
                            billLoading.dismiss();
                        }
                    });
        }
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wat_pay:
                // An empty order id stops here with a toast; otherwise PayActivity is opened with
                // type "1" and the order id.
                if (TextUtils.isEmpty(orderId)) {
                    ToastUtils.showToast(this, "订单为空，无法支付！");
                } else {
                    Intent intent = new Intent(this, PayActivity.class);
                    intent.putExtra("type", "1");
                    intent.putExtra("orderId", orderId);
                    startActivity(intent);
                }
                break;
            case R.id.wat_cancel:
                showCancelDialog(orderId);
                break;
            case R.id.titlt_back:
                finish();
                break;
        }
    }

    /**
     * Public entry that opens the same cancel confirmation for a given order id, so code outside
     * this class can start a cancel.
     */
    public void setQxDan(String orderId) {
        showCancelDialog(orderId);
    }

    /**
     * 显示dialog
     */
    private void showCancelDialog(final String orderId) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is set, so the custom layout replaces the
        // one the dialog installs on show. The no-argument ColorDrawable is transparent, so only
        // the layout's own background is visible.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog2);
        TextView tv_title = (TextView) window.findViewById(R.id.dialog_title);
        tv_title.setText("提示");
        TextView tv_text = (TextView) window.findViewById(R.id.dialog_message);
        tv_text.setText("是否取消订单？");
        TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
        tvbt1.setText("确定");
        tvbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 点击确定按钮取消对话框
                dialog.dismiss();
                // A new spinner is made for each confirmation and stored in the field that the
                // callbacks of setCancelData dismiss.
                loading = new Loading(WaitingActivity.this, "正在取消，请稍后...");
                loading.show();
                setCancelData(orderId);
            }
        });
        TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
        tvbt2.setText("取消");
        tvbt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, for example after PayActivity, so the pay button
        // follows the latest pay status.
        billLoading.show();
        setBillData();
    }

    //确认取消订单
    private void setCancelData(String orderId) {
        // Unlike setBillData, this sends the request even when the session id is empty, and the
        // server's code decides the outcome.
        String sessionId = sp.getString("sessionId", "");
        int userId = sp.getInt("userId", 0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId + "");
        params.addBodyParameter("id", orderId);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/cancelOrdered.do?content=json", params, new
                RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UnfinishBean unfinishBean = gson.fromJson(responseInfo.result, UnfinishBean.class);
                        if ("200".equals(unfinishBean.getData().getCode())) {
                            // A successful cancel closes this screen; the spinner is still
                            // dismissed after the branches.
                            finish();
                        } else if ("303".equals(unfinishBean.getData().getCode())) {
                            new ShowExitDialog(WaitingActivity.this);
                        } else {
                            ToastUtils.showToast(WaitingActivity.this, unfinishBean.getData().getReason());
                        }
                        loading.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading.dismiss();
                    }
                });
    }
}
