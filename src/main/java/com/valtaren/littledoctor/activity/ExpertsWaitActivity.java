/*
 * Shows one appointment order, chosen by the "orderId" extra, and lets the user add a detailed
 * address, pay, cancel, open the doctor's profile or dial the doctor. Automatic pull-to-refresh
 * fetches the order with setBillData, whose reply is parsed into perMessageBean and painted by
 * setPerMess; the click handler then reads that bean. setBillData also stores sessionId and userId
 * in fields that setExactLocation reuses, so the address request relies on a refresh having run
 * first. Address and cancel requests share the loading field: onClick or the cancel dialog creates
 * and shows it, and each request callback dismisses it.
 */
package com.valtaren.littledoctor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.AddBean;
import com.valtaren.littledoctor.bean.PerMessageBean;
import com.valtaren.littledoctor.bean.UnfinishBean;
import com.valtaren.littledoctor.utils.DataUtils;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.CircleImageView;

/**
 * The layout and launch intent come from loadView and the views from initView; initView reads the
 * intent field, so loadView must run before it.
 */
public class ExpertsWaitActivity extends MyBaseActivity implements View.OnClickListener{
    private Intent intent;
    private String orderId;
    private LinearLayout titlt_back;
    private TextView cen_title;
    private TextView att_pay;
    private XRefreshView outView;
    private TextView att_tv01;
    private TextView yuji_time;
    private TextView shijian_time;
    private TextView dizhi_ardess;
    private TextView feiyong_fee;
    private TextView add_dizhi;
    private TextView queren_dizhi;
    private EditText et_dizhi;
    private Button exper_wat_pay;
    private Button wat_cancel;
    private TextView exper_item_name;
    private TextView exper_xiangju_dis;
    private TextView exper_jianjie_zhuanjia;
    private CircleImageView exper_item_icon;
    private RelativeLayout exper_zhuanjia;
    private ImageView exper_ap_phone;
    private String sessionId;
    private int userId;
    /**
     * Last parsed order reply; null until the first answer arrives and replaced on every later
     * refresh.
     */
    private PerMessageBean perMessageBean;
    /**
     * Progress dialog shared by the address and cancel requests; each new request replaces it, and
     * the callbacks dismiss whichever one is current.
     */
    private Loading loading;
    @Override
    protected void loadView() {
        setContentView(R.layout.activity_experts_wait);
        // Kept so initView can read the "orderId" extra.
        intent = getIntent();
    }

    @Override
    protected void initView() {
        // A missing extra leaves orderId null, and that value is then passed as the id to every
        // request.
        orderId = intent.getStringExtra("orderId");
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        att_pay = (TextView) findViewById(R.id.exper_att_pay);
        outView = (XRefreshView) findViewById(R.id.exper_custom_view);

        att_tv01 = (TextView) findViewById(R.id.exper_att_tv01);
        yuji_time = (TextView) findViewById(R.id.exper_yuji_time);
        shijian_time = (TextView) findViewById(R.id.exper_shijian_time);
        dizhi_ardess = (TextView) findViewById(R.id.exper_dizhi_ardess);
        feiyong_fee = (TextView) findViewById(R.id.exper_feiyong_fee);
        add_dizhi = (TextView) findViewById(R.id.exper_add_dizhi);
        queren_dizhi = (TextView) findViewById(R.id.exper_queren_dizhi);
        exper_item_name = (TextView) findViewById(R.id.exper_item_name);
        exper_xiangju_dis = (TextView) findViewById(R.id.exper_xiangju_dis);
        exper_jianjie_zhuanjia = (TextView) findViewById(R.id.exper_jianjie_zhuanjia);

        et_dizhi = (EditText) findViewById(R.id.exper_et_dizhi);

        exper_wat_pay = (Button) findViewById(R.id.exper_wat_pay);
        wat_cancel = (Button) findViewById(R.id.exper_wat_cancel);

        exper_item_icon = (CircleImageView) findViewById(R.id.exper_item_icon);

        exper_zhuanjia = (RelativeLayout) findViewById(R.id.exper_zhuanjia);
        exper_ap_phone = (ImageView) findViewById(R.id.exper_ap_phone);

        // Only pull-down refresh is used; auto refresh fires onRefresh when the view appears, and
        // that is what first loads the order.
        outView.setPullLoadEnable(false);
        outView.setAutoRefresh(true);
    }

