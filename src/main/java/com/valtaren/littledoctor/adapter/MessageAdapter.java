/*
 * ListView adapter that shows one message per entry: its title, its content and its creation time
 * turned into text by DataUtils.getDateToString. Rows are reused through MyBaseAdapter.getView.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseAdapter;
import com.valtaren.littledoctor.bean.MessageBean;
import com.valtaren.littledoctor.utils.DataUtils;

import java.util.List;

public class MessageAdapter extends MyBaseAdapter {
    private List<MessageBean.DataBean.ResultBean.ListBean> result;
    private TextView message_title;

    public MessageAdapter(Context context, List<MessageBean.DataBean.ResultBean.ListBean> result) {
        super(context);
        this.result = result;
    }

    @Override
    public int count() {
        // Uses the list passed to the constructor, so a null list throws on the first count.
        return result.size();
    }

    @Override
    protected View myView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_message, null);
        }
        final TextView message_title = (TextView) convertView.findViewById(R.id.message_title);
        TextView message_neirong = (TextView) convertView.findViewById(R.id.message_neirong);
        TextView message_time = (TextView) convertView.findViewById(R.id.message_time);
        message_title.setText(result.get(position).getTitle());
        message_neirong.setText(result.get(position).getContent());
        // The display format of the time is decided by DataUtils, not here.
        String time = DataUtils.getDateToString(result.get(position).getCreatetime());
        message_time.setText(time);
        return convertView;
    }
}
