/*
 * Shows one order, looked up by the orderId argument, and below it a list that depends on the
 * order's status: either rows fetched by the order's coordinates or the order's own doctorInfo
 * rows. A pull-down on outView calls setBillData, which posts the session and order id; on code
 * 200 it hands the parsed PerMessageBean to setPerMess, which fills the time, address and fee
 * views and picks the list. For status 0, setPerMess calls getListData and setDocMess binds that
 * reply; each pull-up raises length and repeats getListData. sessionId, userId, x, y and
 * refreshMode are shared fields set by these callbacks and read by later requests, so the order
 * must load before an address update or a list request. Row taps start other screens for request
 * code 66, and onActivityResult passes a returned order id to the host activity.
 */
package com.valtaren.littledoctor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.activity.DoctorProfileActivity;
import com.valtaren.littledoctor.activity.MedicalWaitActivity;
import com.valtaren.littledoctor.activity.ReservationExperts01Activity;
import com.valtaren.littledoctor.activity.ReservationExpertsActivity;
import com.valtaren.littledoctor.activity.WaitingActivity;
import com.valtaren.littledoctor.adapter.AppointmentAdapter;
import com.valtaren.littledoctor.adapter.AppointmentAdapter1;
import com.valtaren.littledoctor.adapter.AppointmentAdapter2;
import com.valtaren.littledoctor.base.MyBaseFragment;
import com.valtaren.littledoctor.bean.AddBean;
import com.valtaren.littledoctor.bean.DoctorBean;
import com.valtaren.littledoctor.bean.PerMessageBean;
import com.valtaren.littledoctor.utils.DataUtils;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.ListView;

/**
 * Uses context, http, gson and sp from MyBaseFragment without declaring them. loadView stores the
 * arguments bundle that initView reads, so initView depends on loadView having run first.
 */
public class AppointmentFragment extends MyBaseFragment implements View.OnClickListener {
    private View view;
    /**
     * Order id from the arguments. It is sent as id by setBillData and setExactLocation and put
     * into the extras of every screen started here.
     */
    private String orderId;
    private ListView apptt_list;
    /**
     * Read from sp on each setBillData call and reused by setExactLocation and getListData. It
     * stays null until the first pull-down has run.
     */
    private String sessionId;
    private int userId;
    /**
     * Offset of the list request. Nothing here changes it, so every list request starts at row 0.
     */
    private int start=0;
    /**
     * Number of rows asked for. A pull-up adds 10 and setPerMess sets it back to 10, so two
     * pull-ups after a reload send start 0, length 30.
     */
    private int length=10;
    /**
     * Set to 1 after a pull-down and 2 after a pull-up, and null before either. The reply handlers
     * read it to choose between stopRefresh and stopLoadMore when a reply arrives.
     */
    private String refreshMode;
    private TextView att_pay;
    private XRefreshView outView;
    private TextView att_tv01;
    private Bundle bundle;
    /**
     * Argument type. The values 1, 3 and 5 choose the att_jiedanms text, the title sent for the
     * list and the host activity cast in onActivityResult; other values skip all of those
     * branches.
     */
    private String type;
    private TextView yuji_time;
    private TextView shijian_time;
    private TextView dizhi_ardess;
    private TextView feiyong_fee;
    /**
     * Coordinates copied from the last order reply in setPerMess and posted by getListData. They
     * are 0.0 until an order has loaded.
     */
    private double x;
    private double y;
    private TextView add_dizhi;
    private EditText et_dizhi;
    private TextView queren_dizhi;
    /**
     * Created anew for each address submit and dismissed by every branch of that request's
     * callback.
     */
    private Loading loading;
    private LinearLayout att_ll01;
    private String ddid;
    private TextView att_jiedanms;

    @Override
    protected View loadView(LayoutInflater inflater) {
        // Kept in a field because initView reads orderId and type from it; null arguments would
        // make initView throw.
        bundle= getArguments();
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against a container.
        view = inflater.inflate( R.layout.fragment_appointment,null);
        return view;
    }

