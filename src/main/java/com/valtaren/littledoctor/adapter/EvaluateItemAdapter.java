/*
 * Binds each evaluation ListBean to a row with the user's avatar and name, the add time as text
 * and the content.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseAdapter;
import com.valtaren.littledoctor.bean.EvaluateBean;
import com.valtaren.littledoctor.utils.DataUtils;
import com.valtaren.littledoctor.view.CircleImageView;

import java.util.List;

public class EvaluateItemAdapter extends MyBaseAdapter {
    private List<EvaluateBean.DataBean.ResultBean.ListBean> evaluations;
    private int num;



    public EvaluateItemAdapter(Context context, List<EvaluateBean.DataBean.ResultBean.ListBean> list) {
        super(context);
        evaluations = list;
    }

    @Override
    public int count() {
        // One row per evaluation in the list given to the constructor.
        return evaluations.size();
    }

    @Override
    protected View myView(final int position, View convertView, ViewGroup parent) {

        // Inflates only when no recycled row is passed in.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_evaluate, null);
        }

        CircleImageView eva_item_icon = (CircleImageView) convertView.findViewById(R.id.eva_item_icon);
        TextView eva_item_name = (TextView) convertView.findViewById(R.id.eva_item_name);
        TextView eva_item_time = (TextView) convertView.findViewById(R.id.eva_item_time);
        TextView eva_item_neirong = (TextView) convertView.findViewById(R.id.eva_item_neirong);

        // The avatar value goes to bitmapUtils with no empty check.
        bitmapUtils.display(eva_item_icon, evaluations.get(position).getAvatar());

        // Adding "" turns a null user name into the text null.
        eva_item_name.setText(evaluations.get(position).getUserName() +"");

        // addtime is formatted by DataUtils.getDateToString01, a different method from the one
        // DiagnosisAdapter uses.
        String data = DataUtils.getDateToString01(evaluations.get(position).getAddtime());
        eva_item_time.setText(data);
        eva_item_neirong.setText(evaluations.get(position).getContent());
        return convertView;
    }
}
