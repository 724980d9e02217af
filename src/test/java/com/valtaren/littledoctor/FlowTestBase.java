package com.valtaren.littledoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.valtaren.littledoctor.view.wheelview.WheelView;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the booking and order tests: taps, wheel drags, pulls and a look into the stand-in's store. */
public abstract class FlowTestBase extends AppTestBase {

    /** Taps a view as a user would, a few seconds after the last tap. */
    protected void tap(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a wheel so its current item becomes target, always with a finished scroll. */
    protected static void pick(WheelView wheel, int target) {
        if (wheel.getCurrentItem() == target) {
            drag(wheel, target > 0 ? -1 : 1);
        }
        drag(wheel, target - wheel.getCurrentItem());
        assertEquals(target, wheel.getCurrentItem());
    }

    /** Pulls a pull-to-refresh view down far enough to refresh. */
    protected static void pull(View view) {
        touch(view, MotionEvent.ACTION_DOWN, 10);
        touch(view, MotionEvent.ACTION_MOVE, 60);
        touch(view, MotionEvent.ACTION_MOVE, 600);
        touch(view, MotionEvent.ACTION_UP, 600);
    }

    /** Waits until the activity started another one, checks its class and returns the intent. */
    protected Intent started(Activity from, Class<?> type) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted(from)) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A field of order id in the stand-in's store. */
    protected Object stored(String id, String field) throws Exception {
        Object order = ((Map<?, ?>) get(server, "orders")).get(Integer.parseInt(id));
        return get(order, field);
    }

    private static Object get(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Books an order straight at the stand-in (setup for the screens of an existing order). */
    protected String order(String type, String extra) throws Exception {
        JSONObject data = api("addOrdered", session() + "&type=" + type + "&address=" + enc("北京市东城区东长安街1号")
                + "&x=116.41&y=39.91&appointtime=" + tomorrowAt(10, 30) + extra).getJSONObject("data");
        assertEquals("200", data.getString("code"));
        return data.getString("result");
    }

    /** Epoch milliseconds of tomorrow at hh:mm local time. */
    protected static long tomorrowAt(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, 1);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
