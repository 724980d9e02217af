/*
 * Lists nearby experts and lets the user book one. Pull-to-refresh and load-more both call
 * loadExperts, which posts the session and stored coordinates and hands a 200 reply to
 * showExperts. showExperts rebuilds the adapter from the whole reply and ends whichever pull
 * gesture loadMode records. The adapter receives the handler; a message with what 111 and a list
 * position makes setYyData post an order for that expert and, on success, open PayActivity.
 * Booking and item clicks both index into the latest expertBean, and item clicks forward the last
 * orderId.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.adapter.ExpertAdapter;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.ExpertBean;
import com.valtaren.littledoctor.bean.OrderBean;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.ListView;

/**
 * @des 选择专家
 **/
public class SeleExpertActivity extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout titlt_back;
    private TextView cen_title;
    private ListView list_expert;
    private TextView expert_wu;
    private XRefreshView xr_fresh;
    /**
     * Set to "1" during a refresh and "2" during load-more, it picks which XRefreshView indicator
     * the callbacks stop. While it is null, neither indicator is stopped.
     */
    private String loadMode;
    private Loading loading;
    /**
     * start is never changed in this class, so every request begins at row 0. lenth is the window
     * size, and it is lenth that grows.
     */
    private int start = 0;
    private int lenth = 10;
    private long timestamp;
    private String adress;
    private ExpertBean expertBean;
    private ExpertAdapter adapter;
    /**
     * Set in loadView and cleared in onDestroy, so other code can reach the live instance, or
     * finds null once the activity is destroyed.
     */
    public static SeleExpertActivity instance = null;

    @Override
    protected void loadView() {
        instance = this;
        setContentView(R.layout.activity_expert);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        timestamp = intent.getLongExtra("timestamp", 0);
        adress = intent.getStringExtra("adress");

        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        list_expert = (ListView) findViewById(R.id.list_expert);
        expert_wu = (TextView) findViewById(R.id.expert_wu);
        xr_fresh = (XRefreshView) findViewById(R.id.xr_fresh);
        xr_fresh.setPullLoadEnable(true);
        xr_fresh.setAutoRefresh(true);
    }


    @Override
    protected void Process() {
        titlt_back.setOnClickListener(this);
        cen_title.setText(R.string.xzzj);
        //刷新数据
        xr_fresh.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh resets the window to 10 rows.
                loadMode = "1";
                lenth = 10;
                loadExperts(start, lenth);
            }

            @Override
            public void onLoadMore() {
                loadMode = "2";
                // Load-more asks for a larger window from row 0 rather than the next page. After a
                // refresh, the first load-more requests 20 rows and the next one 30, and
                // showExperts replaces the whole list with the reply.
                lenth = lenth + 10;
                loadExperts(start, lenth);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 111://预约
                    // msg.obj carries a boxed Integer position, which is unboxed here. Messages
                    // with any other what value are ignored.
                    int position = (int) msg.obj;
                    setYyData(position);
                    break;
            }
        }
    };
    /**
     * Holds the id of the last order created by setYyData. It stays empty until an order succeeds,
     * and item clicks forward it.
     */
    private String orderId = "";

    private void setYyData(int position) {

        // lat is sent as y and lng as x, the same mapping loadExperts uses. Missing values are
        // sent as empty strings, and a missing userId as "0".
        String sessionId = sp.getString("sessionId", "");
        int userid = sp.getInt("userId", 0);
        String y = sp.getString("lat", "");
        String x = sp.getString("lng", "");

        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userid + "");
        params.addBodyParameter("address", adress);
        // position indexes the list of the most recent expertBean, the reply the current adapter
        // was built from.
        params.addBodyParameter("doctorId", expertBean.getData().getResult().getList().get(position).getId() + "");
        params.addBodyParameter("appointtime", timestamp + "");
        params.addBodyParameter("type", "1");
        params.addBodyParameter("x", x);
        params.addBodyParameter("y", y);

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/addOrdered.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final OrderBean orderBean = gson.fromJson(responseInfo.result, OrderBean.class);
                // Code 200 stores the result as a string order id and opens PayActivity with type
                // "2". Code 303 shows ShowExitDialog, and any other code shows the server's reason
                // in a toast.
                if ("200".equals(orderBean.getData().getCode())) {
                    orderId = orderBean.getData().getResult() + "";
                    Intent intent = new Intent(SeleExpertActivity.this, PayActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                } else if ("303".equals(orderBean.getData().getCode())) {
                    new ShowExitDialog(SeleExpertActivity.this);
                } else {
                    ToastUtils.showToast(SeleExpertActivity.this, orderBean.getData().getReason());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                ToastUtils.showToast(SeleExpertActivity.this, "网络不好哦~");
            }
        });
    }

    /**
     * The parameters shadow the fields of the same names, so callers pass the current start and
     * lenth explicitly.
     */
    private void loadExperts(int start, int lenth) {

        String sessionId = sp.getString("sessionId", "");
        String lng = sp.getString("lng", "");
        String lat = sp.getString("lat", "");

        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("x", lng);
        params.addBodyParameter("y", lat);
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("length", lenth + "");

        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/getNearExpert.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The field is overwritten before the code is checked, so later booking and item
                // clicks read from this reply.
                expertBean = gson.fromJson(responseInfo.result, ExpertBean.class);
                if ("200".equals(expertBean.getData().getCode())) {
                    showExperts(expertBean);
                } else if ("303".equals(expertBean.getData().getCode())) {
                    // For 303 and for other codes, the indicator is stopped here, because
                    // showExperts, which normally stops it, is not reached.
                    new ShowExitDialog(SeleExpertActivity.this);
                    if ("1".equals(loadMode)) {
                        xr_fresh.stopRefresh();
                    } else if ("2".equals(loadMode)) {
                        xr_fresh.stopLoadMore();
                    }
                } else {
                    ToastUtils.showToast(SeleExpertActivity.this, expertBean.getData().getReason());
                    if ("1".equals(loadMode)) {
                        xr_fresh.stopRefresh();
                    } else if ("2".equals(loadMode)) {
                        xr_fresh.stopLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                // A network failure only ends the pull gesture; the list keeps what it showed
                // before.
                if ("1".equals(loadMode)) {
                    xr_fresh.stopRefresh();
                } else if ("2".equals(loadMode)) {
                    xr_fresh.stopLoadMore();
                }
            }
        });
    }

    private void showExperts(final ExpertBean expertBean) {

        // A new adapter is built from the full reply on every success, so refresh and load-more
        // both replace the list rather than append to it.
        adapter = new ExpertAdapter(this, expertBean, adress, timestamp, handler);
        list_expert.setAdapter(adapter);
        if ("1".equals(loadMode)) {
            xr_fresh.stopRefresh();
        } else if ("2".equals(loadMode)) {
            xr_fresh.stopLoadMore();
        }
        // An empty list hides the ListView and shows expert_wu in its place.
        if (expertBean.getData().getResult().getList().size() > 0) {
            list_expert.setVisibility(View.VISIBLE);
            expert_wu.setVisibility(View.GONE);
        } else {
            list_expert.setVisibility(View.GONE);
            expert_wu.setVisibility(View.VISIBLE);
        }

        //设置子item
        list_expert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // If no order has been booked yet, orderId becomes "-100" and keeps that value in
                // the field for later clicks.
                if (TextUtils.isEmpty(orderId))
                    orderId = "-100";
                Intent intent = new Intent(SeleExpertActivity.this, DoctorProfileActivity.class);
                intent.putExtra("payStatus", "1");
                intent.putExtra("orderId", orderId);
                intent.putExtra("timestamp", timestamp + "");
                intent.putExtra("adress", adress);
                // Each extra is read from the clicked row of this reply. Numeric values are sent
                // as strings.
                intent.putExtra("docid", expertBean.getData().getResult().getList().get(position).getId() + "");
                intent.putExtra("imageUrl", expertBean.getData().getResult().getList().get(position).getAvatar());
                intent.putExtra("name", expertBean.getData().getResult().getList().get(position).getUsername());
                intent.putExtra("leve", expertBean.getData().getResult().getList().get(position).getLevel());
                intent.putExtra("dis", expertBean.getData().getResult().getList().get(position).getDistance() + "");
                intent.putExtra("phone", expertBean.getData().getResult().getList().get(position).getTel());
                intent.putExtra("org", expertBean.getData().getResult().getList().get(position).getOrganization());
                intent.putExtra("pro", expertBean.getData().getResult().getList().get(position).getProfile());
                intent.putExtra("order", expertBean.getData().getResult().getList().get(position).getOrderCountMonth() + "");
                intent.putExtra("x", expertBean.getData().getResult().getList().get(position).getX() + "");
                intent.putExtra("y", expertBean.getData().getResult().getList().get(position).getY() + "");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlt_back:
                finish();
                break;
            default:
                break;
        }
    }
}
