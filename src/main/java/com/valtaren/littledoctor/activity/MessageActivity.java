/*
 * Lists the user's messages page by page in a pull-to-refresh view. Pulling down resets to page 1
 * and replaces the list; pulling up asks for the next page and appends it. loadingMore tells the
 * shared getMessage callback which of the two is in progress. pageNo and result are the state both
 * paths share, and a failed load-more steps pageNo back so that the same page is asked for next
 * time.
 */
package com.valtaren.littledoctor.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.adapter.MessageAdapter;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.MessageBean;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.ListView;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title;
    private ListView mess_item;
    private XRefreshView message_fresh;
    private TextView wu_message;
    /**
     * The page number last requested; it starts at 1.
     */
    private int pageNo = 1;
    /**
     * The listener sets this before each request and the reply reads it, choosing between append
     * and replace and picking which indicator to stop.
     */
    private boolean loadingMore = false;
    private List<MessageBean.DataBean.ResultBean.ListBean> result = new ArrayList<>();

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_message);
    }

    @Override
    protected void initView() {
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        mess_item = (ListView) findViewById(R.id.mess_item);
        message_fresh = (XRefreshView) findViewById(R.id.message_fresh);
        wu_message = (TextView) findViewById(R.id.wu_message);

        message_fresh.setPullLoadEnable(true);
        // Process never calls getMessage itself, so the first page comes from the view's own
        // refresh, which this enables.
        message_fresh.setAutoRefresh(true);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.xxzx);
        titlt_back.setOnClickListener(this);
        message_fresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                loadingMore = false;
                pageNo = 1;
                getMessage(pageNo);
            }

            @Override
            public void onLoadMore() {
                loadingMore = true;
                // For example, after pages 1 to 3 have loaded, pageNo becomes 4 here; if that load
                // fails, it returns to 3, so the next pull asks for 4 again.
                pageNo = pageNo + 1;
                getMessage(pageNo);
            }

            @Override
            public void onRelease(float direction) {


            }
        });

    }
    /**
     * The parameter hides the field, so the callbacks change the field through
     * MessageActivity.this.pageNo.
     */
    private void getMessage(int pageNo){
        String sessionId = sp.getString("sessionId","");
        int userId = sp.getInt("userId",0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId",sessionId);
        params.addBodyParameter("userId",userId+"");
        params.addBodyParameter("pageNo",pageNo+"");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getMessageList.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                MessageBean messageBean= gson.fromJson(responseInfo.result,MessageBean.class);
                if ("200".equals(messageBean.getData().getCode())){
                    List<MessageBean.DataBean.ResultBean.ListBean> list = messageBean.getData().getResult().getList();
                    if (loadingMore){
                        result.addAll(list);
                    }else{
                        result.clear();
                        // On refresh, result becomes the reply's own list object, so
                        // setMessageAdapter gets a new list and builds a new adapter for it.
                        result=list;
                    }
                    setMessageAdapter(result);
                }else if ("303".equals(messageBean.getData().getCode())){
                    new ShowExitDialog(MessageActivity.this);
                }else{
                    ToastUtils.showToast(MessageActivity.this,messageBean.getData().getReason());
                    if (loadingMore){
                        // the page that did not load is asked for again
                        MessageActivity.this.pageNo -= 1;
                    }
                }
                // The indicator stopped matches the kind of request in flight, whatever code came
                // back.
                if (loadingMore){
                    message_fresh.stopLoadMore();
                }else {
                    message_fresh.stopRefresh();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (loadingMore){
                    // Same step-back as for an error code, so a network failure also lets the same
                    // page be asked for again.
                    MessageActivity.this.pageNo -= 1;
                    message_fresh.stopLoadMore();
                }else {
                    message_fresh.stopRefresh();
                }
            }
        });
    }

    private void setMessageAdapter(List<MessageBean.DataBean.ResultBean.ListBean> messages) {
        // An empty list shows the wu_message text and hides the list view instead.
        if (messages.size()>0){
            wu_message.setVisibility(View.GONE);
            mess_item.setVisibility(View.VISIBLE);
            if (loadingMore && mess_item.getAdapter() != null){
                // the adapter holds this same list: a new page keeps the list where it was
                ((MessageAdapter) mess_item.getAdapter()).notifyDataSetChanged();
            }else{
                // Reached on every refresh, and on a load-more when no adapter is set yet.
                MessageAdapter adapter = new MessageAdapter(this,messages);
                mess_item.setAdapter(adapter);
            }
        }else{
            wu_message.setVisibility(View.VISIBLE);
            mess_item.setVisibility(View.GONE);
        }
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

}
