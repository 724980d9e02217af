/*
 * Draws a bottom action bar whose labels and visible rows depend on the integer argument "pos" (0
 * to 3). Its taps open other screens, carrying pos and the saved address. The login flag and
 * address come from the shared preferences sp in initView and are read again in onResume. This
 * lets a return from the login screen, or a changed address, take effect without rebuilding the
 * view. Each tap first sends a user who is not logged in to LoginActivity. It then stops with a
 * toast if the address is empty. Only after both checks does it pick a target from pos.
 */
package com.valtaren.littledoctor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.activity.BriefActivity;
import com.valtaren.littledoctor.activity.LoginActivity;
import com.valtaren.littledoctor.activity.ShowActivity;
import com.valtaren.littledoctor.activity.TimerActivity;
import com.valtaren.littledoctor.base.MyBaseFragment;
import com.valtaren.littledoctor.utils.ToastUtils;

public class BottomFragment extends MyBaseFragment implements View.OnClickListener {


    private View view;
    private Bundle bundle;
    private TextView dibu_01, dibu_02, dibu_03;
    private RelativeLayout rl_yuyue, rl_jianshu, rl_zhuanjia;
    /**
     * Address read from preferences under the key "adress". An empty string blocks every action in
     * onClick.
     */
    private String adress;
    private boolean login;
    /**
     * Selects the bar layout in initView and the target screen in onClick. Values outside 0 to 3
     * leave the layout's default labels, and taps on them open nothing.
     */
    private int pos;//判断是哪个

    @Override
    protected View loadView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.activity_bottom, null);
        bundle = getArguments();
        return view;
    }

    @Override
    protected void initView(View view) {
        // getInt returns 0 when "pos" is absent, so a missing argument gives the pos 0 layout. A
        // null bundle (no arguments at all) would throw here instead.
        pos = bundle.getInt("pos");
        adress = sp.getString("adress", "");
        login = sp.getBoolean("login", false);
        rl_yuyue = (RelativeLayout) view.findViewById(R.id.rl_yuyue);
        rl_jianshu = (RelativeLayout) view.findViewById(R.id.rl_jianshu);
        rl_zhuanjia = (RelativeLayout) view.findViewById(R.id.rl_zhuanjia);
        dibu_01 = (TextView) view.findViewById(R.id.dibu_01);
        dibu_02 = (TextView) view.findViewById(R.id.dibu_02);
        dibu_03 = (TextView) view.findViewById(R.id.dibu_03);
        if (pos == 0) {
            dibu_01.setText(R.string.yuyue);
            dibu_02.setText(R.string.jianshu);
        } else if (pos == 1) {
            rl_yuyue.setVisibility(View.GONE);
            rl_jianshu.setVisibility(View.GONE);
            rl_zhuanjia.setVisibility(View.VISIBLE);
            dibu_03.setText(R.string.shangmen);
        } else if (pos == 2) {
            dibu_01.setText(R.string.yhfeiyong);
            dibu_02.setText(R.string.wtryuyue);
            dibu_02.setTextColor(getResources().getColor(R.color.bulee));
        } else if (pos == 3) {
            dibu_01.setText(R.string.smpeihu);
            dibu_02.setText(R.string.jdsy);
        }
        // Listeners are attached even to hidden rows. That is harmless because a GONE view cannot
        // be tapped.
        rl_yuyue.setOnClickListener(this);
        rl_jianshu.setOnClickListener(this);
        rl_zhuanjia.setOnClickListener(this);
    }

    @Override
    protected void process() {

    }

    @Override
    protected void setAllClick() {

    }

    /**
     * Reads login and adress again on every resume. A user who logged in or set an address on
     * another screen is then seen when they come back here.
     */
    @Override
    public void onResume() {
        super.onResume();
        login = sp.getBoolean("login", false);
        adress = sp.getString("adress", "");
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.rl_yuyue:
                // All three cases apply the same guard order: login first, then a non-empty
                // address, then the pos check.
                if (login) {
                    if (TextUtils.isEmpty(adress)) {
                        ToastUtils.showToast(context, "请重新更新地址！");
                    } else {
                        // The rl_yuyue row's targets by pos: 0 opens TimerActivity with pos 0, 2
                        // shows a toast only, and 3 opens ShowActivity with the address. Any other
                        // pos does nothing.
                        if (pos == 0) {
                            intent = new Intent(context, TimerActivity.class);
                            intent.putExtra("pos", pos);
                            intent.putExtra("adress", adress);
                            context.startActivity(intent);
                        } else if (pos == 2) {
                            ToastUtils.showToast(context, "该功能暂未开放");
                        } else if (pos == 3) {
                            intent = new Intent(context, ShowActivity.class);
                            intent.putExtra("adress", adress);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.rl_jianshu:
                if (login) {
                    if (TextUtils.isEmpty(adress)) {
                        ToastUtils.showToast(context, "请重新更新地址！");
                    } else {
                        // The rl_jianshu row swaps the pairing: pos 0 opens BriefActivity with the
                        // address only. pos 3 opens TimerActivity, and TimerActivity receives pos
                        // so it can tell which row started it.
                        if (pos == 0) {
                            Intent intentbr = new Intent(context, BriefActivity.class);
                            intentbr.putExtra("adress", adress);
                            context.startActivity(intentbr);
                        } else if (pos == 2) {
                            ToastUtils.showToast(context, "该功能暂未开放");
                        } else if (pos == 3) {
                            intent = new Intent(context, TimerActivity.class);
                            intent.putExtra("pos", pos);
                            intent.putExtra("adress", adress);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
            case R.id.rl_zhuanjia:
                if (login) {
                    if (TextUtils.isEmpty(adress)) {
                        ToastUtils.showToast(context, "请重新更新地址！");
                    } else {
                        // Only pos 1 shows this row, so only pos 1 has a target. Other values pass
                        // the checks and do nothing.
                        if (pos == 1) {
                            intent = new Intent(context, TimerActivity.class);
                            intent.putExtra("pos", pos);
                            intent.putExtra("adress", adress);
                            context.startActivity(intent);
                        }
                    }
                } else {
                    intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }
}
