/*
 * Binds a list of doctors to adapter_appoint rows, each with an avatar, name, level, distance,
 * organization, a five-star score and a phone button that opens the dialer. myView looks up the
 * star images of the current row into shared fields and then calls setStars, which paints them
 * from the score. For that reason setStars has to run after those lookups, within the same myView
 * call.
 */
package com.valtaren.littledoctor.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseAdapter;
import com.valtaren.littledoctor.bean.DoctorBean;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.CircleImageView;

import java.util.List;

/**
 * 页面adapter
 */
public class AppointmentAdapter extends MyBaseAdapter {

    /**
     * Backing list whose size count reports, so it must not be null.
     */
    private List<DoctorBean.DataBean.ResultBean.ListBean> doctorBean;
    /**
     * Star views of the row being bound; myView overwrites them on each call, so they point to the
     * right row only until the next call.
     */
    private ImageView start01;
    private ImageView start02;
    private ImageView start03;
    private ImageView start04;
    private ImageView start05;

    public AppointmentAdapter(Context context, List<DoctorBean.DataBean.ResultBean.ListBean> doctorBean) {
        super(context);
        this.doctorBean = doctorBean;
    }

    @Override
    public int count() {
        return doctorBean.size();
    }

    @Override
    protected View myView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused as it is, so every view below is set again for this
            // position.
            convertView = inflater.inflate(R.layout.adapter_appoint, null);
        }
        CircleImageView ad_ap_icon = (CircleImageView) convertView.findViewById(R.id.ad_ap_icon);
        TextView ad_ap_name = (TextView) convertView.findViewById(R.id.ad_ap_name);
        TextView ad_ap_leve = (TextView) convertView.findViewById(R.id.ad_ap_leve);
        TextView ad_ap_dis = (TextView) convertView.findViewById(R.id.ad_ap_dis);
        TextView ad_ap_org = (TextView) convertView.findViewById(R.id.ad_ap_org);
        ImageView ad_ap_phone = (ImageView) convertView.findViewById(R.id.ad_ap_phone);
        start01 = (ImageView) convertView.findViewById(R.id.start01);
        start02 = (ImageView) convertView.findViewById(R.id.start02);
        start03 = (ImageView) convertView.findViewById(R.id.start03);
        start04 = (ImageView) convertView.findViewById(R.id.start04);
        start05 = (ImageView) convertView.findViewById(R.id.start05);
        if (!TextUtils.isEmpty(doctorBean.get(position).getAvatar())) {
            // A non-empty avatar address is loaded through bitmapUtils into the round image view.
            bitmapUtils.display(ad_ap_icon, doctorBean.get(position).getAvatar());
        } else {
            // No photo: the layout's icon, and none still loading for the doctor this row showed before.
            bitmapUtils.display(ad_ap_icon, null);
            ad_ap_icon.setImageResource(R.mipmap.ic_launcher);
        }
        // The name is followed by a slash so that the level reads after it, and the distance gets
        // a "km" suffix; for example, a distance of 2.5 shows as "2.5km".
        ad_ap_name.setText(doctorBean.get(position).getUsername() + "/");
        ad_ap_leve.setText(doctorBean.get(position).getLevel());
        ad_ap_dis.setText(doctorBean.get(position).getDistance() + "km");
        ad_ap_org.setText(doctorBean.get(position).getOrganization());
        // The number is captured for each row, so each phone button dials its own doctor.
        final String phone = doctorBean.get(position).getTel();
        int score = doctorBean.get(position).getScore();
        // Must stay after the star lookups above, since setStars paints whichever row those fields
        // hold.
        setStars(score);
        ad_ap_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no number the user sees a toast; otherwise ACTION_DIAL opens the dialer
                // with the number filled in but does not place the call.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(context, "对不起，该专家还未开通手机专线！");
                } else {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phone);
                    intent.setData(data);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    //设置小星星
    private void setStars(int score) {
        // A score of n lights the first n stars with xing_01 and leaves the rest as xing_02; for
        // example, 3 gives three lit and two unlit. A score outside 0–5 matches no branch and
        // changes no star, so a reused row keeps the stars it showed before.
        if (score == 0) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
        } else if (1 == score) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
        } else if (2 == score) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
        } else if (3 == score) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
        } else if (4 == score) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
        } else if (5 == score) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
        }
    }
}
