/*
 * Shows reviews for the user given by the "id" argument: four filter tabs with counts, a tag grid
 * and a comment list that loads more on pull-up. initView sends three POST requests through the
 * shared http client: one for tags, one for tab counts and one for the first ten comments. Each
 * callback parses JSON with gson. Code "200" means success, "303" opens ShowExitDialog, and any
 * other code shows the server's reason as a toast. A tab tap resets the size to 10 and fetches
 * that tab's type. Pulling up fetches the same type with ten more items.
 */
package com.valtaren.littledoctor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.andview.refreshview.XRefreshView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.adapter.EvaluateAdapter;
import com.valtaren.littledoctor.adapter.EvaluateItemAdapter;
import com.valtaren.littledoctor.base.MyBaseFragment;
import com.valtaren.littledoctor.bean.CommentBean;
import com.valtaren.littledoctor.bean.EvaluateBean;
import com.valtaren.littledoctor.bean.LabelBean;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.ListView;

public class EvaluateFragment extends MyBaseFragment implements View.OnClickListener {


    private Bundle bundle;
    private ScrollView eva_scroll;
    private GridView fg_ev_button;
    private TextView num_01, num_02, num_03, num_04, ev_tv01, ev_tv02, ev_tv03, ev_tv04, ev_heng01, ev_heng02, ev_heng03, ev_heng04;
    private RelativeLayout ev_rl01, ev_rl02, ev_rl03, ev_rl04;
    private com.valtaren.littledoctor.view.ListView eva_list;
    private XRefreshView eva_xr;
    /**
     * Id of the reviewed user, from the "id" argument, sent as puserId in all three requests.
     */
    private String id;
    /**
     * Read from the argument key "ddis" and sent only with the comment list request, as orderId.
     */
    private String ddid;
    /**
     * getLabel fills sessionId and userId from preferences, so it must run before the other two
     * requests are built.
     */
    private String sessionId;
    private int userId;
    private Loading loading;
    /**
     * Never changed, so every list request starts at offset 0. Load-more therefore widens the
     * window rather than moving it.
     */
    private int start = 0;
    /**
     * Number of comments asked for, counted from start. It is 10 after a tab tap, then 20, 30 and
     * so on with each pull-up.
     */
    private int length = 10;
    /**
     * evaluateType of the current tab. Tab 1 sends "-1", tab 2 sends "1", tab 3 sends "3" and tab
     * 4 sends "5". Load-more reuses whichever value was last chosen.
     */
    private String type = "-1";
    /**
     * Tells the list callbacks whether to stop the pull-up footer or to dismiss the loading
     * dialog.
     */
    private boolean isLoadMore = false;//判断是否上拉
    private int oldIndex, newIndex;
    private boolean isFirstScroll;

    @Override
    protected View loadView(LayoutInflater inflater) {
        bundle = getArguments();
        View view = inflater.inflate(R.layout.fragment_evaluate, null);
        id = bundle.getString("id");
        ddid = bundle.getString("ddis");
        loading = new Loading(context, null);
        return view;
    }

    @Override
    protected void initView(View view) {
        fg_ev_button = (GridView) view.findViewById(R.id.fg_ev_button);
        eva_xr = (XRefreshView) view.findViewById(R.id.eva_xr);
        num_01 = (TextView) view.findViewById(R.id.num_01);
        num_02 = (TextView) view.findViewById(R.id.num_02);
        num_03 = (TextView) view.findViewById(R.id.num_03);
        num_04 = (TextView) view.findViewById(R.id.num_04);
        ev_tv01 = (TextView) view.findViewById(R.id.ev_tv01);
        ev_tv02 = (TextView) view.findViewById(R.id.ev_tv02);
        ev_tv03 = (TextView) view.findViewById(R.id.ev_tv03);
        ev_tv04 = (TextView) view.findViewById(R.id.ev_tv04);
        ev_heng01 = (TextView) view.findViewById(R.id.ev_heng01);
        ev_heng02 = (TextView) view.findViewById(R.id.ev_heng02);
        ev_heng03 = (TextView) view.findViewById(R.id.ev_heng03);
        ev_heng04 = (TextView) view.findViewById(R.id.ev_heng04);
        ev_rl01 = (RelativeLayout) view.findViewById(R.id.ev_rl01);
        ev_rl02 = (RelativeLayout) view.findViewById(R.id.ev_rl02);
        ev_rl03 = (RelativeLayout) view.findViewById(R.id.ev_rl03);
        ev_rl04 = (RelativeLayout) view.findViewById(R.id.ev_rl04);
        eva_list = (com.valtaren.littledoctor.view.ListView) view.findViewById(R.id.eva_list);
        eva_scroll = (ScrollView) view.findViewById(R.id.eva_scroll);
        ev_rl01.setOnClickListener(this);
        ev_rl02.setOnClickListener(this);
        ev_rl03.setOnClickListener(this);
        ev_rl04.setOnClickListener(this);

        // Only pull-up loading is enabled. Pull-down refresh is off, and onRefresh just stops it
        // anyway.
        eva_xr.setPullLoadEnable(true);
        eva_xr.setPullRefreshEnable(false);
        eva_xr.setAutoRefresh(false);
        // One dialog covers all three requests. Whichever count or list callback finishes first
        // dismisses it, and a tag success alone never does.
        loading.show();

        // Order matters: getLabel reads sessionId and userId that getCommentNum and getCommentList
        // then send.
        getLabel();
        getCommentNum();
        getCommentList(length, "-1");
    }

