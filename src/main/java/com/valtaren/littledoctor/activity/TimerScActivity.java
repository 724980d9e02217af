/*
 * Lets the user pick a duration on an hour wheel and a minute wheel and returns it to the calling
 * screen as an activity result. The day wheel is bound and filled but hidden in initView. Process
 * fills the wheels from DataUtils lists and stores the value at each wheel's final position into
 * the sele fields once a scroll finishes. The confirm handler fills any sele field still null with
 * the first list item, then builds a display label and a total in minutes and finishes with
 * RESULT_OK. Process and setAllClick use views bound in initView, so initView has to run before
 * them.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.os.Build;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.utils.DataUtils;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.OnMultiClickListener;
import com.valtaren.littledoctor.view.wheelview.OnWheelScrollListener;
import com.valtaren.littledoctor.view.wheelview.WheelView;
import com.valtaren.littledoctor.view.wheelview.adapter.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 时长选择页面
 */
public class TimerScActivity extends MyBaseActivity implements
        View.OnClickListener {

    private WheelView time_day;
    private WheelView time_hour;
    private WheelView time_minute;
    private Calendar c;
    private List<String> dayLabels = new ArrayList<String>();
    /**
     * hours and mins go to the wheel adapters and supply the returned label. hoursp and minsp
     * hold, at the same indices, the values that confirm parses as numbers, so each pair has to
     * keep the same length and order.
     */
    private List<String> hours = new ArrayList<>();
    private List<String> mins = new ArrayList<>();
    private List<String> hoursp = new ArrayList<>();
    private List<String> minsp = new ArrayList<>();
    private List<String> dayValues = new ArrayList<>();
    /**
     * Each sele field stays null until its wheel finishes a scroll. Confirm reads null as index 0,
     * the wheel's first item.
     */
    private String seleDay = null;
    private String seleHour = null;
    private String seleMin = null;
    private String seleHour01;
    private String seleMin01;
    private String time1;
    private Intent intent;
    private int pos;
    private Loading loading;
    private LinearLayout tv_cancel;
    private RelativeLayout ll_kongbai;
    private TextView tv_confirm;
    private TextView time_title;

    private long time;
    private int hour;
    private int min;
    private String adress;
    private String miaoshu;
    private String ids;

    @Override
    protected void loadView() {
        // 状态栏透明
        try {
            // On API 21 and up the window draws its own status bar background in the touming
            // color. Any exception is only printed, so the layout below is still set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(
                        WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(getResources().getColor(R.color.touming));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_timer);
    }

    @Override
    protected void initView() {
        intent = getIntent();
        loading = new Loading(this, null);
        time_day = (WheelView) findViewById(R.id.time_day);
        time_hour = (WheelView) findViewById(R.id.time_hour);
        time_minute = (WheelView) findViewById(R.id.time_minute);
        tv_cancel = (LinearLayout) findViewById(R.id.tv_cancel);
        ll_kongbai = (RelativeLayout) findViewById(R.id.ll_kongbai);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        time_title = (TextView) findViewById(R.id.time_title);
        // A duration is built only from hour and minute, so the day wheel is hidden.
        time_day.setVisibility(View.GONE);
        tv_cancel.setOnClickListener(this);
        ll_kongbai.setOnClickListener(this);
        c = Calendar.getInstance();
    }

    @Override
    protected void Process() {
        time_title.setText(R.string.qxzphsc);
        Time t = new Time();
        t.setToNow();
        hour = t.hour;
        int mMonth = c.get(Calendar.MONTH) + 1;
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        min = c.get(Calendar.MINUTE);
        int sec = c.get(Calendar.SECOND);

        dayLabels = DataUtils.get15dateLabels();
        hours = DataUtils.getDurationHours();
        mins = DataUtils.getmins();
        hoursp = DataUtils.getDurationHoursp();
        minsp = DataUtils.getminsp1();
        dayValues = DataUtils.get15date();

        Log.i("QQQQ", mMonth + "月" + mDay + "日" + hour + ":" + min
                + ":" + sec);
        final NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 15,
                dayLabels);
        time_day.setCyclic(false);
        time_day.setViewAdapter(dayAdapter);

        // seleDay is still recorded here, but the confirm handlers build their result from hour
        // and minute alone.
        time_day.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
                int showselect = wheel.getCurrentItem();
                Log.i("QQQQ", dayLabels.get(showselect) + "---------");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                int showselect = wheel.getCurrentItem();
                Log.i("QQQQ", dayLabels.get(showselect) + "++++++++++++");
                seleDay = dayValues.get(wheel.getCurrentItem());
            }
        });

        final NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 23,
                hours);
        time_hour.setCyclic(false);
        time_hour.setViewAdapter(hourAdapter);
        time_hour.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The value and the label come from the same index, so the returned minutes and
                // the label describe the same choice.
                seleHour = hoursp.get(wheel.getCurrentItem());
                seleHour01 = hours.get(wheel.getCurrentItem());

            }
        });

        final NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 1, 12,
                mins);
        time_minute.setCyclic(false);
        time_minute.setViewAdapter(minAdapter);
        time_minute.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                seleMin = minsp.get(wheel.getCurrentItem());
                seleMin01 = mins.get(wheel.getCurrentItem());
            }
        });
    }


    @Override
    protected void setAllClick() {
        // Confirm handler. It turns the current selection into the "hour" label and the "time1"
        // minute total.
        tv_confirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                if(seleDay == null) {
                    seleDay = dayValues.get(0);
                }
                // A wheel that was never scrolled falls back to index 0.
                if(seleHour == null) {
                    seleHour = hoursp.get(0);
                    seleHour01 = hours.get(0);
                }
                if(seleMin == null) {
                    seleMin = minsp.get(0);
                }
                String data = "";
                // A minute value of exactly "0" leaves the minute label out, and the total is
                // hours times 60. For example, hour value "2" gives "120.0", because a double
                // joined to a string keeps its decimal part.
                if ("0".equals(seleMin)) {
                    data = seleHour01;
                    double dd1 = Double.valueOf(seleHour);
                    time1 = (dd1 *60) + "";
                } else {
                    // Both values have to parse as numbers, or Double.valueOf throws
                    // NumberFormatException. For example, hour "1" and minute "30" give time1
                    // "90.0" and the label seleHour01 + seleMin01.
                    double dd = Double.valueOf(seleMin);
                    double dd1 = Double.valueOf(seleHour);
                     data =  seleHour01 + seleMin01;
                    time1 = (dd1 *60 + dd) + "";
                }
                Intent intent = new Intent();
                // The caller reads the text label under "hour" and the minute total, as a string,
                // under "time1".
                intent.putExtra("hour", data);
                intent.putExtra("time1", time1);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Cancel and ll_kongbai close the screen with no result set. Only a confirm returns data.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 取消
            case R.id.tv_cancel:
                finish();
                break;
            // Builds the same result as the confirm listener set in setAllClick.
            case R.id.tv_confirm:// 确认
                if (seleDay == null) {
                    seleDay = dayValues.get(0);
                }
                if (seleHour == null) {
                    seleHour = hoursp.get(0);
                    seleHour01 = hours.get(0);
                }
                if (seleMin == null) {
                    seleMin = minsp.get(0);
                }
                String data = "";
                if ("0".equals(seleMin)) {
                    data = seleHour01;
                    double dd1 = Double.valueOf(seleHour);
                    time1 = (dd1 *60) + "";
                } else {
                    double dd = Double.valueOf(seleMin);
                    double dd1 = Double.valueOf(seleHour);
                    data =  seleHour01 + seleMin01;
                    time1 = (dd1 *60 + dd) + "";
                }
                Intent intent = new Intent();
                intent.putExtra("hour", data);
                intent.putExtra("time1", time1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            // Tapping ll_kongbai closes the screen the same way cancel does.
            case R.id.ll_kongbai:// 空白区域
                finish();
                break;
        }
    }

}
