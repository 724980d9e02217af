/*
 * Drives each booking kind through its screens under Robolectric. A Timer screen's wheels pick the
 * time, the next screen is read from the started intent and built by hand, and the order the app
 * created is read back by id from the test server's store. Network failures come from networkDown
 * and networkUp around a confirm. A doctor's acceptance comes from a doctorSide call followed by a
 * pull to refresh. The last two tests pin the clock near an hour's end with clockAt and check what
 * the wheels preselect and book, and restoreZone undoes the zone change after each test.
 */
package com.valtaren.littledoctor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.valtaren.littledoctor.activity.BriefActivity;
import com.valtaren.littledoctor.activity.DoctorProfileActivity;
import com.valtaren.littledoctor.activity.ExpertsWaitActivity;
import com.valtaren.littledoctor.activity.MedicalWaitActivity;
import com.valtaren.littledoctor.activity.PayActivity;
import com.valtaren.littledoctor.activity.SeleExpertActivity;
import com.valtaren.littledoctor.activity.ShowActivity;
import com.valtaren.littledoctor.activity.TimerActivity;
import com.valtaren.littledoctor.activity.TimerScActivity;
import com.valtaren.littledoctor.activity.TimerYhActivity;
import com.valtaren.littledoctor.activity.WaitingActivity;
import com.valtaren.littledoctor.view.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bookings of the home screen's tabs, from their first screen to the order's own screen. */
public class BookingTest extends FlowTestBase {
    private static final String ADDRESS = "北京市东城区东长安街1号";

    /**
     * pos picks the booking kind; the tests use 0 for a GP visit, 1 for an expert and 3 for a
     * drip, each checked by the order type or screen that follows.
     */
    private Intent timer(int pos) {
        return new Intent(context(), TimerActivity.class).putExtra("pos", pos).putExtra("adress", ADDRESS);
    }

    /** Picks tomorrow 10:30 on a Timer screen's wheels and confirms. */
    private void pickTomorrow1030(Activity timer) {
        // Wheel items are offsets, not values: day item 1 is tomorrow, hour item 10 is 10 o'clock
        // and minute item 6 is :30, since minute items step by five (item 2 reads :10 in the clock
        // tests).
        pick((WheelView) timer.findViewById(R.id.time_day), 1);
        pick((WheelView) timer.findViewById(R.id.time_hour), 10);
        pick((WheelView) timer.findViewById(R.id.time_minute), 6);
        tap(timer.findViewById(R.id.tv_confirm));
    }

