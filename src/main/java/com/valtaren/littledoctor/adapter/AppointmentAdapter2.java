/*
 * Binds the same DoctorInfoBean list as AppointmentAdapter1 to rows of the adapter_appoint2
 * layout, showing avatar, name, level, distance, organization and a button that opens the dialer,
 * but setting no star images. MyBaseAdapter supplies inflater, bitmapUtils and context and calls
 * count and myView. Because rows are recycled, each bind rewrites every shown value and the click
 * listener.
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
public class AppointmentAdapter2 extends MyBaseAdapter {

    /**
     * The caller's list itself, read by count and on every bind; its size is the row count.
     */
    private List<PerMessageBean.DataBean.ResultBean.DoctorInfoBean> doctorBean;

    private ImageView start01;
    private ImageView start02;
    private ImageView start03;
    private ImageView start04;
    private ImageView start05;

    public AppointmentAdapter2(Context context, List<PerMessageBean.DataBean.ResultBean.DoctorInfoBean> doctorBean) {
        super(context);
        this.doctorBean = doctorBean;
    }

    @Override
    public int count() {
        return doctorBean.size();
    }

    @Override
    protected View myView(int position, View convertView, ViewGroup parent) {

        // Inflated only when no recycled row is given; a reused row keeps its views and gets new
        // values below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_appoint2, null);
        }

        // Local names follow AppointmentAdapter1 while the IDs come from adapter_appoint2, e.g.
        // ad_ap_org holds apm_jianjie_zhuanjia.
        CircleImageView ad_ap_icon = (CircleImageView) convertView.findViewById(R.id.apm_item_icon);
        TextView ad_ap_name = (TextView) convertView.findViewById(R.id.apm_item_name);
        TextView ad_ap_leve = (TextView) convertView.findViewById(R.id.apm_item_tv01);
        TextView ad_ap_dis = (TextView) convertView.findViewById(R.id.apm_xiangju_dis);
        TextView ad_ap_org = (TextView) convertView.findViewById(R.id.apm_jianjie_zhuanjia);
        ImageView ad_ap_phone = (ImageView) convertView.findViewById(R.id.apm_ap_phone);
        start01 = (ImageView) convertView.findViewById(R.id.start01);
        start02 = (ImageView) convertView.findViewById(R.id.start02);
        start03 = (ImageView) convertView.findViewById(R.id.start03);
        start04 = (ImageView) convertView.findViewById(R.id.start04);
        start05 = (ImageView) convertView.findViewById(R.id.start05);

        //设置头像
        if (!TextUtils.isEmpty(doctorBean.get(position).getAvatar())) {
            // The avatar URL is loaded into the circular view through bitmapUtils.
            bitmapUtils.display(ad_ap_icon, doctorBean.get(position).getAvatar());
        } else {
            // No photo: the layout's icon, and none still loading for the doctor this row showed before.
            bitmapUtils.display(ad_ap_icon, null);
            ad_ap_icon.setImageResource(R.mipmap.ic_launcher);
        }

        // The name gets a trailing slash and the distance a "km" suffix, e.g. a distance of 2
        // shows as "2km".
        ad_ap_name.setText(doctorBean.get(position).getUsername() + "/");
        ad_ap_leve.setText(doctorBean.get(position).getLevel());
        ad_ap_dis.setText(doctorBean.get(position).getDistance() + "km");
        ad_ap_org.setText(doctorBean.get(position).getOrganization());
        // Final so the listener below keeps this row's number.
        final String phone = doctorBean.get(position).getTel();
        //跳转至电话
        ad_ap_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty number gives a toast and no dialer.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showToast(context, "对不起，该医生还未开通手机专线！");
                } else {
                    // The dialer opens with tel: plus the number filled in; the user still places
                    // the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + phone);
                    intent.setData(data);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

}