    @Override
    protected void initView(View view) {
        orderId = bundle.getString("orderId");
        type = bundle.getString("type");
        apptt_list = view.findViewById(R.id.apptt_list);
        att_pay = view.findViewById(R.id.att_pay);
        outView = view.findViewById(R.id.custom_view);
        att_tv01 = view.findViewById(R.id.att_tv01);
        yuji_time = view.findViewById(R.id.yuji_time);
        shijian_time = view.findViewById(R.id.shijian_time);
        dizhi_ardess = view.findViewById(R.id.dizhi_ardess);
        feiyong_fee = view.findViewById(R.id.feiyong_fee);
        add_dizhi = view.findViewById(R.id.add_dizhi);
        queren_dizhi = view.findViewById(R.id.queren_dizhi);
        att_jiedanms = view.findViewById(R.id.att_jiedanms);
        et_dizhi = view.findViewById(R.id.et_dizhi);
        att_ll01 = view.findViewById(R.id.att_ll01);
        // Pull-up stays enabled only until the first order reply arrives; setPerMess then sets it
        // from the order status.
        outView.setPullLoadEnable(true);
        // Nothing here loads the order directly; the first load arrives through the onRefresh
        // callback registered in process.
        outView.setAutoRefresh(true);
    }

    @Override
    protected void process() {
        att_pay.setOnClickListener(this);
        add_dizhi.setOnClickListener(this);
        // Both callbacks set refreshMode before sending, and the reply handlers read it later to
        // stop the matching gesture.
        outView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore() {
                refreshMode="2";
                // The page grows instead of start moving, so the whole list from row 0 is fetched
                // again and setDocMess replaces the adapter with it.
                length+=10;
                getListData(start,length);
            }
            @Override
            public void onRefresh() {
                // A pull-down reloads the whole order, which may in turn reload the list, and
                // resets length to 10 through setPerMess.
                refreshMode="1";
                setBillData(orderId);
            }
        });
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_dizhi://添加详情地址
                // The input is trimmed, so blank or whitespace-only text only shows a toast and
                // sends nothing.
                String dizhi = et_dizhi.getText().toString().trim();
                if (TextUtils.isEmpty(dizhi)) {
                    ToastUtils.showToast(context,"请输入正确的地址！");
                } else {
                    // Kept in a field so the asynchronous callback can dismiss it.
                    loading = new Loading(context, null);
                    loading.show();
                    setExactLocation(dizhi);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the typed detailed address for this order, using the sessionId and userId stored by
     * the last setBillData. On code 200 the edit field is swapped for queren_dizhi showing the
     * text, and add_dizhi is disabled and greyed. This is the same state setPerMess sets when the
     * order already has an address. Code 303 opens ShowExitDialog and any other code shows the
     * reason as a toast.
     */
    private void setExactLocation(final String dizhi) {
        RequestParams params=new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("userId",userId+"");
        params.addBodyParameter("id",orderId);
        params.addBodyParameter("detailedAddress",dizhi);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/updateDetailedAddress.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AddBean addBean = gson.fromJson(responseInfo.result, AddBean.class);
                if ("200".equals(addBean.getData().getCode())) {
                    ToastUtils.showToast(context,addBean.getData().getReason());
                    // INVISIBLE keeps the field's space in the layout while queren_dizhi is shown
                    // in its place.
                    et_dizhi.setVisibility(View.INVISIBLE);
                    queren_dizhi.setVisibility(View.VISIBLE);
                    queren_dizhi.setText(dizhi);
                    // Once the address is saved the button no longer responds, so the same address
                    // cannot be sent a second time from this screen.
                    add_dizhi.setClickable(false);
                    add_dizhi.setTextColor(getResources().getColor(R.color.grey02));
                    loading.dismiss();
                } else if ("303".equals(addBean.getData().getCode())) {
                    new ShowExitDialog(context);
                    loading.dismiss();
                } else {
                    ToastUtils.showToast(context, addBean.getData().getReason());
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // On a network failure only the dialog closes; the address views stay editable so
                // the user can try again.
                loading.dismiss();
            }
        });
    }

    /**
     * Loads the order. The session values are read again from sp on each call, so later requests
     * use the current ones. With an empty sessionId only a toast is shown and no request is sent.
     */
    private void setBillData(String orderId) {
        sessionId = sp.getString("sessionId", "");
        userId = sp.getInt("userId", 0);
        RequestParams params=new RequestParams();
        if (TextUtils.isEmpty(sessionId)) {
            ToastUtils.showToast(context,"账号在另一设备上登录！");
        }else{
            params.addBodyParameter("sessionId",sessionId);
            params.addBodyParameter("userId",userId+"");
            params.addBodyParameter("id",orderId);
            http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getOrdered.do?content=json", params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(final ResponseInfo<String> responseInfo) {
                    final PerMessageBean perMessageBean = gson.fromJson(responseInfo.result, PerMessageBean.class);
                    // Only code 200 continues to setPerMess, which stops the gesture itself; other
                    // codes and failures stop the refresh here.
                    if ("200".equals(perMessageBean.getData().getCode())) {
                        setPerMess(perMessageBean,responseInfo.result);
                    } else if ("303".equals(perMessageBean.getData().getCode())) {
                        new ShowExitDialog(context);
                        outView.stopRefresh();
                    } else {
                        ToastUtils.showToast(context, perMessageBean.getData().getReason());
                        outView.stopRefresh();
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    outView.stopRefresh();
                }
            });
         }
    }

    /**
     * Fills the order views from the parsed reply, then branches on status. Status 0 requests the
     * list by coordinates; statuses 1, 2 and 3 bind the order's own doctorInfo rows. result is the
     * raw JSON, passed unchanged to ReservationExperts01Activity together with the tapped
     * position.
     */
    private void setPerMess(final PerMessageBean perMessageBean,final String result) {
        // An address already saved on the order locks the address input the same way a successful
        // setExactLocation does.
        if (!TextUtils.isEmpty(perMessageBean.getData().getResult().getDetailedAdress())) {
            et_dizhi.setVisibility(View.INVISIBLE);
            queren_dizhi.setVisibility(View.VISIBLE);
            queren_dizhi.setText(perMessageBean.getData().getResult().getDetailedAdress());
            add_dizhi.setClickable(false);
            add_dizhi.setTextColor(getResources().getColor(R.color.grey02));
        }
        // appointtime is turned into display text by DataUtils; the raw value goes to
        // DoctorProfileActivity as timestamp.
        String time=DataUtils.getDateToStringTime(perMessageBean.getData().getResult().getAppointtime());
        yuji_time.setText(perMessageBean.getData().getResult().getRemainingTime());
        shijian_time.setText(time);
        dizhi_ardess.setText(perMessageBean.getData().getResult().getAddress());
        feiyong_fee.setText(perMessageBean.getData().getResult().getFee()+"");
        // Reset so that a pull-down after several pull-ups starts again with one page of 10 rows.
        length = 10;
        // Stored before the status branch because getListData reads these fields when it is called
        // for status 0.
        x = perMessageBean.getData().getResult().getX();
        y = perMessageBean.getData().getResult().getY();
        // Only a waiting order lists the doctors near, a page more on each pull up.
        outView.setPullLoadEnable(0 == perMessageBean.getData().getResult().getStatus());
        // In this branch the list, and stopping the refresh gesture, are left to getListData and
        // then setDocMess.
        if (0 == perMessageBean.getData().getResult().getStatus()) {
            att_tv01.setText(R.string.ddjd);
            att_ll01.setVisibility(View.VISIBLE);
            // A type other than 1, 3 or 5 leaves att_jiedanms with whatever text it already had.
            if ("1".equals(type)) {
                att_jiedanms.setText(R.string.dqshijian);
            } else if ("3".equals(type) || "5".equals(type)) {
                att_jiedanms.setText(R.string.dqshijianhs);
            }
            getListData(start, length);
        } else if (1 == perMessageBean.getData().getResult().getStatus()) {
            att_tv01.setText(R.string.yjd);
            if ("1".equals(type)) {
                att_jiedanms.setText(R.string.yijiedanys);
            } else if ("3".equals(type) || "5".equals(type)) {
                att_jiedanms.setText(R.string.yijiedanyshs);
            }
            att_ll01.setVisibility(View.VISIBLE);
            // The first doctor's expert flag chooses the adapter for all rows, so doctorInfo needs
            // at least one entry; get(0) on an empty list throws IndexOutOfBoundsException.
            String expert = perMessageBean.getData().getResult().getDoctorInfo().get(0).getExpert();
            // An expert flag of 0, or any value other than 1, leads to AppointmentAdapter1 and
            // ReservationExperts01Activity. Only 1 uses AppointmentAdapter2 and
            // DoctorProfileActivity.
            if ("0".equals(expert)) {
                AppointmentAdapter1 adapter = new AppointmentAdapter1(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, ReservationExperts01Activity.class);
                        intent.putExtra("result",result);
                        intent.putExtra("pos",position);
                        intent.putExtra("ddid",orderId);
                        // Every tap in this file uses request code 66, but onActivityResult looks
                        // only at the result code.
                        startActivityForResult(intent,66);
                    }
                });
            } else if ("1".equals(expert)) {
                AppointmentAdapter2 adapter2 = new AppointmentAdapter2(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter2);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, DoctorProfileActivity.class);
                        // Most of these extras come from doctor 0, whatever row was tapped. Only
                        // leve is read at position, and docid comes from the order itself.
                        intent.putExtra("payStatus", perMessageBean.getData().getResult().getPayStatus());
                        intent.putExtra("timestamp", perMessageBean.getData().getResult().getAppointtime());
                        intent.putExtra("adress", perMessageBean.getData().getResult().getAddress());
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("docid", perMessageBean.getData().getResult().getDoctorId());
                        intent.putExtra("imageUrl", perMessageBean.getData().getResult().getDoctorInfo().get(0).getAvatar());
                        intent.putExtra("name", perMessageBean.getData().getResult().getDoctorInfo().get(0).getUsername());
                        intent.putExtra("leve", perMessageBean.getData().getResult().getDoctorInfo().get(position).getLevel());
                        intent.putExtra("dis", perMessageBean.getData().getResult().getDoctorInfo().get(0).getDistance()+ "");
                        intent.putExtra("phone", perMessageBean.getData().getResult().getDoctorInfo().get(0).getTel());
                        intent.putExtra("org", perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrganization());
                        intent.putExtra("pro", perMessageBean.getData().getResult().getDoctorInfo().get(0).getProfile());
                        intent.putExtra("order", perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrderCountMonth() + "");
                        // The coordinates are sent as strings built by concatenation with an empty
                        // string.
                        intent.putExtra("x",perMessageBean.getData().getResult().getX()+"");
                        intent.putExtra("y",perMessageBean.getData().getResult().getY()+"");
                        startActivityForResult(intent,66);
                    }
                });
            } else {
                AppointmentAdapter1 adapter = new AppointmentAdapter1(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, ReservationExperts01Activity.class);
                        intent.putExtra("result",result);
                        intent.putExtra("pos",position);
                        intent.putExtra("ddid",orderId);
                        startActivityForResult(intent,66);
                    }
                });
            }
            // Ends whichever gesture started this load. If refreshMode is still null, neither
            // gesture is stopped.
            if ("1".equals(refreshMode)) {
                outView.stopRefresh();
            } else if ("2".equals(refreshMode)) {
                outView.stopLoadMore();
            }
        } else if (2 == perMessageBean.getData().getResult().getStatus()) {
            att_tv01.setText(R.string.dwc);
            att_ll01.setVisibility(View.GONE);
            if ("1".equals(type)) {
                att_jiedanms.setText(R.string.yijiedanys);
            } else if ("3".equals(type) || "5".equals(type)) {
                att_jiedanms.setText(R.string.yijiedanyshs);
            }
            String expert = perMessageBean.getData().getResult().getDoctorInfo().get(0).getExpert();
            if ("0".equals(expert)) {
                AppointmentAdapter1 adapter = new AppointmentAdapter1(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, ReservationExperts01Activity.class);
                        intent.putExtra("result",result);
                        intent.putExtra("pos",position);
                        intent.putExtra("ddid",orderId);
                        startActivityForResult(intent,66);
                    }
                });
            } else if ("1".equals(expert)) {
                AppointmentAdapter2 adapter2 = new AppointmentAdapter2(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter2);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, DoctorProfileActivity.class);
                        intent.putExtra("payStatus", perMessageBean.getData().getResult().getPayStatus());
                        intent.putExtra("timestamp", perMessageBean.getData().getResult().getAppointtime());
                        intent.putExtra("adress", perMessageBean.getData().getResult().getAddress());
                        intent.putExtra("docid", perMessageBean.getData().getResult().getDoctorId());
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("imageUrl", perMessageBean.getData().getResult().getDoctorInfo().get(0).getAvatar());
                        intent.putExtra("name", perMessageBean.getData().getResult().getDoctorInfo().get(0).getUsername());
                        intent.putExtra("leve", perMessageBean.getData().getResult().getDoctorInfo().get(position).getLevel());
                        intent.putExtra("dis", perMessageBean.getData().getResult().getDoctorInfo().get(0).getDistance()+ "");
                        intent.putExtra("phone", perMessageBean.getData().getResult().getDoctorInfo().get(0).getTel());
                        intent.putExtra("org", perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrganization());
                        intent.putExtra("pro", perMessageBean.getData().getResult().getDoctorInfo().get(0).getProfile());
                        intent.putExtra("order", perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrderCountMonth() + "");
                        intent.putExtra("x",perMessageBean.getData().getResult().getX()+"");
                        intent.putExtra("y",perMessageBean.getData().getResult().getY()+"");
                        startActivityForResult(intent,66);
                    }
                });
            } else {
                AppointmentAdapter1 adapter = new AppointmentAdapter1(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, ReservationExperts01Activity.class);
                        intent.putExtra("result",result);
                        intent.putExtra("pos",position);
                        intent.putExtra("ddid",orderId);
                        startActivityForResult(intent,66);
                    }
                });
            }
            if ("1".equals(refreshMode)) {
                outView.stopRefresh();
            } else if ("2".equals(refreshMode)) {
                outView.stopLoadMore();
            }
        } else if (3 == perMessageBean.getData().getResult().getStatus()) {
            att_tv01.setText(R.string.ywc);
            att_ll01.setVisibility(View.GONE);
            if ("1".equals(type)) {
                att_jiedanms.setText(R.string.yijiedanys);
            } else if ("3".equals(type) || "5".equals(type)) {
                att_jiedanms.setText(R.string.yijiedanyshs);
            }
            String expert = perMessageBean.getData().getResult().getDoctorInfo().get(0).getExpert();
            if ("0".equals(expert)) {
                AppointmentAdapter1 adapter = new AppointmentAdapter1(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, ReservationExperts01Activity.class);
                        intent.putExtra("result",result);
                        intent.putExtra("pos",position);
                        intent.putExtra("ddid",orderId);
                        startActivityForResult(intent,66);
                    }
                });
            } else if ("1".equals(expert)) {
                AppointmentAdapter2 adapter2 = new AppointmentAdapter2(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter2);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, DoctorProfileActivity.class);
                        intent.putExtra("payStatus", perMessageBean.getData().getResult().getPayStatus());
                        intent.putExtra("timestamp", perMessageBean.getData().getResult().getAppointtime());
                        intent.putExtra("adress", perMessageBean.getData().getResult().getAddress());
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("docid", perMessageBean.getData().getResult().getDoctorId());
                        intent.putExtra("imageUrl", perMessageBean.getData().getResult().getDoctorInfo().get(0).getAvatar());
                        intent.putExtra("name", perMessageBean.getData().getResult().getDoctorInfo().get(0).getUsername());
                        intent.putExtra("leve", perMessageBean.getData().getResult().getDoctorInfo().get(position).getLevel());
                        intent.putExtra("dis", perMessageBean.getData().getResult().getDoctorInfo().get(0).getDistance()+ "");
                        intent.putExtra("phone", perMessageBean.getData().getResult().getDoctorInfo().get(0).getTel());
                        intent.putExtra("org", perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrganization());
                        intent.putExtra("pro", perMessageBean.getData().getResult().getDoctorInfo().get(0).getProfile());
                        intent.putExtra("order", perMessageBean.getData().getResult().getDoctorInfo().get(0).getOrderCountMonth() + "");
                        intent.putExtra("x",perMessageBean.getData().getResult().getX()+"");
                        intent.putExtra("y",perMessageBean.getData().getResult().getY()+"");
                        startActivityForResult(intent,66);
                    }
                });
            } else {
                AppointmentAdapter1 adapter = new AppointmentAdapter1(context, perMessageBean.getData().getResult().getDoctorInfo());
                apptt_list.setAdapter(adapter);
                apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        Intent intent=new Intent(context, ReservationExperts01Activity.class);
                        intent.putExtra("result",result);
                        intent.putExtra("pos",position);
                        intent.putExtra("ddid",orderId);
                        startActivityForResult(intent,66);
                    }
                });
            }
            if ("1".equals(refreshMode)) {
                outView.stopRefresh();
            } else if ("2".equals(refreshMode)) {
                outView.stopLoadMore();
            }
        }
    }

    /**
     * Any screen returning RESULT_OK triggers this, whatever the request code. The local orderId,
     * read from the orderid key, shadows the field and is what the host activity receives.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                // On RESULT_OK, data and its extras must be present, or this line throws
                // NullPointerException.
                String orderId=data.getExtras().getString("orderid");
                // The cast requires the host to be WaitingActivity for type 1 and
                // MedicalWaitActivity for types 3 and 5; any other host throws ClassCastException.
                // Other types do nothing.
                if ("1".equals(type)) {
                    ((WaitingActivity)getActivity()).setQxDan(orderId);
                } else if ("3".equals(type) || "5".equals(type)) {
                    ((MedicalWaitActivity)getActivity()).setQxDan(orderId);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the session, the stored coordinates and the row window. The parameters shadow the
     * fields of the same names, and every caller here passes those fields.
     */
    private void getListData(int start,int length) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", "" + userId);
        params.addBodyParameter("x", x + "");
        params.addBodyParameter("y", y + "");
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("length", length + "");
        // The title string sent depends on type; for a type other than 1, 3 or 5 no title
        // parameter is sent at all.
        if ("1".equals(type)) {
            params.addBodyParameter("title", "医生");
        } else if ("3".equals(type)) {
            params.addBodyParameter("title", "护士");
        } else if ("5".equals(type)) {
            params.addBodyParameter("title", "护工");
        }
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getNearDoctor.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final DoctorBean docBean = gson.fromJson(responseInfo.result, DoctorBean.class);
                // On code 200 the raw JSON goes along to setDocMess, so list taps can pass it to
                // the next screen.
                if ("200".equals(docBean.getData().getCode())) {
                    setDocMess(docBean,responseInfo.result);
                } else if ("303".equals(docBean.getData().getCode())) {
                    new ShowExitDialog(context);
                } else {
                    ToastUtils.showToast(context, docBean.getData().getReason());
                    if ("1".equals(refreshMode)) {
                        outView.stopRefresh();
                    } else if ("2".equals(refreshMode)) {
                        outView.stopLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure keeps the list already shown and only ends the running
                // gesture.
                if ("1".equals(refreshMode)) {
                    outView.stopRefresh();
                } else if ("2".equals(refreshMode)) {
                    outView.stopLoadMore();
                }
            }
        });
    }

    /**
     * Replaces the adapter with the full reply list each time, so a pull-up from 10 to 20 rows
     * rebuilds all 20 rows instead of appending 10. Taps open ReservationExpertsActivity with the
     * raw reply and the row position, so that screen indexes the same list the adapter shows.
     */
    private void setDocMess(DoctorBean docBean,final String result) {
        AppointmentAdapter adapter = new AppointmentAdapter(context, docBean.getData().getResult().getList());
        apptt_list.setAdapter(adapter);
        apptt_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(context, ReservationExpertsActivity.class);
                intent.putExtra("result",result);
                intent.putExtra("pos",position);
                intent.putExtra("ddid",orderId);
                startActivityForResult(intent,66);
            }
        });
        // Every code-200 list reply ends its gesture here; status 0 in setPerMess relies on this,
        // since it does not stop the gesture itself.
        if ("1".equals(refreshMode)) {
            outView.stopRefresh();
        } else if ("2".equals(refreshMode)) {
            outView.stopLoadMore();
        }
    }

}