    /**
     * 获取评论的个数
     */
    private void getCommentNum() {
        // Asks for the per-tab comment counts shown above the four tabs.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId + "");
        params.addBodyParameter("puserId", id);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getEvaluate.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CommentBean commentBean = gson.fromJson(responseInfo.result, CommentBean.class);
                if ("200".equals(commentBean.getData().getCode())) {
                    setCommentData(commentBean);
                } else if ("303".equals(commentBean.getData().getCode())) {
                    // On "303" the dialog is left to ShowExitDialog, and the loading indicator is
                    // not dismissed here.
                    new ShowExitDialog(context);
                } else {
                    ToastUtils.showToast(context, commentBean.getData().getReason());
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
            }
        });
    }

    /**
     * Takes the counts by position, indexes 0 to 3 for num_01 to num_04, so the response must hold
     * at least four entries. With fewer, get() throws.
     */
    private void setCommentData(CommentBean commentBean) {
        num_01.setText(commentBean.getData().getResult().getEvaluate().get(0).getV() + "");
        num_02.setText(commentBean.getData().getResult().getEvaluate().get(1).getV() + "");
        num_03.setText(commentBean.getData().getResult().getEvaluate().get(2).getV() + "");
        num_04.setText(commentBean.getData().getResult().getEvaluate().get(3).getV() + "");
        loading.dismiss();
    }

    /**
     * 获取评论列表
     */
    private void getCommentList(int length, String type) {
        // The length argument shadows the field. process passes the grown field value, and onClick
        // passes the one just reset to 10.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("puserId", id);
        params.addBodyParameter("userId", userId + "");
        params.addBodyParameter("orderId", ddid);
        params.addBodyParameter("start", start + "");
        params.addBodyParameter("length", length + "");
        params.addBodyParameter("evaluateType", type);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getReply.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                EvaluateBean evaluateBean = gson.fromJson(responseInfo.result, EvaluateBean.class);
                if ("200".equals(evaluateBean.getData().getCode())) {
                    setEvateList(evaluateBean);
                } else if ("303".equals(evaluateBean.getData().getCode())) {
                    new ShowExitDialog(context);
                } else {
                    ToastUtils.showToast(context, evaluateBean.getData().getReason());
                    // A failed load-more only closes the footer and keeps the list already shown.
                    if (isLoadMore) {
                        eva_xr.stopLoadMore();
                    } else {
                        loading.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (isLoadMore) {
                    eva_xr.stopLoadMore();
                } else {
                    loading.dismiss();
                }
            }
        });
    }

    /**
     * 加载评论
     *
     * @param evaluateBean
     */
    private void setEvateList(EvaluateBean evaluateBean) {
        // Each response replaces the adapter rather than appending. That works because a load-more
        // response repeats the earlier items from offset 0: the second pull-up asks for 0 to 30
        // and shows all 30 at once.
        EvaluateItemAdapter adapter = new EvaluateItemAdapter(context, evaluateBean.getData().getResult().getList());
        eva_list.setAdapter(adapter);
        if (isLoadMore) {
            eva_xr.stopLoadMore();
        } else {
            loading.dismiss();
        }
    }

    /**
     * 获取标签
     */
    private void getLabel() {
        // Reads the stored session and user id. Missing keys give an empty string and 0, which are
        // still sent.
        sessionId = sp.getString("sessionId", "");
        userId = sp.getInt("userId", 0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("puserId", id);
        params.addBodyParameter("userId", userId + "");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getTag.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LabelBean labelBean = gson.fromJson(responseInfo.result, LabelBean.class);
                if ("200".equals(labelBean.getData().getCode())) {
                    setLabelAdapter(labelBean);
                } else if ("303".equals(labelBean.getData().getCode())) {
                    new ShowExitDialog(context);
                } else {
                    ToastUtils.showToast(context, labelBean.getData().getReason());
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
            }
        });
    }

    /**
     * 显示标签
     *
     * @param labelBean
     */
    private void setLabelAdapter(LabelBean labelBean) {
        // Fills the tag grid and hides nothing. The dialog is left for the other two requests to
        // dismiss.
        EvaluateAdapter adapter = new EvaluateAdapter(context, labelBean.getData().getResult().getTag());
        fg_ev_button.setAdapter(adapter);
    }

    @Override
    protected void process() {
        eva_xr.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh() {
                eva_xr.stopRefresh();
            }

            @Override
            public void onLoadMore() {
                // Must be set before the request so its callbacks stop the footer instead of the
                // dialog. Example: after a tab tap, length is 10; the first pull-up makes it 20
                // and requests 20 comments of the same type.
                isLoadMore = true;
                length = length + 10;
                getCommentList(length, type);
            }
        });
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        // Each tab tap starts again from ten items, whatever the previous tab had loaded.
        length = 10;
        switch (v.getId()) {
            case R.id.ev_rl01:
                loading.show();
                // Clears the load-more mode so this request's callbacks dismiss the dialog just
                // shown.
                isLoadMore = false;
                type = "-1";
                setTable(1);
                getCommentList(length, type);
                break;
            case R.id.ev_rl02:
                loading.show();
                isLoadMore = false;
                type = "1";
                setTable(2);
                getCommentList(length, type);
                break;
            case R.id.ev_rl03:
                loading.show();
                isLoadMore = false;
                type = "3";
                setTable(3);
                getCommentList(length, type);
                break;
            case R.id.ev_rl04:
                loading.show();
                isLoadMore = false;
                type = "5";
                setTable(4);
                getCommentList(length, type);
                break;
        }

    }

    /**
     * Highlights tab 1 to 4 in the bulee color and turns the other three grey. It shows only that
     * tab's underline. Any other value changes nothing.
     */
    private void setTable(int tab) {
        if (tab == 1) {
            num_01.setTextColor(getResources().getColor(R.color.bulee));
            num_02.setTextColor(getResources().getColor(R.color.grey02));
            num_03.setTextColor(getResources().getColor(R.color.grey02));
            num_04.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv01.setTextColor(getResources().getColor(R.color.bulee));
            ev_tv02.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv03.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv04.setTextColor(getResources().getColor(R.color.grey02));
            ev_heng01.setVisibility(View.VISIBLE);
            ev_heng02.setVisibility(View.GONE);
            ev_heng03.setVisibility(View.GONE);
            ev_heng04.setVisibility(View.GONE);
        } else if (tab == 2) {
            num_01.setTextColor(getResources().getColor(R.color.grey02));
            num_02.setTextColor(getResources().getColor(R.color.bulee));
            num_03.setTextColor(getResources().getColor(R.color.grey02));
            num_04.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv01.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv02.setTextColor(getResources().getColor(R.color.bulee));
            ev_tv03.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv04.setTextColor(getResources().getColor(R.color.grey02));
            ev_heng01.setVisibility(View.GONE);
            ev_heng02.setVisibility(View.VISIBLE);
            ev_heng03.setVisibility(View.GONE);
            ev_heng04.setVisibility(View.GONE);
        } else if (tab == 3) {
            num_01.setTextColor(getResources().getColor(R.color.grey02));
            num_02.setTextColor(getResources().getColor(R.color.grey02));
            num_03.setTextColor(getResources().getColor(R.color.bulee));
            num_04.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv01.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv02.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv03.setTextColor(getResources().getColor(R.color.bulee));
            ev_tv04.setTextColor(getResources().getColor(R.color.grey02));
            ev_heng01.setVisibility(View.GONE);
            ev_heng02.setVisibility(View.GONE);
            ev_heng03.setVisibility(View.VISIBLE);
            ev_heng04.setVisibility(View.GONE);
        } else if (tab == 4) {
            num_01.setTextColor(getResources().getColor(R.color.grey02));
            num_02.setTextColor(getResources().getColor(R.color.grey02));
            num_03.setTextColor(getResources().getColor(R.color.grey02));
            num_04.setTextColor(getResources().getColor(R.color.bulee));
            ev_tv01.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv02.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv03.setTextColor(getResources().getColor(R.color.grey02));
            ev_tv04.setTextColor(getResources().getColor(R.color.bulee));
            ev_heng01.setVisibility(View.GONE);
            ev_heng02.setVisibility(View.GONE);
            ev_heng03.setVisibility(View.GONE);
            ev_heng04.setVisibility(View.VISIBLE);
        }
    }

}
