/*
 * Turns a list of bill orders into rows of the adapter_account layout, each showing the name,
 * order number, time and price for its position.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseAdapter;
import com.valtaren.littledoctor.bean.AccListBean;

import java.util.List;

/**
 * 账单适配器
 */

public class AccountAdapter extends MyBaseAdapter {
    private List<AccListBean.DataBean.ResultBean.OrderListBean> result;

    public AccountAdapter(Context context, List<AccListBean.DataBean.ResultBean.OrderListBean> result) {
        super(context);
        this.result = result;
    }

    @Override
    public int count() {
        // The row count is the list size, so the list must not be null; an empty list gives no
        // rows.
        return result.size();
    }

    @Override
    protected View myView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A row view is inflated only when none is passed in. A reused row is filled again,
            // and every field is set on each call, so no text from an earlier order remains.
            convertView = inflater.inflate(R.layout.adapter_account, null);
        }
        TextView acc_name = (TextView) convertView.findViewById(R.id.acc_name);
        TextView acc_orderId = (TextView) convertView.findViewById(R.id.acc_orderId);
        TextView acc_time = (TextView) convertView.findViewById(R.id.acc_time);
        TextView acc_price = (TextView) convertView.findViewById(R.id.acc_price);
        acc_orderId.setText("订单号：" + result.get(position).getOrderId());
        acc_name.setText(result.get(position).getName());
        acc_time.setText(result.get(position).getAddTime());
        // The price follows a yen sign and a space; for example, a price of 12.5 shows as "￥
        // 12.5".
        acc_price.setText("￥ " + result.get(position).getPrice());
        return convertView;
    }
}
