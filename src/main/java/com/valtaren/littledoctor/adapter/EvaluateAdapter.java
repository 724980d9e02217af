/*
 * Shows every tag name in a LabelBean tag list as a colored check box that cannot be clicked, so
 * the tags are for display only. Colors follow the same cycle of six as the selectable tag
 * adapters, but with no cap on the row count.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseAdapter;
import com.valtaren.littledoctor.bean.LabelBean;

import java.util.List;

public class EvaluateAdapter extends MyBaseAdapter {
    private List<LabelBean.DataBean.ResultBean.TagBean> tags;
    /**
     * Hold values only for the bind in progress.
     */
    private int num;
    private CheckBox rb_item;


    public EvaluateAdapter(Context context, List<LabelBean.DataBean.ResultBean.TagBean> tag) {
        super(context);
        tags = tag;
    }

    @Override
    public int count() {
        // No cap here: every tag gets a row.
        return tags.size();
    }

    @Override
    protected View myView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_brie, null);
        }

        rb_item = (CheckBox) convertView.findViewById(R.id.rb_item);
        // Turned off on each bind, so taps do not toggle the box and nothing listens for changes.
        rb_item.setClickable(false);

        // All four branches give position % 6, and the last one covers 18 and above, so any length
        // keeps cycling; e.g. position 25 gives 1.
        if (position < 6) {
            num = position;
        } else if (position >= 6 && position < 12) {
            num = position - 6;
        } else if (position >= 12 && position < 18) {
            num = position - 12;
        } else {
            num = position % 6;
        }
        // The value 1 from the example above picks rect_yell with yell text.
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
        return convertView;
    }
}
