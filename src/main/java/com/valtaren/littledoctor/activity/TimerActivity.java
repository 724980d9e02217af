/*
 * Lets the user pick an appointment time on three wheels (day, hour and a five-minute slot),
 * preset two slots after the current minute, and turns the choice into a timestamp when confirmed.
 * initView reads the intent extras and views and captures the Calendar c, which Process then reads
 * to fill and preset the wheels, so initView has to run first. seleDay, seleHour and seleMin are
 * set when a wheel stops scrolling; if a wheel was never scrolled, confirm falls back to its
 * preset value. A choice not later than now plus five minutes is refused with a toast. Otherwise
 * the pos extra picks the next step: posting an order through setRelease or setYyData, or handing
 * the timestamp to SeleExpertActivity.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.OrderBean;
import com.valtaren.littledoctor.utils.DataUtils;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.OnMultiClickListener;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.wheelview.OnWheelScrollListener;
import com.valtaren.littledoctor.view.wheelview.WheelView;
import com.valtaren.littledoctor.view.wheelview.adapter.NumericWheelAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 预约时间
 *
 */

public class TimerActivity extends MyBaseActivity implements View.OnClickListener {

    /**
     * Three wheels whose current item is used as an index into the day, hour and minute lists
     * filled in Process.
     */
    private WheelView time_day, time_hour, time_minute;
    private TextView tv_confirm;
    private Calendar c;
    private LinearLayout tv_cancel;
    private RelativeLayout ll_kongbai;

    /**
     * Clock snapshot taken in Process; only hour and min feed the presets and the confirm
     * fallbacks, the other fields are only logged.
     */
    private int mDay, mMonth, mYear, hour, min, sec;
    /**
     * Only the hour field of this Time is read; the rest of the snapshot comes from c.
     */
    private Time t;

    /**
     * dayLabels, hours and mins are what the wheels display; dayValues, hoursp and minsp are read
     * with the same wheel index to get the strings joined into the date text on confirm.
     */
    private List<String> dayLabels = new ArrayList<String>();
    private List<String> hours = new ArrayList<String>();
    private List<String> mins = new ArrayList<String>();
    private List<String> hoursp = new ArrayList<String>();
    private List<String> minsp = new ArrayList<String>();
    private List<String> dayValues = new ArrayList<String>();
    private Intent intent;
    /**
     * Comes from the launching intent and selects what confirm does: 0 posts through setRelease, 1
     * opens SeleExpertActivity, 3 posts through setYyData.
     */
    private int pos;
    /**
     * Numeric value returned by DataUtils.getStringToDate for the chosen time; it is sent as
     * appointtime or passed on as the timestamp extra.
     */
    private long time;
    private String ids, miaoshu, adress;
    private Loading loading;

    @Override
    protected void loadView() {
        // Status bar colouring needs API 21; any failure is only printed, so the layout below is
        // still set.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.touming));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_timer);
    }

    /**
     * Each stays null until the user finishes scrolling the matching wheel; confirm then fills any
     * that are still null from the preset position.
     */
    private String seleDay = null;
    private String seleHour = null;
    private String seleMin = null;

    @Override
    protected void initView() {
        // Missing string extras come back null; setRelease sends ids and miaoshu only when they
        // are non-empty.
        intent = getIntent();
        loading = new Loading(TimerActivity.this, null);
        pos = intent.getIntExtra("pos", 0);
        ids = intent.getStringExtra("ids");
        miaoshu = intent.getStringExtra("miaoshu");
        adress = intent.getStringExtra("adress");
        time_day = (WheelView) findViewById(R.id.time_day);
        time_hour = (WheelView) findViewById(R.id.time_hour);
        time_minute = (WheelView) findViewById(R.id.time_minute);
        tv_cancel = (LinearLayout) findViewById(R.id.tv_cancel);
        ll_kongbai = (RelativeLayout) findViewById(R.id.ll_kongbai);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancel.setOnClickListener(this);
        ll_kongbai.setOnClickListener(this);
        // Captured once here; Process reads it for the minute and date, so Process depends on this
        // method having run.
        c = Calendar.getInstance();
    }

