/*
 * Tests the splash screen's network and update checks, the main screen's service panels, image
 * strips, location and menu, the floating mark service and the share callback activity. doctorSide
 * and proxyAnswering shape what the server returns, and networkDown, networkUp and the shadowed
 * ConnectivityManager control the network. Each test then follows the intents an activity starts.
 * Every splash path that does not stop for a dialog ends by finishing and starting MainActivity.
 */
package com.valtaren.littledoctor;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.littledoctor.activity.AboutUsActivity;
import com.valtaren.littledoctor.activity.AccountCentralActivity;
import com.valtaren.littledoctor.activity.DiagnosisActivity;
import com.valtaren.littledoctor.activity.LoginActivity;
import com.valtaren.littledoctor.activity.MessageActivity;
import com.valtaren.littledoctor.activity.PersonalDataActivity;
import com.valtaren.littledoctor.activity.SafeCenterActivity;
import com.valtaren.littledoctor.activity.SettingActivity;
import com.valtaren.littledoctor.activity.SplashActivity;
import com.valtaren.littledoctor.activity.TimerActivity;
import com.valtaren.littledoctor.service.FloatViewService;
import com.valtaren.littledoctor.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTestBase {

    private Dialog dialogWith(String words) {
        // Polls until the latest dialog's view text contains the given words, then returns that
        // dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(words));
        return ShadowDialog.getLatestDialog();
    }

    /** Whether the strip's item at pos shows a stand-in image (64 px) in its view id. */
    private static boolean shown(RecyclerView strip, int pos, int id) {
        // A holder is null while its item is not laid out, and that counts as not shown. Only a
        // bitmap 64 px wide counts as the loaded image.
        RecyclerView.ViewHolder holder = strip.findViewHolderForAdapterPosition(pos);
        Drawable d = holder == null ? null : ((ImageView) holder.itemView.findViewById(id)).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
    }

    private static String className(Intent intent) {
        // Returns null when nothing was started, so the comparisons fail as a mismatch and not as
        // a crash.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** A newer version offers the update; the download runs with progress and a foreign APK is refused. */
    @Test
    public void splashUpdateRefusesForeignApk() throws Exception {
        // Version code 2 is advertised, so the update dialog shows.
        doctorSide("/standin/version?code=2");
        SplashActivity splash = start(SplashActivity.class);
        Dialog update = dialogWith("发现新版本，是否更新？");
        update.getWindow().findViewById(R.id.dialog_btn1).performClick();
        assertFalse(update.isShowing());
        // Confirming the update replaces its dialog with a progress dialog for the download.
        ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(pd.isShowing());
        waitFor(() -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pd.isShowing());
        // The progress reached its maximum, so the whole file arrived before the package check
        // refused it. No install screen is started.
        assertTrue(pd.getMax() > 0 && pd.getProgress() == pd.getMax());
        assertNull(nextStarted(splash));
        // The download address is still stored under "url" after the refusal.
        assertEquals("http://update.example/ddqkapk/app.apk", new PreferencesUtils(context()).getString("url", ""));
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), className(nextStarted(splash)));

        // a download that fails goes on to MainActivity too
        SplashActivity failed = start(SplashActivity.class);
        Dialog again = dialogWith("发现新版本，是否更新？");
        // The check has already succeeded at this point. Cutting the network now makes only the
        // download fail, which shows the network toast.
        networkDown();
        again.getWindow().findViewById(R.id.dialog_btn1).performClick();
        waitFor(() -> "网络不好哦~".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(failed::isFinishing);
        assertEquals(MainActivity.class.getName(), className(nextStarted(failed)));
    }

    /** A failed check and a cancelled update both go on to MainActivity about two seconds later. */
    @Test
    public void splashFailedCheckOrCancelOpensMain() throws Exception {
        networkDown();
        SplashActivity failed = start(SplashActivity.class);
        waitFor(failed::isFinishing);
        assertEquals(MainActivity.class.getName(), className(nextStarted(failed)));
        networkUp();
        doctorSide("/standin/version?code=2");
        SplashActivity splash = start(SplashActivity.class);
        dialogWith("发现新版本").getWindow().findViewById(R.id.dialog_btn2).performClick();
        // Cancelling the update opens MainActivity only after a delay of more than 1500 ms.
        long t0 = System.currentTimeMillis();
        waitFor(splash::isFinishing);
        assertTrue(System.currentTimeMillis() - t0 > 1500);
        assertEquals(MainActivity.class.getName(), className(nextStarted(splash)));
    }

    /** Without a network the splash offers the settings, or closes on cancel. */
    @Test
    public void splashWithoutNetworkOffersSettings() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo on = cm.getActiveNetworkInfo();
        // Removes the active network, so the splash sees none. `on` keeps the original to restore
        // later.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = start(SplashActivity.class);
        Dialog dialog = dialogWith("网络错误，请设置网络");
        dialog.getWindow().findViewById(R.id.dialog_btn1).performClick();
        // Confirming opens the system settings. It closes the dialog, but the splash stays open.
        assertEquals("android.settings.SETTINGS", nextStarted(splash).getAction());
        assertFalse(dialog.isShowing() || splash.isFinishing());
        SplashActivity other = start(SplashActivity.class);
        dialogWith("网络错误").getWindow().findViewById(R.id.dialog_btn2).performClick();
        assertTrue(other.isFinishing());

        // back from the settings with a network, the splash checks and goes on to MainActivity
        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
        dialogWith("网络错误").getWindow().findViewById(R.id.dialog_btn1).performClick();
        back.pause().stop();
        shadowOf(cm).setActiveNetworkInfo(on);
        back.restart().start().resume();
        waitFor(back.get()::isFinishing);
        assertEquals(MainActivity.class.getName(), className(shadowOf(back.get()).getNextStartedActivity()));
    }

    /** Each service shows its booking words; the home strips fill from the stand-in. */
    @Test
    public void servicesAndHomeStrips() {
        MainActivity main = start(MainActivity.class);
        RecyclerView fuwu = main.findViewById(R.id.main_fuwu);
        View bottom = main.findViewById(R.id.main_fragment);
        // words is indexed by service position. The loop visits position 0 last, after the other
        // services have replaced the bottom panel.
        String[] words = {"预约就诊|病情简述|", "专家上门|", "医护费用|为他人预约|", "上门陪护|静点输液|"};
        for (int i : new int[]{1, 2, 3, 0}) {
            fuwu.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.item_yiliao).performClick();
            // Runs the work the click posted to the main looper before the panel text is read.
            shadowOf(main.getMainLooper()).idle();
            assertEquals(words[i], text(bottom));
        }
        RecyclerView images = main.findViewById(R.id.main_images);
        RecyclerView users = main.findViewById(R.id.main_users);
        // Three banner images and ten users load before the first item of each strip shows its
        // bitmap.
        waitFor(() -> images.getAdapter().getItemCount() == 3 && users.getAdapter().getItemCount() == 10);
        waitFor(() -> shown(images, 0, R.id.rec_images) && shown(users, 0, R.id.id_index_gallery_item_image));
    }

    /** The device's location becomes the stored address, shown and passed on to booking. */
    @Test
    public void locationBecomesBookingAddress() throws Exception {
        loggedIn();
        PreferencesUtils sp = new PreferencesUtils(context());
        // With no stored address and no location fix, the main screen shows the location toast and
        // booking is refused.
        sp.remove("adress");
        MainActivity noFix = start(MainActivity.class);
        assertEquals("定位失败，请检查定位服务", ShadowToast.getTextOfLatestToast());
        noFix.findViewById(R.id.main_fragment).findViewById(R.id.rl_yuyue).performClick();
        assertEquals("请重新更新地址！", ShadowToast.getTextOfLatestToast());

        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        MainActivity main = start(MainActivity.class);
        waitFor(() -> !sp.getString("adress", "").isEmpty());
        String adress = sp.getString("adress", "");
        assertEquals("31.23|121.47", sp.getString("lat", "") + "|" + sp.getString("lng", ""));
        // The stored address is also shown in the main screen's location field.
        assertEquals(adress, ((TextView) main.findViewById(R.id.main_dingwei)).getText().toString());
        shadowOf(main.getMainLooper()).idle();
        main.findViewById(R.id.main_fragment).findViewById(R.id.rl_yuyue).performClick();
        // Booking opens TimerActivity with the address in the "adress" extra, spelled like the
        // preference key.
        Intent timer = nextStarted(main);
        assertEquals(TimerActivity.class.getName(), className(timer));
        assertEquals(adress, timer.getStringExtra("adress"));
    }

    /** Menu entries open their screens; those needing a session open login when logged out. */
    @Test
    public void menuOpensScreensWithData() throws Exception {
        MainActivity main = start(MainActivity.class);
        // The three arrays run in parallel. While logged out, the five entries that need a session
        // open login, and settings and about open directly.
        int[] ids = {R.id.main_grzl, R.id.main_aqzx, R.id.main_zhzx, R.id.main_xxzx, R.id.main_zdzx,
                R.id.main_tysz, R.id.main_gywm};
        Class<?>[] out = {LoginActivity.class, LoginActivity.class, LoginActivity.class, LoginActivity.class,
                LoginActivity.class, SettingActivity.class, AboutUsActivity.class};
        Class<?>[] in = {PersonalDataActivity.class, SafeCenterActivity.class, AccountCentralActivity.class,
                MessageActivity.class, DiagnosisActivity.class, SettingActivity.class, AboutUsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            assertEquals(out[i].getName(), className(nextStarted(main)));
        }
        loggedIn();
        final Intent[] next = new Intent[1];
        for (int i = 0; i < ids.length; i++) {
            main.findViewById(ids[i]).performClick();
            // With a session, some entries start their screen only after a request. The lambda
            // stores the intent in next[0] because it cannot assign a local.
            waitFor(() -> (next[0] = nextStarted(main)) != null);
            assertEquals(in[i].getName(), className(next[0]));
            // The safe centre gets the phone, an id card status of "0" and isemail false. The
            // account centre gets the balance and spending.
            if (i == 1) {
                assertEquals("13800000000", next[0].getStringExtra("phone"));
                assertEquals("0", next[0].getStringExtra("idcardstatus"));
                assertFalse(next[0].getBooleanExtra("isemail", true));
            } else if (i == 2) {
                assertEquals("200.00|0.00", next[0].getStringExtra("yue") + "|" + next[0].getStringExtra("amount"));
            }
        }
    }

    /** The floating mark runs while logged in with the app in front, and stops as MyBaseActivity says. */
    @Test
    public void floatViewFollowsLoginAndForeground() throws Exception {
        ShadowApplication app = shadowOf((Application) context());
        start(MainActivity.class);
        // While logged out, no service is started, and a FloatViewService created directly stops
        // itself.
        assertNull(app.getNextStartedService());
        assertTrue(shadowOf(Robolectric.buildService(FloatViewService.class).create().get()).isStoppedBySelf());
        loggedIn();
        start(MainActivity.class);
        assertEquals(FloatViewService.class.getName(), className(app.getNextStartedService()));

        ServiceController<FloatViewService> service = Robolectric.buildService(FloatViewService.class).create();
        ShadowWindowManagerImpl wm = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        // The service's mark is the last view added to the window manager. Clicking it opens
        // MainActivity, and destroying the service removes it.
        View mark = wm.getViews().get(wm.getViews().size() - 1);
        assertEquals(R.id.float_icon, mark.getId());
        mark.performClick();
        assertEquals(MainActivity.class.getName(), className(shadowOf(service.get()).getNextStartedActivity()));
        service.destroy();
        assertFalse(wm.getViews().contains(mark));

        // the app's process goes to the background: leaving a screen stops the mark
        RunningAppProcessInfo behind = new RunningAppProcessInfo(context().getApplicationInfo().processName, 1, null);
        // A cached process importance makes the app count as in the background. Stopping any
        // screen then stops the service.
        behind.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(context().getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(behind));
        Robolectric.buildActivity(MainActivity.class).setup().stop();
        assertEquals(FloatViewService.class.getName(), className(app.getNextStoppedService()));
        // logged out: any screen's start stops it
        new PreferencesUtils(context()).putBoolean("login", false);
        start(AboutUsActivity.class);
        // Starting any screen while logged out stops the service.
        assertEquals(FloatViewService.class.getName(), className(app.getNextStoppedService()));
    }

    /** The share callback activity is declared, takes the callback and closes. */
    @Test
    public void wbShareTakesCallbackAndCloses() throws Exception {
        // getActivityInfo throws NameNotFoundException unless the activity is declared in the
        // manifest.
        context().getPackageManager().getActivityInfo(new ComponentName(context(), WBShareActivity.class), 0);
        Intent callback = new Intent(context(), WBShareActivity.class).putExtra("_weibo_resp_errcode", 0);
        assertTrue(start(WBShareActivity.class, callback).isFinishing());
    }

    /** A version file cut off before its info element closes goes on to MainActivity, as a failed check. */
    @Test
    public void splashCutOffVersionFileOpensMain() throws Exception {
        // The version file is cut off inside its info element, so parsing fails, and the splash
        // goes on to MainActivity as after a failed check.
        proxyAnswering(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<update>\n<info>\n"
                + "<version_code_user>1</version_code_user>\n");
        SplashActivity splash = start(SplashActivity.class);
        waitFor(splash::isFinishing);
        assertEquals(MainActivity.class.getName(), className(nextStarted(splash)));
    }
}
