/*
 * Fills each row of a doctor list with one DoctorInfoBean: avatar, name, level, distance,
 * organization, a five-star score and a button that opens the dialer. MyBaseAdapter supplies
 * inflater, bitmapUtils and context, and calls count for the row total and myView to bind a row.
 * Rows are recycled, so every bind resets each view it touches, including the click listener. The
 * star fields briefly hold the views of the row being bound so that setStars can paint them.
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
import com.valtaren.littledoctor.bean.PerMessageBean;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.CircleImageView;

import java.util.List;

/**
 * 预约管理
 */
public class AppointmentAdapter1 extends MyBaseAdapter {

    /**
     * Kept as the caller's list, not a copy, so count and every bind read its current contents.
     */
    private List<PerMessageBean.DataBean.ResultBean.DoctorInfoBean> doctorBean;
    /**
     * The five star views are fields so that setStars can reach them. Each bind reassigns
     * them from the current row's view.
     */
    private ImageView start01;
    private ImageView start02;
    private ImageView start03;
    private ImageView start04;
    private ImageView start05;

    public AppointmentAdapter1(Context context, List<PerMessageBean.DataBean.ResultBean.DoctorInfoBean> doctorBean) {
        super(context);
        this.doctorBean = doctorBean;
    }

    @Override
    public int count() {
        // One row per doctor; an empty list shows no rows.
        return doctorBean.size();
    }

    @Override
    protected View myView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as it is; only a missing one is inflated, without a parent
        // view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_appoint, null);
        }

        // Views are looked up again on every bind, since no holder is cached on the row.
        CircleImageView ad_ap_icon = (CircleImageView) convertView.findViewById(R.id.ad_ap_icon);
        TextView ad_ap_name = (TextView) convertView.findViewById(R.id.ad_ap_name);
        TextView ad_ap_leve = (TextView) convertView.findViewById(R.id.ad_ap_leve);
        TextView ad_ap_dis = (TextView) convertView.findViewById(R.id.ad_ap_dis);
        TextView ad_ap_org = (TextView) convertView.findViewById(R.id.ad_ap_org);
        ImageView ad_ap_phone = (ImageView) convertView.findViewById(R.id.ad_ap_phone);
        // These must come before the setStars call below, or it would paint the stars of the row
        // bound before this one.
        start01 = (ImageView) convertView.findViewById(R.id.start01);
        start02 = (ImageView) convertView.findViewById(R.id.start02);
        start03 = (ImageView) convertView.findViewById(R.id.start03);
        start04 = (ImageView) convertView.findViewById(R.id.start04);
        start05 = (ImageView) convertView.findViewById(R.id.start05);

        //设置头像
        if (!TextUtils.isEmpty(doctorBean.get(position).getAvatar())) {
            // Loads the avatar URL into the circular view through bitmapUtils.
            bitmapUtils.display(ad_ap_icon, doctorBean.get(position).getAvatar());
        } else {
            // No photo: the layout's icon, and none still loading for the doctor this row showed before.
            bitmapUtils.display(ad_ap_icon, null);
            ad_ap_icon.setImageResource(R.mipmap.ic_launcher);
        }

        // A slash follows the name, so a name X shows as "X/".
        ad_ap_name.setText(doctorBean.get(position).getUsername() + "/");
        ad_ap_leve.setText(doctorBean.get(position).getLevel());
        // The distance is shown with "km" appended, e.g. 3.5 shows as "3.5km".
        ad_ap_dis.setText(doctorBean.get(position).getDistance() + "km");
        ad_ap_org.setText(doctorBean.get(position).getOrganization());
        // Captured as final so the listener below dials this row's number.
        final String phone = doctorBean.get(position).getTel();
        /**得分*/
        int score = doctorBean.get(position).getScore();
        // Only scores from 0 to 5 choose star images.
        setStars(score);
        //跳转至电话
        ad_ap_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty number shows a toast instead of opening the dialer.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(context, "对不起，该医生还未开通手机专线！");
                } else {
                    // ACTION_DIAL only opens the dialer with the number filled in and the user
                    // still places the call, so no call permission is needed.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The number goes after the tel: scheme, e.g. 5550100 becomes tel:5550100.
                    Uri data = Uri.parse("tel:" + phone);
                    intent.setData(data);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }


    /**
     * Sets the first n of the five stars to xing_01 and the rest to xing_02, using the views last
     * assigned in myView. For example, a score of 3 gives xing_01 on start01 to start03 and
     * xing_02 on start04 and start05. Values other than 0 to 5 match no branch and change no
     * image.
     */
    private void setStars(int stars) {
        // Zero gives xing_02 on all five stars.
        if (stars == 0) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
        } else if (1 == stars) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));

        } else if (2 == stars) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));

        } else if (3 == stars) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));

        } else if (4 == stars) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_02));

        } else if (5 == stars) {
            start01.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));
            start05.setImageDrawable(context.getResources().getDrawable(R.mipmap.xing_01));

        }
    }
}
