/*
 * Shows the signed-in user's diagnosis orders in a paged list with pull-down refresh and pull-up
 * loading, and opens a prescription screen for a tapped order. Every load path (onResume,
 * pull-down, pull-up) first sets loadingMore and pageNo and then calls getList. The reply to
 * getList's POST either replaces the accumulated result list or appends to it, as loadingMore
 * decides. setListAdapter then shows either the empty-state text or the list, and reuses the
 * existing adapter for appended pages. The listeners and the reply callbacks share loadingMore and
 * pageNo, so a reply is handled by the flag's value when it arrives, not when the request was
 * sent.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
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
import com.valtaren.littledoctor.adapter.DiagnosisAdapter;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.DiaBean;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 诊断咨询
 */

public class DiagnosisActivity extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout titlt_back;
    private TextView cen_title;
    private ListView list_diagnosis;
    private XRefreshView diagnosis_fresh;
    /**
     * Each refresh path sets this to 1, each load-more raises it by one, and a failed load-more
     * lowers it by one, so the next pull-up asks for that same page again.
     */
    private int pageNo = 1; // 当前页面，从1开始
    private TextView wu_zhenduan;
    /**
     * True when the latest load started was a pull-up; it decides whether getList appends or
     * replaces, and which XRefreshView stop call ends the spinner.
     */
    private boolean loadingMore = false;
    /**
     * Rows gathered across pages; after a refresh it becomes the list object parsed from the
     * reply, and that same object is handed to the adapter, which later pages then extend in
     * place.
     */
    private List<DiaBean.DataBean.ResultBean.ListBean> result = new ArrayList<>();

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_diagnosis);
    }

    @Override
    protected void initView() {
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        list_diagnosis = (ListView) findViewById(R.id.list_diagnosis);
        diagnosis_fresh = (XRefreshView) findViewById(R.id.diagnosis_fresh);
        wu_zhenduan = (TextView) findViewById(R.id.wu_zhenduan);
        diagnosis_fresh.setPullLoadEnable(true); // 设置上拉加载更多
        diagnosis_fresh.setAutoRefresh(true); // 设置自动刷新
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.zdzx);
        titlt_back.setOnClickListener(this);
        diagnosis_fresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {  //设置刷新
            @Override
            public void onRefresh() {  //下拉刷新
                loadingMore = false;  // 下拉刷新取值为false
                pageNo = 1;
                getList(pageNo);
                // 任务：加载网络数据
            }

            @Override
            public void onLoadMore() {  //上拉加载更多
                loadingMore = true; // 上拉加载取值为true
                pageNo += 1;
                getList(pageNo);
                // 任务：加载网络数据
            }

            @Override
            public void onRelease(float direction) {

            }
        });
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
        }
    }

    /**
     * Reloads page 1 each time the screen comes back to the front, so the list is fetched afresh
     * after returning from a screen opened by a row tap; on first showing, setAutoRefresh(true)
     * may start a page-1 refresh as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadingMore = false;
        pageNo = 1;
        getList(pageNo);
    }

    /**
     * Posts the sessionId and userId read from sp (defaults "" and 0) together with the page
     * number; this parameter shadows the pageNo field, which is why the callbacks write
     * DiagnosisActivity.this.pageNo.
     */
    private void getList(int pageNo) {
        String sessionId = sp.getString("sessionId", ""); // 取出id
        int userId = sp.getInt("userId", 0);
        final RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId + "");
        params.addBodyParameter("pageNo", pageNo + "");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getOrderByUserId.do?content=json",
                params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DiaBean diaBean = gson.fromJson(responseInfo.result, DiaBean.class);
                        // Code "200" carries a page of rows, "303" opens ShowExitDialog, and any
                        // other code shows the server's reason as a toast.
                        if ("200".equals(diaBean.getData().getCode())) {
                            List<DiaBean.DataBean.ResultBean.ListBean> list =
                                    diaBean.getData().getResult().getList();
                            if (loadingMore) {
                                result.addAll(list);
                            } else {
                                // On refresh the old rows are dropped and result now points at the
                                // new page's list object, so setListAdapter builds a fresh adapter
                                // around it.
                                result.clear();
                                result = list;
                            }
                            setListAdapter(result);
                        } else if ("303".equals(diaBean.getData().getCode())) {
                            new ShowExitDialog(DiagnosisActivity.this);
                        } else {
                            ToastUtils.showToast(DiagnosisActivity.this, diaBean.getData().getReason());
                            if (loadingMore) {
                                // the page that did not load is asked for again
                                DiagnosisActivity.this.pageNo -= 1;
                            }
                        }

                        // Whatever code came back, the spinner that matches the current mode is
                        // stopped, so XRefreshView leaves its loading state.
                        if (loadingMore) {
                            diagnosis_fresh.stopLoadMore();
                        } else {
                            diagnosis_fresh.stopRefresh();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        if (loadingMore) {
                            // A network failure on load-more also steps back, e.g. page 3 failing
                            // returns pageNo to 2 so the next pull-up asks for 3 again; a failed
                            // refresh leaves the rows already shown in place.
                            DiagnosisActivity.this.pageNo -= 1;
                            diagnosis_fresh.stopLoadMore();
                        } else {
                            diagnosis_fresh.stopRefresh();
                        }
                    }
                });
    }

    /**
     * An empty result hides the list and shows the wu_zhenduan text instead; otherwise the list is
     * shown and either refreshed or given a new adapter.
     */
    private void setListAdapter(final List<DiaBean.DataBean.ResultBean.ListBean> result) {
        if (result.size() > 0) {
            wu_zhenduan.setVisibility(View.GONE);
            list_diagnosis.setVisibility(View.VISIBLE);
            // Only a load-more may reuse the adapter: after a refresh, result is a different
            // object from the one the current adapter holds, so a new adapter is built below.
            if (loadingMore && list_diagnosis.getAdapter() != null) {
                // the adapter holds this same list: a new page keeps the list where it was
                ((DiagnosisAdapter) list_diagnosis.getAdapter()).notifyDataSetChanged();
                return;
            }
            DiagnosisAdapter adapter = new DiagnosisAdapter(DiagnosisActivity.this, result);
            list_diagnosis.setAdapter(adapter);
            // The listener closes over the list passed in, and later load-more pages extend that
            // list in place, so positions on appended pages still resolve to their rows.
            list_diagnosis.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = null;
                    // The row's expert value picks the screen: "0" or "1" opens
                    // PrescriptionActivity, "2" opens PrescriptionHushiActivity, and "3" opens
                    // PrescriptionHugongActivity.
                    if (result.get(position).getExpert().equals("0") ||
                            result.get(position).getExpert().equals("1")) {
                        intent = new Intent(DiagnosisActivity.this, PrescriptionActivity.class);
                    } else if (result.get(position).getExpert().equals("2")) {
                        intent = new Intent(DiagnosisActivity.this, PrescriptionHushiActivity.class);
                    } else if (result.get(position).getExpert().equals("3")) {
                        intent = new Intent(DiagnosisActivity.this, PrescriptionHugongActivity.class);
                    }
                    // The order's fields go over as extras; values joined with + "" are sent as
                    // strings whatever their type in the row, e.g. a getNo() of 7 travels as "7".
                    intent.putExtra("puserId", result.get(position).getDoctorId());
                    intent.putExtra("orderId", result.get(position).getSn());
                    intent.putExtra("expert", result.get(position).getExpert());
                    intent.putExtra("no", result.get(position).getNo() + "");
                    intent.putExtra("descript", result.get(position).getDescript());
                    intent.putExtra("prescription", result.get(position).getPrescription());
                    intent.putExtra("doctorPhone", result.get(position).getDoctorPhone() + "");
                    intent.putExtra("doctorName", result.get(position).getDoctorName());
                    intent.putExtra("doctorAvatar", result.get(position).getDoctorAvatar());
                    intent.putExtra("doctorTitle", result.get(position).getDoctorTitle());
                    intent.putExtra("doctorOrganization", result.get(position).getDoctorOrganization());
                    intent.putExtra("doctorProfile", result.get(position).getDoctorProfile());
                    intent.putExtra("doctorScore", result.get(position).getDoctorScore() + "");
                    intent.putExtra("replyCount", result.get(position).getReplyCount() + "");
                    intent.putExtra("address", result.get(position).getAddress());
                    intent.putExtra("guidance", result.get(position).getGuidance());
                    intent.putExtra("payType", result.get(position).getPayType());
                    intent.putExtra("payFee", result.get(position).getPayFee() + "");
                    intent.putExtra("acceptTime", result.get(position).getAcceptTime());
                    intent.putExtra("startTime", result.get(position).getStartTime());
                    startActivity(intent);
                }
            });
        } else {
            wu_zhenduan.setVisibility(View.VISIBLE);
            list_diagnosis.setVisibility(View.GONE);
        }
    }

}
