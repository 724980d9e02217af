/*
 * Binds one row per expert in the list nested inside the ExpertBean, showing avatar, name, level,
 * distance, fee and profile. The row's button does not act on its own. It posts a Message with
 * what 111 and the row position to the Handler given at construction, so the owner decides the
 * action. count and every bind walk the bean's getter chain again on each call.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseAdapter;
import com.valtaren.littledoctor.bean.ExpertBean;
import com.valtaren.littledoctor.utils.OnMultiClickListener;
import com.valtaren.littledoctor.view.CircleImageView;

public class ExpertAdapter extends MyBaseAdapter {

    private ExpertBean expertBean;
    private String adress;
    private long timestamp;
    private Handler handler;

    public ExpertAdapter(Context context, ExpertBean expertBean, String adress, long timestamp, Handler handler) {
        super(context);
        this.expertBean = expertBean;
        this.adress = adress;
        this.timestamp = timestamp;
        this.handler = handler;
    }

    @Override
    public int count() {
        // A null at any level of the getter chain throws here, so the bean must be fully filled
        // before the list asks for its count.
        return expertBean.getData().getResult().getList().size();
    }

    @Override
    protected View myView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflates only when no recycled row is handed in. With a null parent, the layout's
            // root layout parameters are not applied.
            convertView = inflater.inflate(R.layout.adapter_expert, null);
        }
        CircleImageView exp_item_icon = (CircleImageView) convertView.findViewById(R.id.exp_item_icon);
        TextView exp_item_name = (TextView) convertView.findViewById(R.id.exp_item_name);
        TextView exp_item_tv01 = (TextView) convertView.findViewById(R.id.exp_item_tv01);
        TextView xiangju_dis = (TextView) convertView.findViewById(R.id.xiangju_dis);
        TextView fee_zhuanjia = (TextView) convertView.findViewById(R.id.fee_zhuanjia);
        TextView jianjie_zhuanjia = (TextView) convertView.findViewById(R.id.jianjie_zhuanjia);
        TextView ex_lijiyy = (TextView) convertView.findViewById(R.id.ex_lijiyy);
        // An empty or null avatar skips display, so a recycled row can keep the image from its
        // previous position.
        if (!TextUtils.isEmpty(expertBean.getData().getResult().getList().get(position).getAvatar())) {
            bitmapUtils.display(exp_item_icon, expertBean.getData().getResult().getList().get(position).getAvatar());
        }
        exp_item_name.setText(expertBean.getData().getResult().getList().get(position).getUsername() + "/");
        exp_item_tv01.setText(expertBean.getData().getResult().getList().get(position).getLevel());
        // Plain concatenation: a distance of 3.5 shows as "3.5km " with a trailing space.
        xiangju_dis.setText(expertBean.getData().getResult().getList().get(position).getDistance() + "km ");
        // Concatenating "" turns the fee, whatever its type, into its string form before setText.
        fee_zhuanjia.setText(expertBean.getData().getResult().getList().get(position).getFee() + "");
        jianjie_zhuanjia.setText(expertBean.getData().getResult().getList().get(position).getProfile());
        // Each bind sets a new listener that replaces the old one, so a recycled row reports its
        // current position, not the one it was first built for.
        ex_lijiyy.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                Message msg = new Message();
                // The handler has to test for 111 to recognise this tap. obj carries the position
                // as a boxed Integer.
                msg.what = 111;
                msg.obj = position;
                handler.sendMessage(msg);
            }
        });
        return convertView;
    }
}
