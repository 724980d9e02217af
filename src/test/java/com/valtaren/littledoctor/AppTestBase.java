package com.valtaren.littledoctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.sun.net.httpserver.HttpServer;
import com.valtaren.littledoctor.utils.MD5Util;
import com.valtaren.littledoctor.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test against a fresh stand-in server, with the JVM's proxy setting pointing the app's
 * fixed addresses at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        // HttpUtils keeps GET answers (the update file) in a static cache that outlives a test.
        Field cache = HttpUtils.class.getDeclaredField("CACHE");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // The device clock reads today's time, as a phone's does (the Timer screens read "now").
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        server = StandInServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (background answers are posted to it). */
    protected void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /** POSTs form text to the app's API through the stand-in, as the app does. */
    protected JSONObject api(String name, String form) throws Exception {
        return new JSONObject(post("http://203.0.113.10:8880/ddqk/Api/" + name + ".do?content=json", form));
    }

    /** The doctors' side, which is not part of the app: a path of the stand-in's own. */
    protected String doctorSide(String pathAndQuery) throws Exception {
        return post("http://127.0.0.1:" + server.port() + pathAndQuery, "");
    }

    private String post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            in.transferTo(bytes);
            return bytes.toString("UTF-8");
        }
    }

    /** Logs the seed account in at the stand-in and stores the session as LoginActivity does. */
    protected void loggedIn() throws Exception {
        JSONObject result = api("login", "mobile=13800000000&password=" + MD5Util.md5("123456"))
                .getJSONObject("data").getJSONObject("result");
        PreferencesUtils sp = new PreferencesUtils(context());
        sp.putBoolean("login", true);
        sp.putString("sessionId", result.getString("sessionId"));
        sp.putInt("userId", result.getInt("userId"));
        sp.putString("phone", result.getString("phone"));
        sp.putString("lat", "39.91");
        sp.putString("lng", "116.41");
        sp.putString("adress", "北京市东城区东长安街1号");
    }

    /** Session fields of the logged-in user as a form. */
    protected String session() {
        PreferencesUtils sp = new PreferencesUtils(context());
        return "sessionId=" + sp.getString("sessionId", "") + "&userId=" + sp.getInt("userId", 0);
    }

    /** The profile as the stand-in keeps it. */
    protected JSONObject user() throws Exception {
        return api("getUserInfo", session()).getJSONObject("data").getJSONObject("result");
    }

    protected static String enc(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    protected static void touch(View view, int action, float y) {
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Pulls a pull-to-refresh view up far enough to load more. */
    protected static void pullUp(View fresh) {
        touch(fresh, MotionEvent.ACTION_DOWN, 400);
        touch(fresh, MotionEvent.ACTION_MOVE, 380);
        touch(fresh, MotionEvent.ACTION_MOVE, 100);
        touch(fresh, MotionEvent.ACTION_UP, 100);
    }

    /** Drags a picker wheel up by rows items (negative: answeringProxy). */
    protected static void drag(View wheel, int rows) {
        int h = (int) (40 * wheel.getResources().getDisplayMetrics().density);
        touch(wheel, MotionEvent.ACTION_DOWN, 5000);
        touch(wheel, MotionEvent.ACTION_MOVE, 5000 - rows * h);
        touch(wheel, MotionEvent.ACTION_UP, 5000 - rows * h);
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    /** The next activity the given one started, or null. */
    protected Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** All text shown under a view, joined, so a test can look for words on a screen. */
    protected static String text(View view) {
        StringBuilder all = new StringBuilder();
        collect(view, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            all.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), all);
            }
        }
    }

    protected static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    private HttpServer answeringProxy;

    /** Until networkUp(), the proxy setting points at a server answering every request with code and body. */
    protected void proxyAnswering(int code, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        answeringProxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        answeringProxy.createContext("/", ex -> {
            ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        answeringProxy.start();
        System.setProperty("http.proxyPort", String.valueOf(answeringProxy.getAddress().getPort()));
    }

    /** A network failure until networkUp(): a proxy answering 503 (a closed port would make the JDK retry without it). */
    protected void networkDown() throws Exception {
        proxyAnswering(503, "");
    }

    @After
    public void networkUp() {
        if (answeringProxy != null) {
            answeringProxy.stop(0);
            answeringProxy = null;
        }
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }
}
