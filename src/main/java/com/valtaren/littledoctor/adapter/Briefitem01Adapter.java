/*
 * Shows up to 20 names from a DocEvaBean result list as colored check-box tags and reports each
 * check change to a Handler the caller supplies. Colors repeat in a cycle of six by position.
 * Every check or uncheck sends message 22 with the row position as its object, so the receiving
 * code must look the item up in its own list.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseAdapter;
import com.valtaren.littledoctor.bean.DocEvaBean;

import java.util.List;

public class Briefitem01Adapter extends MyBaseAdapter {
    private List<DocEvaBean.DataBean.ResultBean> tags;
    /**
     * Scratch values for the bind in progress only; they carry nothing between rows.
     */
    private int num;
    private CheckBox rb_item;
    private Handler handler;


    public Briefitem01Adapter(Context context, List<DocEvaBean.DataBean.ResultBean> result, Handler handler) {
        super(context);
        tags = result;
        this.handler = handler;
    }

    @Override
    public int count() {
        // Caps the list at 20 tags, e.g. 35 results show 20 and 7 results show 7.
        return tags.size() <= 20 ? tags.size() : 20;
    }

    @Override
    protected View myView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_brie, null);
        }

        rb_item = (CheckBox) convertView.findViewById(R.id.rb_item);


        // Reduces the position to 0 to 5 within its group of six, e.g. position 14 gives 2; with
        // at most 20 rows, positions 18 and 19 give 0 and 1.
        if (position < 6) {
            num = position;
        } else if (position >= 6 && position < 12) {
            num = position - 6;
        } else if (position >= 12 && position < 18) {
            num = position - 12;
        } else {
            num = position - 18;
        }
        // Each of the six values picks a background and a matching text color, so position 14 gets
        // rect_red and red01.
        if (num == 0) {
            rb_item.setBackground(context.getResources().getDrawable(R.drawable.rect_blue));
            rb_item.setTextColor(context.getResources().getColor(R.color.bulee));
        } else if (num == 1) {
            rb_item.setBackground(context.getResources().getDrawable(R.drawable.rect_yell));
            rb_item.setTextColor(context.getResources().getColor(R.color.yell));
        } else if (num == 2) {
            rb_item.setBackground(context.getResources().getDrawable(R.drawable.rect_red));
            rb_item.setTextColor(context.getResources().getColor(R.color.red01));
        } else if (num == 3) {
            rb_item.setBackground(context.getResources().getDrawable(R.drawable.rect_violet));
            rb_item.setTextColor(context.getResources().getColor(R.color.violet));
        } else if (num == 4) {
            rb_item.setBackground(context.getResources().getDrawable(R.drawable.rect_org));
            rb_item.setTextColor(context.getResources().getColor(R.color.org));
        } else if (num == 5) {
            rb_item.setBackground(context.getResources().getDrawable(R.drawable.rect_blue01));
            rb_item.setTextColor(context.getResources().getColor(R.color.bule01));
        }
        rb_item.setText(tags.get(position).getName());

        //设置监听事件
        rb_item.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // what is 22 and obj is the boxed position; whether the box was checked or
                // unchecked is not sent.
                handler.sendMessage(handler.obtainMessage(22, position));
            }
        });
        return convertView;
    }
}