    @Test
    public void gpVisitIsBookedAndFollowedOnTheWaitingScreen() throws Exception {
        loggedIn();
        // The first booking goes through a proxy answering 503 and only toasts; that screen is
        // left behind and a fresh one is opened once the network is back.
        networkDown();
        TimerActivity failed = start(TimerActivity.class, timer(0));
        pickTomorrow1030(failed);
        waitFor(() -> "网络不好哦~".equals(toast()));
        networkUp();
        TimerActivity timer = start(TimerActivity.class, timer(0));
        // this hour's :00 has begun, so it is in the past at any time of day
        pick((WheelView) timer.findViewById(R.id.time_hour), Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
        // Minute item 0 is :00, which with the current hour is a time already past.
        pick((WheelView) timer.findViewById(R.id.time_minute), 0);
        tap(timer.findViewById(R.id.tv_confirm));
        assertEquals("请选择有效的时间！", toast());
        assertNull(nextStarted(timer));

        pickTomorrow1030(timer);
        Intent next = started(timer, WaitingActivity.class);
        String id = next.getStringExtra("orderId");
        assertEquals("0", stored(id, "type"));
        // Stored fields are read off the server's order object as text, so the long is turned into
        // a string before comparing.
        assertEquals(tomorrowAt(10, 30) + "", stored(id, "appointtime"));
        assertEquals(ADDRESS, stored(id, "address"));

        WaitingActivity waiting = start(WaitingActivity.class, next);
        // Formatted in the default zone, in the pattern the waiting screen is expected to show.
        String when = new SimpleDateFormat("MM月dd日 HH:mm").format(new Date(tomorrowAt(10, 30)));
        // the order and the doctors near come in separate answers
        waitFor(() -> {
            String shown = text(waiting);
            // The text helper ends each TextView with '|', so "|50|" matches a view showing
            // exactly 50 and not a longer number containing it.
            return shown.contains("王强") && shown.contains("等待接单") && shown.contains(ADDRESS) && shown.contains("|50|")
                    && shown.contains(when) && shown.contains("张伟") && shown.contains("李娜") && shown.contains("先行支付");
        });

        // Marks the order accepted on the server; the screen learns of it only through the pull to
        // refresh below.
        doctorSide("/standin/order?id=" + id + "&status=1");
        pull(waiting.findViewById(R.id.custom_view));
        waitFor(() -> text(waiting).contains("已接单") && text(waiting).contains("张伟"));
        // pulled up at its end, the accepted order keeps its doctor: no doctors near take the list
        ViewGroup fresh = waiting.findViewById(R.id.custom_view);
        // Child 1 of the refresh view is its scroll body; scrolling to its bottom first lets
        // pullUp count as load-more.
        ScrollView scroll = (ScrollView) fresh.getChildAt(1);
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        pullUp(fresh);
        // Once the loading text is gone the load-more answer has been handled, so the absence
        // check after it is meaningful.
        waitFor(() -> !text(waiting).contains("正在加载"));
        assertFalse(text(waiting).contains("李娜"));
    }

    @Test
    public void symptomsTravelWithTheGpOrder() throws Exception {
        loggedIn();
        BriefActivity brief = start(BriefActivity.class, new Intent(context(), BriefActivity.class).putExtra("adress", ADDRESS));
        GridView tags = brief.findViewById(R.id.gv_button);
        // Tags arrive asynchronously; more than two cells must exist before cells 0 and 2 are
        // tapped.
        waitFor(() -> tags.getChildCount() > 2);
        assertTrue(text(tags).startsWith("发热|咳嗽|头痛|"));
        tap(tags.getChildAt(0).findViewById(R.id.rb_item));
        tap(tags.getChildAt(2).findViewById(R.id.rb_item));
        ((EditText) brief.findViewById(R.id.bq_miaoshu)).setText("夜间咳嗽三天");
        tap(brief.findViewById(R.id.brf_queding));

        TimerActivity timer = start(TimerActivity.class, started(brief, TimerActivity.class));
        pickTomorrow1030(timer);
        String id = started(timer, WaitingActivity.class).getStringExtra("orderId");
        assertEquals("夜间咳嗽三天", stored(id, "descript"));
        // Tags 0 and 2 were tapped in that order, yet the stored list reads 2,0.
        assertEquals("2,0", stored(id, "tagIds"));
        // Confirming the brief opens the Timer screen and finishes the brief.
        assertTrue(brief.isFinishing());
    }

    @Test
    public void expertIsChosenBookedAndPaidFor() throws Exception {
        loggedIn();
        TimerActivity timer = start(TimerActivity.class, timer(1));
        pickTomorrow1030(timer);
        SeleExpertActivity list = start(SeleExpertActivity.class, started(timer, SeleExpertActivity.class));
        ListView rows = list.findViewById(R.id.list_expert);
        waitFor(() -> rows.getChildCount() == 3);
        // Three experts come back, named with their distances in ascending order.
        assertTrue(text(rows).matches(".*陈建国.*1.7km.*赵明.*4.1km.*刘芳.*4.8km.*"));

        // Row 1 is the second expert; booking from its profile creates an order with doctorId 13,
        // apart from the order made from row 0 further down.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        DoctorProfileActivity profile = start(DoctorProfileActivity.class, started(list, DoctorProfileActivity.class));
        assertTrue(text(profile).contains("赵明/|副主任医师") && text(profile).contains("立即预约"));
        tap(profile.findViewById(R.id.profile_callphone));
        Intent dial = nextStarted(profile);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:13900000013"), dial.getData());
        tap(profile.findViewById(R.id.pay_btzf));
        String byProfile = started(profile, PayActivity.class).getStringExtra("orderId");
        assertEquals("13", stored(byProfile, "doctorId"));

        // The button inside row 0 books the first expert straight from the list, skipping the
        // profile.
        tap(rows.getChildAt(0).findViewById(R.id.ex_lijiyy));
        Intent toPay = started(list, PayActivity.class);
        // The pay screen gets type 2 for an expert while the stored order type is 1.
        assertEquals("2", toPay.getStringExtra("type"));
        String id = toPay.getStringExtra("orderId");
        assertEquals("1", stored(id, "type"));
        assertEquals("11", stored(id, "doctorId"));
        assertEquals(tomorrowAt(10, 30) + "", stored(id, "appointtime"));
        assertEquals(ADDRESS, stored(id, "address"));

        PayActivity pay = start(PayActivity.class, toPay);
        waitFor(() -> text(pay).contains("￥ 300"));
        tap(pay.findViewById(R.id.pay_queren));
        // Confirming without a finished payment toasts and still moves on to the waiting screen,
        // which then reports the order unpaid.
        assertEquals("支付未完成", toast());
        ExpertsWaitActivity waiting = start(ExpertsWaitActivity.class, started(pay, ExpertsWaitActivity.class));
        waitFor(() -> text(waiting).contains("陈建国"));
        assertTrue(text(waiting).contains("等待接单") && text(waiting).contains(ADDRESS) && text(waiting).contains("订单未支付"));
        doctorSide("/standin/order?id=" + id + "&status=1");
        pull(waiting.findViewById(R.id.exper_custom_view));
        waitFor(() -> text(waiting).contains("已接单"));
    }

    @Test
    public void ivDripIsBookedAndListsNurses() throws Exception {
        loggedIn();
        TimerActivity timer = start(TimerActivity.class, timer(3));
        // The network is cut after the screen has opened, so only the booking request fails.
        networkDown();
        pickTomorrow1030(timer);
        waitFor(() -> "网络不好哦~".equals(toast()));
        // The progress dialog is closed again after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        networkUp();
        // The wheels still read tomorrow 10:30, so the second confirm books that time.
        tap(timer.findViewById(R.id.tv_confirm));
        Intent toPay = started(timer, PayActivity.class);
        assertEquals("3", toPay.getStringExtra("type"));
        String id = toPay.getStringExtra("orderId");
        assertEquals("3", stored(id, "type"));
        assertEquals(tomorrowAt(10, 30) + "", stored(id, "appointtime"));
        assertWaitingFor(toPay, "3", "孙丽", "周敏");
    }

    @Test
    public void homeCareTakesTimeAndDuration() throws Exception {
        loggedIn();
        ShowActivity show = start(ShowActivity.class, new Intent(context(), ShowActivity.class).putExtra("adress", ADDRESS));
        tap(show.findViewById(R.id.show_yihu));
        // Booking before a visit time is chosen only toasts.
        assertEquals("请选择上门时间!", toast());
        tap(show.findViewById(R.id.show_shijian));
        Intent when = started(show, TimerYhActivity.class);
        TimerYhActivity yh = start(TimerYhActivity.class, when);
        pickTomorrow1030(yh);
        // The picker is built as its own activity, so its result is handed to the show screen by
        // hand.
        shadowOf(show).receiveResult(when, Activity.RESULT_OK, shadowOf(yh).getResultIntent());
        tap(show.findViewById(R.id.show_shichang));
        Intent howLong = started(show, TimerScActivity.class);
        TimerScActivity sc = start(TimerScActivity.class, howLong);
        // On the duration wheels hour item 1 reads 2 hours and minute item 6 reads 30 minutes,
        // giving 2 h 30 min.
        pick((WheelView) sc.findViewById(R.id.time_hour), 1);
        pick((WheelView) sc.findViewById(R.id.time_minute), 6);
        tap(sc.findViewById(R.id.tv_confirm));
        shadowOf(show).receiveResult(howLong, Activity.RESULT_OK, shadowOf(sc).getResultIntent());
        assertTrue(text(show).contains("陪护 2小时30分"));

        tap(show.findViewById(R.id.show_yihu));
        Intent toPay = started(show, PayActivity.class);
        assertEquals("5", toPay.getStringExtra("type"));
        String id = toPay.getStringExtra("orderId");
        assertEquals(tomorrowAt(10, 30) + "", stored(id, "appointtime"));
        // keeptime is stored in minutes as text: 2 × 60 + 30 = 150, written 150.0.
        assertEquals("150.0", stored(id, "keeptime"));
        assertWaitingFor(toPay, "5", "吴秀英", "郑桂兰");
    }

    /**
     * Leaves the order unpaid on the pay screen, checks its waiting screen lists the people near and
     * shows the first of them once that one accepts.
     */
    private void assertWaitingFor(Intent toPay, String type, String... near) throws Exception {
        PayActivity pay = start(PayActivity.class, toPay);
        waitFor(() -> pay.findViewById(R.id.pay_queren).isEnabled());
        tap(pay.findViewById(R.id.pay_queren));
        Intent next = started(pay, MedicalWaitActivity.class);
        assertEquals(type, next.getStringExtra("type"));
        MedicalWaitActivity waiting = start(MedicalWaitActivity.class, next);
        waitFor(() -> text(waiting).contains(near[1]) && text(waiting).contains(near[0]) && text(waiting).contains("订单未支付"));
        // Before acceptance one fragment shows; afterwards the last fragment in the list is the
        // one pulled.
        assertEquals(1, waiting.getSupportFragmentManager().getFragments().size());
        doctorSide("/standin/order?id=" + toPay.getStringExtra("orderId") + "&status=1");
        List<Fragment> shown = waiting.getSupportFragmentManager().getFragments();
        pull(shown.get(shown.size() - 1).getView().findViewById(R.id.custom_view));
        // After acceptance only the accepting person, near[0], stays listed and near[1] drops out.
        waitFor(() -> text(waiting).contains("已接单") && text(waiting).contains(near[0]) && !text(waiting).contains(near[1]));
    }

    /** Opens both Timer screens: an expert's (TimerActivity, pos 1) and home care's (TimerYhActivity). */
    private Activity[] timers() {
        // Both screens are fresh, so each loop starts from the wheels' default positions.
        return new Activity[]{start(TimerActivity.class, timer(1)), start(TimerYhActivity.class)};
    }

    /** Confirms a Timer screen as its wheels stand; the time it passes on or returns. */
    private long confirmed(Activity timer) {
        tap(timer.findViewById(R.id.tv_confirm));
        // TimerYhActivity returns its time as a result extra named time, while TimerActivity
        // passes it to the expert list as timestamp; 0 means the extra was absent.
        return timer instanceof TimerYhActivity ? shadowOf(timer).getResultIntent().getLongExtra("time", 0)
                : started(timer, SeleExpertActivity.class).getLongExtra("timestamp", 0);
    }

    @Test
    public void timersAtTheDaysEndShowAndBookTomorrow() {
        // At 23:52 the wheels default to day item 1, hour item 0 and minute item 2, which both
        // screens book as tomorrow 00:10.
        clockAt(23, 52);
        for (Activity timer : timers()) {
            assertEquals(1, ((WheelView) timer.findViewById(R.id.time_day)).getCurrentItem());
            assertEquals(0, ((WheelView) timer.findViewById(R.id.time_hour)).getCurrentItem());
            assertEquals(2, ((WheelView) timer.findViewById(R.id.time_minute)).getCurrentItem());
            assertEquals(tomorrowAt(0, 10), confirmed(timer));
        }
    }

    @Test
    public void timersLateInTheHourBookTheTimeTheirWheelsShow() {
        // At 10:52 the hour wheel defaults to 11 and the minute to :10; choosing tomorrow keeps
        // both, giving tomorrow 11:10.
        clockAt(10, 52);
        for (Activity timer : timers()) {
            pick((WheelView) timer.findViewById(R.id.time_day), 1);
            assertEquals(tomorrowAt(11, 10), confirmed(timer));
        }
        // Fresh screens again; changing only the hour to 13 keeps the preselected :10.
        for (Activity timer : timers()) {
            pick((WheelView) timer.findViewById(R.id.time_day), 1);
            pick((WheelView) timer.findViewById(R.id.time_hour), 13);
            assertEquals(tomorrowAt(13, 10), confirmed(timer));
        }
    }

    private TimeZone zone;

    /**
     * Sets the device clock to hh:mm. The Timer screens read the hour through Time (SystemClock, which
     * only goes forward) and the rest through Calendar (the host's clock in the default zone). So
     * SystemClock goes to the next hh:mm in UTC, and the default zone becomes the offset that shows the
     * host's clock as that hh:mm, named UTC so that Time reads SystemClock in UTC.
     */
    private void clockAt(int hour, int minute) {
        long now = System.currentTimeMillis();
        // Example: with the host clock at 08:00 UTC, clockAt(23, 52) finds today's 23:52 UTC
        // ahead, so the offset is 15 h 52 min and the host's 08:00 shows as 23:52.
        LocalDateTime at = LocalDate.now(ZoneOffset.UTC).atTime(hour, minute);
        long millis = at.toInstant(ZoneOffset.UTC).toEpochMilli();
        // A past hh:mm moves to tomorrow, so SystemClock only goes forward and millis - now lies
        // in (0, 86400000], which fits the int offset.
        millis += millis > now ? 0 : 86400000L;
        SystemClock.setCurrentTimeMillis(millis);
        // The earlier default zone is kept for restoreZone.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(new SimpleTimeZone((int) (millis - now), "UTC"));
    }

    @After
    public void restoreZone() {
        // zone is set only by clockAt, so tests that never call it leave the default zone alone.
        if (zone != null) {
            TimeZone.setDefault(zone);
        }
    }
}
