/*
 * Binds each diagnosis ListBean to a row showing the doctor's avatar and name, the record number,
 * an optional description and the accept time formatted by DataUtils.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseAdapter;
import com.valtaren.littledoctor.bean.DiaBean;
import com.valtaren.littledoctor.utils.DataUtils;
import com.valtaren.littledoctor.view.CircleImageView;

import java.util.List;

/**
 * 诊断结果
 */
public class DiagnosisAdapter extends MyBaseAdapter {

    private List<DiaBean.DataBean.ResultBean.ListBean> result;

    public DiagnosisAdapter(Context context, List<DiaBean.DataBean.ResultBean.ListBean> result) {
        super(context);
        this.result = result;
    }

    @Override
    public int count() {
        return result.size();
    }

    @Override
    protected View myView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates only when there is no recycled row to reuse.
            convertView = inflater.inflate(R.layout.adapter_diagnosis, null);
        }

        CircleImageView dig_icon = (CircleImageView) convertView.findViewById(R.id.dig_icon);
        TextView dig_no = (TextView) convertView.findViewById(R.id.dig_no);
        TextView diag_name = (TextView) convertView.findViewById(R.id.diag_name);
        TextView tv_descript = (TextView) convertView.findViewById(R.id.tv_descript);
        TextView diag_confirmtime = (TextView) convertView.findViewById(R.id.diag_confirmtime);

        // The avatar value is handed to bitmapUtils as it is, with no empty check.
        bitmapUtils.display(dig_icon, result.get(position).getDoctorAvatar());
        // The number gets a "No." prefix, e.g. 12 shows as "No.12".
        dig_no.setText("No." + result.get(position).getNo());
        // A null or empty description hides the view; the other branch sets it visible again
        // because a recycled row may still be hidden.
        if (TextUtils.isEmpty(result.get(position).getDescript())) {
            tv_descript.setVisibility(View.GONE);
        } else {
            tv_descript.setVisibility(View.VISIBLE);
            tv_descript.setText(result.get(position).getDescript());
        }

        long time = result.get(position).getAcceptTime();
        // The accept time is turned into text by DataUtils.getDateToString.
        String conTime = DataUtils.getDateToString(time);
        diag_confirmtime.setText(conTime);
        // Concatenating "" makes a null name show as the text null.
        diag_name.setText(result.get(position).getDoctorName() + "");

        return convertView;
    }

}
