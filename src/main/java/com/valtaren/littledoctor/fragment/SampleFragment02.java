/*
 * Fetches and lists type "0" order and recharge records page by page. onCreateView loads page 1
 * and wires refresh (page 1, replace rows) and load-more (next page, append rows). getDataAdapter
 * posts the stored userId and sessionId with the page. Its callbacks update result, rebuild the
 * adapter and stop whichever XRefreshView indicator matches isLoadMore.
 */
package com.valtaren.littledoctor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.andview.refreshview.XRefreshView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.adapter.AccountAdapter;
import com.valtaren.littledoctor.bean.AccListBean;
import com.valtaren.littledoctor.utils.PreferencesUtils;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.ListView;

import java.util.ArrayList;
import java.util.List;

public class SampleFragment02 extends Fragment {
	private static final String ARG_POSITION = "position";
	public Gson gson;
	private int position;
	private ListView zh_item;
	public PreferencesUtils sp ;
	public HttpUtils http;
	private int pageNo=1;
	private XRefreshView sample_fresh;
	private String type01="0";

	/**
	 * True while the pending request is a pull-up load, false for a refresh or the first load; the
	 * reply callback reads it, not a copy.
	 */
	private boolean isLoadMore=false;
	/**
	 * Accumulates rows across pages; a refresh empties it before adding page 1.
	 */
	private List<AccListBean.DataBean.ResultBean.OrderListBean> result = new ArrayList<>();
	public static SampleFragment02 newInstance(int position) {
		SampleFragment02 f = new SampleFragment02();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		gson = new Gson();
		sp = new PreferencesUtils(getActivity());
		position = getArguments().getInt(ARG_POSITION);
		View view = inflater.inflate(R.layout.page, container, false);
		zh_item = (ListView) view.findViewById(R.id.zh_item);
		// Resetting here keeps a recreated view from showing rows or page numbers left from the
		// previous view.
		result.clear();
		pageNo=1;
		isLoadMore=false;
		sample_fresh = (XRefreshView) view.findViewById(R.id.sample_fresh);
		sample_fresh.setPullLoadEnable(true);
		sample_fresh.setAutoRefresh(false);
		getDataAdapter(type01,1);
		sample_fresh.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
			@Override
			public void onRefresh() {
				//下拉
				isLoadMore=false;
				pageNo=1;
				// Type01 is set again to its initial value before every request.
				type01="0";
				getDataAdapter(type01,pageNo);
			}

			@Override
			public void onLoadMore() {
				//上拉
				isLoadMore=true;
				pageNo+=1;
				type01="0";
				getDataAdapter(type01,pageNo);
			}

			@Override
			public void onRelease(float direction) {

			}
		});

		return view;
	}

	private void getDataAdapter(String type01,int pageNo) {
		http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(10000);
		String sessionId= sp.getString("sessionId","");
			// Both values come from stored preferences, with defaults when a key is absent.
			int userId = sp.getInt("userId",0);

			RequestParams params = new RequestParams();
			params.addBodyParameter("userId", userId+"");
			params.addBodyParameter("sessionId", sessionId);
			params.addBodyParameter("type", "0");
			params.addBodyParameter("pageNo", pageNo+"");

			http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getOrdersAndRecharges.do?content=json", params, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Stops if the fragment is no longer attached, so no context or view is
					// touched.
					if (!isAdded()) return;

					AccListBean accListBean = gson.fromJson(responseInfo.result, AccListBean.class);
					if ("200".equals(accListBean.getData().getCode())){
						List<AccListBean.DataBean.ResultBean.OrderListBean> list = accListBean.getData().getResult().getOrderList();

						// For example, with 10 rows from page 1, a load-more of page 2 adds its
						// rows after those 10, while a refresh starts from an empty list.
						if(isLoadMore){
							result.addAll(list);
						}
						else{
							result.clear();
							result.addAll(list);
						}
						setSampleAdapter(result);
					}else if ("303".equals(accListBean.getData().getCode())){
						new ShowExitDialog(getContext());
					} else{
						ToastUtils.showToast(getContext(), accListBean.getData().getReason());
					}
					// Done after every reply code so the gesture's indicator always finishes.
					if(isLoadMore){
						sample_fresh.stopLoadMore();
					}else{
						sample_fresh.stopRefresh();
					}
				}
				@Override
				public void onFailure(HttpException e, String s) {
					if(isLoadMore){
						// The outer-instance form reaches the field, which the parameter of the
						// same name hides. Taking back the increment means a retry requests the
						// same failed page.
						SampleFragment02.this.pageNo-=1;
						sample_fresh.stopLoadMore();
					}else{
						sample_fresh.stopRefresh();
					}
				}
			});
	}

	/**
	 * Installs a new adapter over the shared result list each time a page succeeds.
	 */
	private  void setSampleAdapter(List<AccListBean.DataBean.ResultBean.OrderListBean> result){
		AccountAdapter accountAdapter = new AccountAdapter(getActivity(),result);
		zh_item.setAdapter(accountAdapter);
	}
}