    @Override
    protected void Process() {
        t = new Time();
        t.setToNow();

        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        mYear = c.get(Calendar.YEAR);
        hour = t.hour;
        min = c.get(Calendar.MINUTE);
        sec = c.get(Calendar.SECOND);

        dayLabels = DataUtils.get15dateLabels();
        hours = DataUtils.get24hour();
        mins = DataUtils.getmins();

        hoursp = DataUtils.get24hourp();
        minsp = DataUtils.getminsp();
        dayValues = DataUtils.get15date();

        Log.i("QQQQ", mMonth + "月" + mDay + "日" + hour + ":" + min + ":" + sec);


        // The wheel shows dayLabels, but the day string kept for confirm is taken from dayValues
        // at the same index once scrolling stops.
        NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 15,
                dayLabels);
        time_day.setCyclic(false);
        time_day.setViewAdapter(dayAdapter);
        time_day.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                Log.i("QQQQ", dayLabels.get(wheel.getCurrentItem()) + "---------");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.i("QQQQ", dayLabels.get(wheel.getCurrentItem()) + "++++++++++++");
                // Only the position where scrolling finishes is recorded; the start callback just
                // logs.
                seleDay = dayValues.get(wheel.getCurrentItem());

            }
        });

        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 24,
                hours);
        time_hour.setCyclic(false);
        time_hour.setViewAdapter(hourAdapter);
        //默认选中：分钟格子＋2个格子超出本小时时，小时格子＋1
        if ((min / 5) + 2 >= 12) {
            time_day.setCurrentItem((hour + 1) / 24);
            time_hour.setCurrentItem((hour + 1) % 24);
        } else {
            time_hour.setCurrentItem(hour);
        }
        time_hour.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                seleHour = hoursp.get(wheel.getCurrentItem());
            }
        });

        NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 1, 12,
                mins);
        time_minute.setCyclic(false);
        time_minute.setViewAdapter(minAdapter);
        //默认选中：现在的分钟格子＋2个格子
        if ((min / 5) + 2 >= 12) {
            time_minute.setCurrentItem(2);
        } else {
            time_minute.setCurrentItem((min / 5) + 2);
        }
        time_minute.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                seleMin = minsp.get(wheel.getCurrentItem());
            }
        });
    }

    @Override
    protected void setAllClick() {

        tv_confirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // The hour and minute defaults repeat the arithmetic from Process instead of
                // reading the wheels, which still sit on those presets if never scrolled. The day
                // falls back to the wheel's current item, which the preset may already have moved
                // to the next day.
                if (seleDay == null) {
                    seleDay = dayValues.get(time_day.getCurrentItem());
                }
                if (seleHour == null) {
                    if ((min / 5) + 2 >= 12) {
                        seleHour = hoursp.get((hour + 1) % 24);
                    } else {
                        seleHour = hoursp.get(hour);
                    }
                }
                if (seleMin == null) {
                    if ((min / 5) + 2 >= 12) {
                        seleMin = minsp.get(2);
                    } else {
                        seleMin = minsp.get((min / 5) + 2);
                    }
                }
                // The joined strings go to DataUtils twice: once for the long value kept in time,
                // and once for text in the yyyy-MM-dd HH:mm:ss form parsed below.
                String data = seleDay + seleHour + seleMin;
                time = DataUtils.getStringToDate(data);
                String data1 = DataUtils.getStringDate(data);
                c = Calendar.getInstance();
                t.setToNow();
                int mMonth1 = c.get(Calendar.MONTH) + 1;
                int mDay1 = c.get(Calendar.DAY_OF_MONTH);
                int mYear1 = c.get(Calendar.YEAR);
                int hour1 = t.hour;
                int min1 = c.get(Calendar.MINUTE);
                int sec1 = c.get(Calendar.SECOND);
                // The lower bound is now plus five minutes. A minute past 59, e.g. 14:58:30 giving
                // 14:63:30, is accepted by the default lenient SimpleDateFormat and read as
                // 15:03:30.
                min1 += 5;
                String data2 = mYear1 + "-" + mMonth1 + "-" + mDay1
                        + " " + hour1 + ":" + min1 + ":" + sec1;
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                // If a parse fails, that calendar keeps the moment it was created, and the
                // comparison below still runs on it.
                try {
                    c1.setTime(df.parse(data1));
                    c2.setTime(df.parse(data2));
                } catch (ParseException e) {
                    System.err.println("格式不正确");
                }
                // A result of zero or less means the chosen time is not strictly after the lower
                // bound.
                int result = c1.compareTo(c2);
                if (result <= 0) {
                    ToastUtils.showToast(TimerActivity.this, "请选择有效的时间！");
                } else {
                    // For pos 0 and 3 this indicator is dismissed in the network callbacks of
                    // setRelease or setYyData.
                    loading.show();
                    if (pos == 0) {
                        setRelease(time);
                    } else if (pos == 1) {
                        // Passes the chosen timestamp and address on instead of posting here, then
                        // closes this picker.
                        Intent intentzj = new Intent(TimerActivity.this, SeleExpertActivity.class);
                        intentzj.putExtra("timestamp", time);
                        intentzj.putExtra("adress", adress);
                        startActivity(intentzj);
                        finish();
                    } else if (pos == 2) {

                    } else if (pos == 3) {
                        setYyData();
                    } else if (pos == 4) {

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both tv_cancel and ll_kongbai close the picker without sending anything.
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                // Same steps as the confirm listener set in setAllClick, run when this activity
                // itself receives the tv_confirm click.
                if (seleDay == null) {
                    seleDay = dayValues.get(time_day.getCurrentItem());
                }
                if (seleHour == null) {
                    if ((min / 5) + 2 >= 12) {
                        seleHour = hoursp.get((hour + 1) % 24);
                    } else {
                        seleHour = hoursp.get(hour);
                    }
                }
                if (seleMin == null) {
                    if ((min / 5) + 2 >= 12) {
                        seleMin = minsp.get(2);
                    } else {
                        seleMin = minsp.get((min / 5) + 2);
                    }
                }
                String data = seleDay + seleHour + seleMin;
                time = DataUtils.getStringToDate(data);
                String data1 = DataUtils.getStringDate(data);
                c = Calendar.getInstance();
                t.setToNow();
                int mMonth1 = c.get(Calendar.MONTH) + 1;
                int mDay1 = c.get(Calendar.DAY_OF_MONTH);
                int mYear1 = c.get(Calendar.YEAR);
                int hour1 = t.hour;
                int min1 = c.get(Calendar.MINUTE);
                int sec1 = c.get(Calendar.SECOND);
                min1 += 5;
                String data2 = mYear1 + "-" + mMonth1 + "-" + mDay1
                        + " " + hour1 + ":" + min1 + ":" + sec1;
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();
                try {
                    c1.setTime(df.parse(data1));
                    c2.setTime(df.parse(data2));
                } catch (ParseException e) {
                    System.err.println("格式不正确");
                }
                int result = c1.compareTo(c2);
                if (result <= 0) {
                    ToastUtils.showToast(TimerActivity.this, "请选择有效的时间！");
                } else {
                    loading.show();
                    if (pos == 0) {
                        setRelease(time);
                    } else if (pos == 1) {
                        Intent intentzj = new Intent(TimerActivity.this, SeleExpertActivity.class);
                        intentzj.putExtra("timestamp", time);
                        intentzj.putExtra("adress", adress);
                        startActivity(intentzj);
                        finish();
                    } else if (pos == 2) {

                    } else if (pos == 3) {
                        setYyData();
                    } else if (pos == 4) {

                    }
                }
                break;
            case R.id.ll_kongbai:
                finish();
                break;
        }

    }

    //设置预约就诊
    private void setYyData() {
        // sessionId, userId and the lat/lng strings are read from the base class's sp; missing
        // keys give empty text or 0. lat is sent as y and lng as x.
        final String sessionId = sp.getString("sessionId", "");
        int userid = sp.getInt("userId", 0);
        String y = sp.getString("lat", "");
        String x = sp.getString("lng", "");
        RequestParams params = new RequestParams();
        //向服务器提交预约就诊
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userid + "");
        params.addBodyParameter("address", adress);
        params.addBodyParameter("appointtime", time + "");
        // The type string 3 sent here is repeated as the type extra for PayActivity.
        params.addBodyParameter("type", "3");
        params.addBodyParameter("x", x);
        params.addBodyParameter("y", y);
        // The indicator shown by the caller stays up until one of these callbacks dismisses it.
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/addOrdered.do?content=json", params, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                OrderBean orderBean = gson.fromJson(responseInfo.result, OrderBean.class);
                // Code 200 carries the new order id in result; 303 opens ShowExitDialog; any other
                // code shows the server's reason. The activity finishes after every parsed
                // response but stays open on a network failure, so the user can confirm again.
                if ("200".equals(orderBean.getData().getCode())) {
                    String orderId = orderBean.getData().getResult() + "";
                    Intent intent = new Intent(TimerActivity.this, PayActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("type", "3");
                    startActivity(intent);
                } else if ("303".equals(orderBean.getData().getCode())) {
                    new ShowExitDialog(TimerActivity.this);
                } else {
                    ToastUtils.showToast(TimerActivity.this, orderBean.getData().getReason());
                }
                loading.dismiss();
                finish();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
                ToastUtils.showToast(TimerActivity.this, "网络不好哦~");
            }
        });
    }

    /**
     * Posts a type 0 order with the given time and, on code 200, opens WaitingActivity with the
     * new order id.
     */
    private void setRelease(long time) {
        final String sessionId = sp.getString("sessionId", "");
        int userid = sp.getInt("userId", 0);
        String y = sp.getString("lat", "");
        String x = sp.getString("lng", "");
        RequestParams params = new RequestParams();
        // With no stored sessionId nothing is sent: the toast appears and the indicator is
        // dismissed at once.
        if (TextUtils.isEmpty(sessionId)) {
            ToastUtils.showToast(TimerActivity.this, "账号在另一设备上登录！");
            loading.dismiss();
        } else {
            params.addBodyParameter("sessionId", sessionId);
            params.addBodyParameter("userId", userid + "");
            params.addBodyParameter("address", adress);
            params.addBodyParameter("appointtime", time + "");
            params.addBodyParameter("type", "0");
            params.addBodyParameter("x", x);
            params.addBodyParameter("y", y);
            // descript and tagId are added only when their extras are non-empty; address is sent
            // even when null.
            if (!TextUtils.isEmpty(miaoshu)) {
                params.addBodyParameter("descript", miaoshu);
            }
            if (!TextUtils.isEmpty(ids)) {
                params.addBodyParameter("tagId", ids);
            }
            http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/addOrdered.do?content=json", params, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    OrderBean orderBean = gson.fromJson(responseInfo.result, OrderBean.class);
                    if ("200".equals(orderBean.getData().getCode())) {
                        String orderId = orderBean.getData().getResult() + "";
                        ToastUtils.showToast(TimerActivity.this, orderBean.getData().getReason());
                        Intent intent = new Intent(TimerActivity.this, WaitingActivity.class);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                        loading.dismiss();
                    } else if ("303".equals(orderBean.getData().getCode())) {
                        new ShowExitDialog(TimerActivity.this);
                        loading.dismiss();
                    } else {
                        ToastUtils.showToast(TimerActivity.this, orderBean.getData().getReason());
                        loading.dismiss();
                    }
                    // When miaoshu is non-empty, the activity referenced by BriefActivity.instance
                    // is finished as well, whatever the response code.
                    if (!TextUtils.isEmpty(miaoshu)) {
                        BriefActivity.instance.finish();
                    }
                    finish();
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Unlike setYyData, a network failure here also closes the picker.
                    finish();
                    loading.dismiss();
                    ToastUtils.showToast(TimerActivity.this, "网络不好哦~");
                }
            });
        }
    }
}
