/*
 * Lets the user pick a date and time on a day wheel, an hour wheel and a minute wheel, and returns
 * it only if it lies more than five minutes ahead. Process fills the wheels from DataUtils lists,
 * presets hour and minute from the current clock, and records each finished scroll into the sele
 * fields. The confirm handler fills any null field from the shown day or the same clock rule. It
 * joins the three values into one string, which DataUtils turns into a timestamp and a formatted
 * date. It compares that date with now plus five minutes, then either shows a toast or finishes
 * with RESULT_OK. initView has to run before Process and setAllClick, which use its views.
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
 * 日期时间选择页面
 */
public class TimerYhActivity extends MyBaseActivity implements
        View.OnClickListener {

    private WheelView time_day;
    private WheelView time_hour;
    private WheelView time_minute;
    private Calendar c;
    private int mYear, mMonth, mDay;
    private List<String> dayLabels = new ArrayList<String>();
    private List<String> hours = new ArrayList<>();
    private List<String> mins = new ArrayList<>();
    private List<String> hoursp = new ArrayList<>();
    private List<String> minsp = new ArrayList<>();
    private List<String> dayValues = new ArrayList<>();
    /**
     * Each sele field stays null until its wheel finishes a scroll.
     */
    private String seleDay = null;
    private String seleHour = null;
    private String seleMin = null;
    private Intent intent;
    /**
     * hour and min are the clock as read in Process. The confirm defaults reuse them, so those
     * defaults keep the opening time even if the screen stays open for a while.
     */
    private int min;
    private int pos;
    private Loading loading;
    private LinearLayout tv_cancel;
    private RelativeLayout ll_kongbai;
    private TextView tv_confirm;
    /**
     * Reset with setToNow on confirm to supply the current hour for the cut-off.
     */
    private Time t;
    private int sec;
    /**
     * Label of the chosen day. It is used only in the returned "data" text, never in the time
     * comparison.
     */
    private String seleDay01;

    private long time;
    private int hour;
    private String adress;
    private String miaoshu;
    private String ids;

    @Override
    protected void loadView() {
        // 状态栏透明
        try {
            // On API 21 and up the status bar background is drawn in the touming color. Any
            // exception is only printed, so setContentView still runs.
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
        tv_cancel.setOnClickListener(this);
        ll_kongbai.setOnClickListener(this);
        c = Calendar.getInstance();
    }

    @Override
    protected void Process() {
        t = new Time();
        t.setToNow();
        hour = t.hour;
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH) + 1;
        mDay = c.get(Calendar.DAY_OF_MONTH);
        min = c.get(Calendar.MINUTE);
        sec = c.get(Calendar.SECOND);

        dayLabels = DataUtils.get15dateLabels();
        // hours, mins and dayLabels feed the adapters. dayValues, hoursp and minsp hold, at the
        // same indices, the pieces joined into the date string on confirm.
        hours = DataUtils.get24hour();
        mins = DataUtils.getmins();
        hoursp = DataUtils.get24hourp();
        minsp = DataUtils.getminsp();
        dayValues = DataUtils.get15date();

        Log.i("QQQQ", mMonth + "月" + mDay + "日" + hour + ":" + min
                + ":" + sec);
        final NumericWheelAdapter dayAdapter = new NumericWheelAdapter(this, 1, 15,
                dayLabels);
        time_day.setCyclic(false);
        time_day.setViewAdapter(dayAdapter);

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
                // The day's value goes into the parsed date string and its label into the returned
                // text. Both come from one index, so they match.
                seleDay = dayValues.get(wheel.getCurrentItem());
                seleDay01 = dayLabels.get(wheel.getCurrentItem());
            }
        });

        final NumericWheelAdapter hourAdapter = new NumericWheelAdapter(this, 1, 24,
                hours);
        time_hour.setCyclic(false);
        time_hour.setViewAdapter(hourAdapter);
        // The default hour item equals the current hour, and the default minute item is min / 5 +
        // 2; for example, minute 37 gives item 9. From minute 50 on, that index reaches 12, past
        // the 12-item minute wheel, so the hour moves forward by one (at 23 to hour 0 of the next
        // day) and the minute item becomes 2.
        if (min / 5 + 2 >= 12) {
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
                // Only the value list is read here. The returned text repeats the hour value
                // rather than a label.
                seleHour = hoursp.get(wheel.getCurrentItem());
            }
        });

        final NumericWheelAdapter minAdapter = new NumericWheelAdapter(this, 1, 12,
                mins);
        time_minute.setCyclic(false);
        time_minute.setViewAdapter(minAdapter);
        if (min / 5 + 2 >= 12) {
            time_minute.setCurrentItem(2);
        } else {
            time_minute.setCurrentItem(min / 5 + 2);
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
        // Confirm handler. It checks the chosen moment against a five-minute cut-off before
        // returning it.
        tv_confirm.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View v) {
                // Unscrolled wheels fall back as follows: the day to the item it shows, and the
                // hour and minute to the same min / 5 + 2 rule used for the initial wheel positions.
                if(seleDay == null) {
                    seleDay = dayValues.get(time_day.getCurrentItem());
                    seleDay01 = dayLabels.get(time_day.getCurrentItem());
                }
                if(seleHour == null) {
                    if (min / 5 + 2 >= 12) {
                        seleHour = hoursp.get((hour + 1) % 24);
                    } else {
                        seleHour = hoursp.get(hour);
                    }
                }
                if(seleMin == null) {
                    if (min / 5 + 2 >= 12) {
                        seleMin = minsp.get(2);
                    } else {
                        seleMin = minsp.get(min / 5 + 2);
                    }
                }
                // The three values are joined with no separators. Together they have to form
                // whatever DataUtils.getStringToDate and getStringDate parse.
                String data = seleDay + seleHour + seleMin;
                String data01 = seleDay01 + "  " + seleHour + seleMin;
                time = DataUtils.getStringToDate(data);
                // data1 is parsed below with the pattern yyyy-MM-dd HH:mm:ss, so getStringDate has
                // to produce that form.
                String data1 = DataUtils.getStringDate(data);

                // The cut-off is now plus five minutes, with c and t read again at the tap.
                c = Calendar.getInstance();
                t.setToNow();
                int mMonth1 = c.get(Calendar.MONTH) + 1;
                int mDay1 = c.get(Calendar.DAY_OF_MONTH);
                int mYear1 = c.get(Calendar.YEAR);
                int hour1 = t.hour;
                int min1 = c.get(Calendar.MINUTE);
                int sec1 = c.get(Calendar.SECOND);
                // The fields are not zero-padded, and the minute can pass 59. The default lenient
                // SimpleDateFormat still parses the string and rolls the minute over, so 14:58:10
                // becomes minute 63 and is read as 15:03:10.
                min1 += 5;
                String data2 = mYear1 + "-" + mMonth1 + "-" + mDay1 + " " + hour1
                        + ":" + min1 + ":" + sec1;

                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Calendar c1 = Calendar.getInstance();
                Calendar c2 = Calendar.getInstance();

                // If a parse fails, the message goes to stderr. Any calendar not yet set keeps the
                // time it was created with, and the comparison runs against that.
                try {
                    c1.setTime(df.parse(data1));
                    c2.setTime(df.parse(data2));
                } catch (ParseException e) {
                    System.err.println("格式不正确");
                }
                int result = c1.compareTo(c2);
                // A result of 0 or below means the choice is not later than the cut-off, so an
                // equal time is rejected too. The screen stays open for another try.
                if (result <= 0) {
                    ToastUtils.showToast(TimerYhActivity.this, "请选择有效的时间！");
                } else {
                    Intent intent = new Intent();
                    // The caller gets the label text under "data" and the long from
                    // getStringToDate under "time".
                    intent.putExtra("data", data01);
                    intent.putExtra("time", time);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Cancel and ll_kongbai close the screen with no result set.
        switch (v.getId()) {
            // 取消
            case R.id.tv_cancel:
                finish();
                break;
            // Same defaults, cut-off check and result as the confirm listener set in setAllClick.
            case R.id.tv_confirm:// 确认
                if (seleDay == null) {
                    seleDay = dayValues.get(time_day.getCurrentItem());
                    seleDay01 = dayLabels.get(time_day.getCurrentItem());
                }
                if (seleHour == null) {
                    if (min / 5 + 2 >= 12) {
                        seleHour = hoursp.get((hour + 1) % 24);
                    } else {
                        seleHour = hoursp.get(hour);
                    }
                }
                if (seleMin == null) {
                    if (min / 5 + 2 >= 12) {
                        seleMin = minsp.get(2);
                    } else {
                        seleMin = minsp.get(min / 5 + 2);
                    }
                }
                String data = seleDay + seleHour + seleMin;
                String data01 = seleDay01 + "  " + seleHour + seleMin;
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
                // Same five-minute margin as in the listener, with the same lenient rollover past
                // minute 59.
                min1 += 5;
                String data2 = mYear1 + "-" + mMonth1 + "-" + mDay1 + " " + hour1
                        + ":" + min1 + ":" + sec1;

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
                    ToastUtils.showToast(this, "请选择有效的时间！");
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("data", data01);
                    intent.putExtra("time", time);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            // Tapping ll_kongbai closes the screen the same way cancel does.
            case R.id.ll_kongbai:// 空白区域
                finish();
                break;
        }
    }

}
