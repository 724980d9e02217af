/*
 * Robolectric tests for the screens that show a user's past activity: the account centre's bill
 * tabs, the message list, the finished-order list with its prescription, details and rating pages,
 * and the settings and about screens. Most tests first call loggedIn() and create orders through
 * the same JSON api the app uses. They then start an activity and poll with waitFor until its list
 * adapter shows the expected rows. The small helpers wrap those api calls and turn list rows into
 * "|"-joined text. Lists load a page at a time, so further pages are fetched with pullUp on the
 * list's refresh view.
 */
package com.valtaren.littledoctor;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Adapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.valtaren.littledoctor.activity.AboutUsActivity;
import com.valtaren.littledoctor.activity.AccountCentralActivity;
import com.valtaren.littledoctor.activity.DetailsActivity;
import com.valtaren.littledoctor.activity.DiagnosisActivity;
import com.valtaren.littledoctor.activity.DoctorEvaluateActivity;
import com.valtaren.littledoctor.activity.MessageActivity;
import com.valtaren.littledoctor.activity.OfflineActivity;
import com.valtaren.littledoctor.activity.PrescriptionActivity;
import com.valtaren.littledoctor.activity.PrescriptionHugongActivity;
import com.valtaren.littledoctor.activity.PrescriptionHushiActivity;
import com.valtaren.littledoctor.activity.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HistoryTest extends AppTestBase {

    /**
     * Puts the session() parameters in front of the form, joined by "&", and returns the
     * response's "data" object. Callers read "result" from that object.
     */
    private JSONObject call(String name, String form) throws Exception {
        return api(name, session() + "&" + form).getJSONObject("data");
    }

    /** Books an order of the type at the stand-in and returns its id. */
    private int order(String type, String more) throws Exception {
        // The appointment is set one hour ahead (3600000 ms after now) and uses fixed coordinates.
        // `more` is appended verbatim, so it must be empty or start with "&", e.g. "&doctorId=11".
        // The returned id is data.result read as an int.
        return call("addOrdered", "type=" + type + "&address=" + enc("北京市东城区东长安街1号") + "&appointtime="
                + (System.currentTimeMillis() + 3600000) + "&x=116.41&y=39.91&descript=" + enc("头痛发热") + more)
                .getInt("result");
    }

    /**
     * Books an order and pays it online at once, so it counts toward the spending total and
     * appears in the bill tabs.
     */
    private void paid(String type, String more) throws Exception {
        call("pay", "id=" + order(type, more) + "&payType=" + enc("在线支付"));
    }

    /** Scrolls the list to its end and pulls on, as a finger does, to load the next page. */
    private static void pullUp(View fresh, AdapterView<?> list) {
        // The list is moved to its last row first, so the pull happens at its end. idleFor then
        // gives the scroll 100 ms on the main looper before the base class's pullUp(fresh) drags
        // the refresh view.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pullUp(fresh);
    }

    private static String title(Activity a) {
        return ((TextView) a.findViewById(R.id.cen_title)).getText().toString();
    }

    private String no(int order) throws Exception {
        return call("getOrdered", "id=" + order).getJSONObject("result").getString("no");
    }

    private static int rows(AdapterView<?> list) {
        Adapter a = list.getAdapter();
        // -1 when the list has no adapter yet, so a waitFor on a row count stays false rather than
        // failing with a null pointer.
        return a == null ? -1 : a.getCount();
    }

    /** The text of every row of a list, one "|"-joined block per row, rows joined by "\n". */
    private static String rowsText(AdapterView<?> list) {
        StringBuilder sb = new StringBuilder();
        // Each row is built by getView with no view to reuse, so its text comes from the adapter's
        // data and not from a recycled row.
        for (int i = 0; i < rows(list); i++) {
            sb.append(text(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return sb.toString();
    }

    /**
     * Balance and spending shown; each of the six tabs lists its own kind of bill, a page at a time, a failed
     * page again on the next pull, from the first page whenever a tab's page is made anew.
     */
    @Test
    public void accountCentreTabs() throws Exception {
        // Eleven general-doctor orders are more than one page of ten, so the all-bills tab and the
        // general-doctor tab each have a second page. Types 1, 3 and 5 get one order each.
        loggedIn();
        for (int i = 0; i < 11; i++) {
            paid("0", "");
        }
        paid("1", "&doctorId=11");
        paid("3", "");
        paid("5", "&keeptime=120");
        JSONObject u = call("getUserInfo", "").getJSONObject("result");
        // The balance and spending come in as the "yue" and "amount" extras, read here from
        // getUserInfo. The assertions below show them formatted as "￥ " plus two decimals.
        AccountCentralActivity a = start(AccountCentralActivity.class, new Intent(context(), AccountCentralActivity.class)
                .putExtra("yue", u.getString("yue")).putExtra("amount", u.getString("amount")));
        assertEquals("￥ 200.00", ((TextView) a.findViewById(R.id.acc_yue)).getText().toString());
        assertEquals("￥ 1050.00", ((TextView) a.findViewById(R.id.acc_leiji)).getText().toString());
        ViewGroup tabs = (ViewGroup) a.findViewById(R.id.sliding_tabs);
        assertEquals("全部|充值记录|全科医生|专家上门|静点输液|上门陪护|", text(tabs));

        // The all-bills tab mixes kinds, so it has no name and its kind count is skipped.
        // firstPage holds each tab's expected row count after the first load.
        String[] names = {null, "账户充值", "全科医生", "专家上门", "静点输液", "上门陪护"};
        int[] firstPage = {10, 1, 10, 1, 1, 1};
        for (int tab = 0; tab < 6; tab++) {
            ((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick();
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so a
            // tab's page is found by that tag without keeping references to it.
            View page = a.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab).getView();
            AdapterView<?> list = page.findViewById(R.id.zh_item);
            int expected = firstPage[tab];
            waitFor(() -> rows(list) == expected);
            String shown = rowsText(list);
            if (names[tab] != null) {
                // Splitting with limit -1 keeps trailing empty pieces, so the count of "name|" is
                // the number of pieces minus one. For example, ten general-doctor rows give eleven
                // pieces, a count of 10.
                assertEquals(shown, expected, shown.split(names[tab] + "\\|", -1).length - 1);
            }
            // Only these two tabs have more rows than one page holds.
            if (tab == 0 || tab == 2) {
                View fresh = page.findViewById(R.id.sample_fresh);
                // a next page that fails to come is asked for again on the next pull
                networkDown();
                pullUp(fresh, list);
                // Waits for the loading text to clear, so the failed request has ended before the
                // network comes back and the retry pull is made.
                waitFor(() -> !text(fresh).contains("正在加载"));
                networkUp();
                pullUp(page.findViewById(R.id.sample_fresh), list);
                // 15 is 10 rows plus 5 more in the all-bills tab. 11 is 10 rows plus 1 more for
                // general doctor.
                int all = tab == 0 ? 15 : 11;
                waitFor(() -> rows(list) == all);
            }
        }

        // back on the first tab, its page made anew: the next page is again the second
        ((ViewGroup) tabs.getChildAt(0)).getChildAt(0).performClick();
        View page = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0").getView();
        AdapterView<?> list = page.findViewById(R.id.zh_item);
        // Ten rows again, and then 15 after a single pull. This shows the page counter started
        // over at the second page instead of going on to a third.
        waitFor(() -> rows(list) == 10);
        pullUp(page.findViewById(R.id.sample_fresh), list);
        waitFor(() -> rows(list) == 15);

        // leaving the account centre before its pages come (the stand-in answers under its own lock)
        synchronized (server) {
            // A second account centre, built from the same intent, is taken through to destroy
            // while its page requests wait on the server's lock.
            Robolectric.buildActivity(AccountCentralActivity.class, a.getIntent()).setup().pause().stop().destroy();
        }
        // HttpUtils' static POOL executor is read by reflection, so the test can wait until no
        // request is running or queued.
        Field pool = HttpUtils.class.getDeclaredField("POOL");
        pool.setAccessible(true);
        ThreadPoolExecutor requests = (ThreadPoolExecutor) pool.get(null);
        waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
        // Runs whatever the finished requests posted to the main looper, so their callbacks reach
        // the destroyed activity within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Messages a page at a time, newest first; an order the doctor accepts writes one. */
    @Test
    public void messagesPageAndFollowOrders() throws Exception {
        loggedIn();
        // The first of nine orders is later marked as accepted, and its number must appear in the
        // top message.
        int first = order("0", "");
        for (int i = 0; i < 8; i++) {
            order("0", "");
        }
        // Waits a few milliseconds so the acceptance message is stamped later than anything
        // written before it and comes first in the newest-first list.
        Thread.sleep(5);
        doctorSide("/standin/order?id=" + first + "&status=1");
        MessageActivity a = start(MessageActivity.class);
        AdapterView<?> list = a.findViewById(R.id.mess_item);
        waitFor(() -> rows(list) == 10);
        String page1 = rowsText(list);
        // Row 0 must be the acceptance notice for the first order, with the order's "no" read back
        // through getOrdered.
        assertTrue(page1, page1.split("\n")[0].endsWith("|订单提醒|您的全科医生订单（No." + no(first) + "）已由张伟接单。|"));
        assertFalse(page1.contains("欢迎使用"));
        // The first page holds 10 rows and the pull brings two more. The last of them is the
        // welcome message, the oldest entry.
        pullUp(a.findViewById(R.id.message_fresh), list);
        waitFor(() -> rows(list) == 12);
        assertTrue(rowsText(list).split("\n")[11].contains("|欢迎使用|"));
    }

    /** Finished orders lead by provider kind to their pages; the doctor's can be rated once. */
    @Test
    public void diagnosisToPrescriptionAndRating() throws Exception {
        loggedIn();
        // Only the doctor's order is paid, because the details page checked later shows its price
        // and payment type.
        int doctor = order("0", "");
        call("pay", "id=" + doctor + "&payType=" + enc("在线支付"));
        int nurse = order("3", "");
        int carer = order("5", "");
        for (int id : new int[] {doctor, nurse, carer}) {
            // Status 3, together with a prescription and guidance, marks each order finished, so
            // all three appear in the diagnosis list.
            doctorSide("/standin/order?id=" + id + "&status=3&prescription=" + enc("布洛芬缓释胶囊 0.3g 每日两次")
                    + "&guidance=" + enc("多饮水，注意休息"));
        }
        DiagnosisActivity d = start(DiagnosisActivity.class);
        AdapterView<?> list = d.findViewById(R.id.list_diagnosis);
        waitFor(() -> rows(list) == 3);
        // The list runs newest first, so row 0 is the carer order booked last and row 2 is the
        // doctor's. Each kind opens its own page.
        Class<?>[] pages = {PrescriptionHugongActivity.class, PrescriptionHushiActivity.class, PrescriptionActivity.class};
        Intent[] opened = new Intent[3];
        for (int i = 0; i < 3; i++) {
            // The item is clicked with a null view. Position and id are both i.
            list.performItemClick(null, i, i);
            opened[i] = nextStarted(d);
            assertEquals(pages[i].getName(), opened[i].getComponent().getClassName());
        }
        assertTrue(text(start(PrescriptionHugongActivity.class, opened[0])).contains("我的陪护|"));
        assertTrue(text(start(PrescriptionHushiActivity.class, opened[1])).contains("我的静点|"));

        PrescriptionActivity p = start(PrescriptionActivity.class, opened[2]);
        assertTrue(text(p), text(p).contains("|布洛芬缓释胶囊 0.3g 每日两次|医嘱|多饮水，注意休息|"));
        assertTrue(text(p), text(p).contains("|头痛发热|"));
        assertEquals("医生评价", ((TextView) p.findViewById(R.id.dibu_01)).getText().toString());
        // The visit entry opens the details page, which shows the order's price, payment type and
        // order number.
        p.findViewById(R.id.pre_jiuzhen).performClick();
        String details = text(start(DetailsActivity.class, nextStarted(p)));
        assertTrue(details, details.contains("￥50.00|") && details.contains("支付方式：在线支付|就诊单号：" + doctor));

        p.findViewById(R.id.doc_pingjia).performClick();
        ShadowActivity shadow = shadowOf(p);
        // The rating screen is started for a result. Keeping its intent lets receiveResult hand
        // the result back to this page below.
        Intent rate = shadow.getNextStartedActivityForResult().intent;
        DoctorEvaluateActivity e = start(DoctorEvaluateActivity.class, rate);
        AdapterView<?> tags = e.findViewById(R.id.pj_biaoqian);
        waitFor(() -> rows(tags) == 8);
        // Submitting checks the text first and the tags second, so each empty case gets its own
        // toast.
        e.findViewById(R.id.eva_dibu).performClick();
        assertEquals("请输入评价内容！", ShadowToast.getTextOfLatestToast());
        ((EditText) e.findViewById(R.id.getEdt)).setText("讲解很耐心");
        e.findViewById(R.id.eva_dibu).performClick();
        assertEquals("请选择评论标签！", ShadowToast.getTextOfLatestToast());
        // The fourth star gives the score of 4 that the saved reply shows below.
        e.findViewById(R.id.start04).performClick();
        ((CheckBox) tags.getAdapter().getView(1, null, tags).findViewById(R.id.rb_item)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle(); // the check reaches the screen through its handler
        e.findViewById(R.id.eva_dibu).performClick();
        waitFor(e::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // Passes the rating screen's result code and intent back to the prescription page, which
        // then changes its bottom label.
        shadow.receiveResult(rate, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
        assertEquals("已评论", ((TextView) p.findViewById(R.id.dibu_01)).getText().toString());

        String doctorId = rate.getStringExtra("puserId");
        // evaluateType -1 with start 0 and length 10 asks for the doctor's first replies. The
        // newest reply must hold the text and score entered above.
        JSONObject reply = api("getReply", session() + "&puserId=" + doctorId + "&evaluateType=-1&start=0&length=10")
                .getJSONObject("data").getJSONObject("result").getJSONArray("list").getJSONObject(0);
        assertEquals("讲解很耐心|4", reply.getString("content") + "|" + reply.getInt("score"));
        // The tag checked at row 1 must now be among the doctor's tags.
        assertTrue(call("getTag", "puserId=" + doctorId).toString().contains("专业负责"));

        // the list again: the rated order's page says so from the start
        DiagnosisActivity again = start(DiagnosisActivity.class);
        AdapterView<?> list2 = again.findViewById(R.id.list_diagnosis);
        waitFor(() -> rows(list2) == 3);
        // Row 2 is the doctor's order, and its page opens already marked as rated.
        list2.performItemClick(null, 2, 2);
        PrescriptionActivity p2 = start(PrescriptionActivity.class, nextStarted(again));
        assertEquals("已评论", ((TextView) p2.findViewById(R.id.dibu_01)).getText().toString());

        // a page more, then back from an order: the list shows each order once
        ActivityController<DiagnosisActivity> back = Robolectric.buildActivity(DiagnosisActivity.class).create().start();
        // The activity is created and started but not resumed yet, so the load from the first
        // resume can be told apart.
        AdapterView<?> list3 = back.get().findViewById(R.id.list_diagnosis);
        View fresh = back.get().findViewById(R.id.diagnosis_fresh);
        waitFor(() -> rows(list3) == 3);
        // Each load gives the list a new adapter object, so a change of identity marks a finished
        // load.
        Object first = list3.getAdapter();
        back.postCreate(null).resume().visible(); // the first resume loads page 1 once more
        waitFor(() -> list3.getAdapter() != first);
        // There are only three finished orders, so this pull adds nothing, and the loading text
        // still has to clear.
        pullUp(fresh, list3);
        waitFor(() -> !text(fresh).contains("正在加载"));
        Object shown = list3.getAdapter();
        // A full stop-and-return cycle loads page 1 again. The count must still be 3, not 6, so
        // rows are replaced and not appended.
        back.pause().stop().restart().start().resume();
        waitFor(() -> list3.getAdapter() != shown || rows(list3) != 3);
        assertEquals(3, rows(list3));
    }

    /** Offline map is a title and back; clearing the cache deletes the app's folder; about us shows. */
    @Test
    public void settingsAndAbout() throws Exception {
        SettingActivity s = start(SettingActivity.class);
        s.findViewById(R.id.set_lxmap).performClick();
        OfflineActivity offline = start(OfflineActivity.class, nextStarted(s));
        assertEquals("离线地图", title(offline));
        offline.findViewById(R.id.titlt_back).performClick();
        assertTrue(offline.isFinishing());

        // The cache folder is the package's own folder on external storage. A file in a subfolder
        // makes sure the clear removes a non-empty tree.
        File folder = new File(Environment.getExternalStorageDirectory(), context().getPackageName());
        new File(folder, "img").mkdirs();
        Files.write(new File(folder, "img/a.png").toPath(), new byte[] {1, 2, 3});
        s.findViewById(R.id.set_qkhc).performClick();
        // dialog_btn1 is the confirm button. Only after confirming is the folder gone.
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_btn1).performClick();
        assertFalse(folder.exists());

        Activity about = start(AboutUsActivity.class);
        assertEquals("关于我们", title(about));
    }
}