    @Override
    protected void Process() {
        titlt_back.setOnClickListener(this);
        cen_title.setText(R.string.ddyuyue);
        add_dizhi.setOnClickListener(this);
        exper_wat_pay.setOnClickListener(this);
        wat_cancel.setOnClickListener(this);
        exper_zhuanjia.setOnClickListener(this);
        exper_ap_phone.setOnClickListener(this);
        // A refresh reloads the order; load more is disabled, so onLoadMore only ends the footer
        // state.
        outView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                setBillData(orderId);
            }

            @Override
            public void onLoadMore() {
                outView.stopLoadMore();
            }
        });

    }

    /**
     * Posts sessionId, userId and the order id, then branches on the reply's code string: "200"
     * paints the order, "303" opens ShowExitDialog, and any other code shows the server's reason.
     * The refresh spinner is stopped after every parsed reply and on network failure, and a
     * failure leaves the screen as it was.
     */
    private void setBillData(String orderId) {
        // Stored in fields, not locals, because setExactLocation sends these same values; unset
        // preferences give an empty session and user 0.
        sessionId = sp.getString("sessionId","");
        userId = sp.getInt("userId",0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("userId",userId+"");
        params.addBodyParameter("id",orderId);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/getOrdered.do?content=json", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Assigned before the code is checked, so a non-200 reply still replaces the bean,
                // possibly without a result; onClick's guard checks for that.
                perMessageBean = gson.fromJson(responseInfo.result, PerMessageBean.class);
                if ("200".equals(perMessageBean.getData().getCode())) {
                    setPerMess(perMessageBean);
                }else if ("303".equals(perMessageBean.getData().getCode())){
                    new ShowExitDialog(ExpertsWaitActivity.this);
                }else {
                    ToastUtils.showToast(ExpertsWaitActivity.this,perMessageBean.getData().getReason());
                }
                outView.stopRefresh();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                outView.stopRefresh();
            }
        });
    }

    /**
     * Paints the order. Once a detailed address exists, the input is hidden, the saved text is
     * shown in a fixed label and the add button is greyed, the same end state setExactLocation
     * reaches after saving.
     */
    private void setPerMess(PerMessageBean perMessageBean) {
        if (!TextUtils.isEmpty(perMessageBean.getData().getResult().getDetailedAdress())){
            et_dizhi.setVisibility(View.INVISIBLE);
            queren_dizhi.setVisibility(View.VISIBLE);
            queren_dizhi.setText(perMessageBean.getData().getResult().getDetailedAdress());
            add_dizhi.setClickable(false);
            add_dizhi.setTextColor(getResources().getColor(R.color.grey02));
        }
        // Status 0 to 3 each pick a label; any other value leaves the previous text.
        if (0 == perMessageBean.getData().getResult().getStatus()){
            att_tv01.setText(R.string.ddjd);
        }else if (1 == perMessageBean.getData().getResult().getStatus()){
            att_tv01.setText(R.string.yjd);
        }else if (2 == perMessageBean.getData().getResult().getStatus()){
            att_tv01.setText(R.string.dwc);
        }else if (3 == perMessageBean.getData().getResult().getStatus()){
            att_tv01.setText(R.string.ywc);
        }
        // Pay status is a string: "1" labels the button ddwzf and is the only value onClick lets
        // through to PayActivity, while "0" labels it ddyzf.
        if ("1".equals(perMessageBean.getData().getResult().getPayStatus())){
            exper_wat_pay.setText(R.string.ddwzf);
        }else if ("0".equals(perMessageBean.getData().getResult().getPayStatus())){
            exper_wat_pay.setText(R.string.ddyzf);
        }
        // The formatted appointment time goes to the label, while the profile screen later gets
        // the raw value as "timestamp".
        String time = DataUtils.getDateToStringTime(perMessageBean.getData().getResult().getAppointtime());
        yuji_time.setText(perMessageBean.getData().getResult().getRemainingTime());
        shijian_time.setText(time);
        dizhi_ardess.setText(perMessageBean.getData().getResult().getAddress());
        // Appending "" makes the argument a CharSequence, so setText never treats it as a string
        // resource id.
        feiyong_fee.setText(perMessageBean.getData().getResult().getFee()+"");
        // Only the first doctor in the list is shown, here and in onClick; an empty avatar skips
        // the image load and keeps the layout's default image.
        if (!TextUtils.isEmpty(perMessageBean.getData().getResult().getDoctorInfo().get(0).getAvatar())){
            bitmapUtils.display(exper_item_icon,perMessageBean.getData().getResult().getDoctorInfo().get(0).getAvatar());
        }
        exper_item_name.setText(perMessageBean.getData().getResult().getDoctorInfo().get(0).getUsername());
        exper_jianjie_zhuanjia.setText(perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrganization());
        exper_xiangju_dis.setText(perMessageBean.getData().getResult().getDoctorInfo().get(0).getDistance()+"km");
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reinstalls the listeners each time the screen returns; it does not itself reload the
        // order.
        Process();
    }
    @Override
    public void onClick(View v) {
        // Pay, the expert and the phone need the order, which a failed or refused answer leaves out.
        if ((v == exper_wat_pay || v == exper_zhuanjia || v == exper_ap_phone)
                && (perMessageBean == null || perMessageBean.getData().getResult() == null)) {
            return;
        }
        switch (v.getId()){
            case R.id.exper_add_dizhi:
                // Trimmed so input of only spaces counts as empty and is refused before any
                // loading dialog or request.
                String dizhi = et_dizhi.getText().toString().trim();
                if (TextUtils.isEmpty(dizhi)){
                    ToastUtils.showToast(ExpertsWaitActivity.this,"请输入正确的地址！");
                    return;
                }
                // The loading dialog is created here rather than in setExactLocation, whose
                // callbacks dismiss it.
                loading = new Loading(ExpertsWaitActivity.this,null);
                loading.show();
                setExactLocation(dizhi);
                break;
            case R.id.exper_wat_cancel:
                showCancelDialog(orderId);
                break;
            case R.id.exper_wat_pay:
                // Only pay status "1" opens PayActivity, with type "2"; any other value, including
                // an unknown one, shows the ddyzf message instead.
                if ("1".equals(perMessageBean.getData().getResult().getPayStatus())){
                    Intent intent = new Intent(ExpertsWaitActivity.this,PayActivity.class);
                    intent.putExtra("orderId",orderId);
                    intent.putExtra("type","2");
                    startActivity(intent);
                }else {
                    ToastUtils.showToast(ExpertsWaitActivity.this,R.string.ddyzf);
                }
                break;
            case R.id.titlt_back:
                finish();
                break;
            case R.id.exper_zhuanjia:
                // Hands the profile screen the order and the first doctor's fields as extras, with
                // numbers turned into strings by appending "".
                Intent intent = new Intent(this, DoctorProfileActivity.class);
                intent.putExtra("payStatus",perMessageBean.getData().getResult().getPayStatus());
                intent.putExtra("orderId",orderId);
                intent.putExtra("timestamp",perMessageBean.getData().getResult().getAppointtime());
                intent.putExtra("adress",perMessageBean.getData().getResult().getAddress());
                intent.putExtra("docid",perMessageBean.getData().getResult().getDoctorId());
                intent.putExtra("imageUrl",perMessageBean.getData().getResult().getDoctorInfo().get(0).getAvatar());
                intent.putExtra("name",perMessageBean.getData().getResult().getDoctorInfo().get(0).getUsername());
                intent.putExtra("leve",perMessageBean.getData().getResult().getDoctorInfo().get(0).getLevel());
                intent.putExtra("dis",perMessageBean.getData().getResult().getDoctorInfo().get(0).getDistance()+"");
                intent.putExtra("phone",perMessageBean.getData().getResult().getDoctorInfo().get(0).getTel());
                intent.putExtra("org",perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrganization());
                intent.putExtra("pro",perMessageBean.getData().getResult().getDoctorInfo().get(0).getProfile());
                intent.putExtra("order",perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrderCountMonth()+"");

                intent.putExtra("x",perMessageBean.getData().getResult().getX()+"");
                intent.putExtra("y",perMessageBean.getData().getResult().getY()+"");
                // Request code 55 is never checked on return; any RESULT_OK closes this screen in
                // onActivityResult.
                startActivityForResult(intent,55);
                break;
            case R.id.exper_ap_phone:
                // An empty number only shows a toast; otherwise ACTION_DIAL opens the dialer with
                // the number filled in but does not place the call.
                String phone = perMessageBean.getData().getResult().getDoctorInfo().get(0).getTel();
                if (TextUtils.isEmpty(phone)){
                    ToastUtils.showToast(ExpertsWaitActivity.this,"对不起，该专家还未开通手机专线！");
                    return;
                }
                Intent dialIntent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:"+phone);
                dialIntent.setData(data);
                startActivity(dialIntent);
                break;
        }
    }

    /**
     * Saves the typed text as detailedAddress for this order, reusing the sessionId and userId
     * left by the last setBillData. On "200" the screen is updated from the local text rather than
     * by reloading the order; every branch, and a network failure, dismisses loading.
     */
    private void setExactLocation(final String dizhi) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("userId",userId+"");
        params.addBodyParameter("id",orderId);
        params.addBodyParameter("detailedAddress",dizhi);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/updateDetailedAddress.do?content=json", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Parsed into AddBean, which follows the same code convention as the order reply:
                // "200", "303", or a reason to show.
                AddBean addBean = gson.fromJson(responseInfo.result, AddBean.class);
                if ("200".equals(addBean.getData().getCode())) {
                    ToastUtils.showToast(ExpertsWaitActivity.this,addBean.getData().getReason());
                    et_dizhi.setVisibility(View.INVISIBLE);
                    queren_dizhi.setVisibility(View.VISIBLE);
                    queren_dizhi.setText(dizhi);
                    add_dizhi.setClickable(false);
                    add_dizhi.setTextColor(getResources().getColor(R.color.grey02));
                    loading.dismiss();
                }else if ("303".equals(addBean.getData().getCode())){
                    new ShowExitDialog(ExpertsWaitActivity.this);
                    loading.dismiss();
                }else {
                    ToastUtils.showToast(ExpertsWaitActivity.this,addBean.getData().getReason());
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on resultCode alone, so any screen started for a result that returns RESULT_OK
        // finishes this one; other codes do nothing.
        switch (resultCode){
            case RESULT_OK:
                finish();
                break;

        }
    }

    /**
     * 提示是否取消订单dialog
     */
    private void showCancelDialog(final String orderId) {

        // Shown before its window content is replaced, because AlertDialog installs its own layout
        // when first shown and would overwrite an earlier setContentView.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        // A ColorDrawable with no color is transparent, so only the custom layout's own background
        // shows.
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog2);
        ((TextView) window.findViewById(R.id.dialog_title)).setText("提示");
        ((TextView) window.findViewById(R.id.dialog_message)).setText("是否取消订单？");

        TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
        tvbt1.setText("确定");
        tvbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The confirm button closes the prompt, then shows a loading dialog that
                // setCancelData's callbacks dismiss.
                loading = new Loading(ExpertsWaitActivity.this,"正在取消，请稍后...");
                loading.show();
                setCancelData(orderId);
            }
        });

        TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
        tvbt2.setText("取消");
        tvbt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reads session and user into locals rather than the fields, so cancelling does not depend on
     * a refresh having run. "200" closes the screen, "303" opens ShowExitDialog and any other code
     * shows the reason; loading is dismissed on every path, failure included.
     */
    private void setCancelData(String orderId) {
        String sessionId = sp.getString("sessionId", "");
        int userId = sp.getInt("userId", 0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("userId",userId+"");
        params.addBodyParameter("id",orderId);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/cancelOrdered.do?content=json", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                UnfinishBean unfinishBean = gson.fromJson(responseInfo.result, UnfinishBean.class);
                if ("200".equals(unfinishBean.getData().getCode())) {
                    finish();
                }else if ("303".equals(unfinishBean.getData().getCode())){
                    new ShowExitDialog(ExpertsWaitActivity.this);
                }else {
                    ToastUtils.showToast(ExpertsWaitActivity.this,unfinishBean.getData().getReason());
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
