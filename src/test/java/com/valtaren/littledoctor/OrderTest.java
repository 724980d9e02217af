/*
 * Tests an order's own screens under Robolectric against a local HTTP server. Each test logs in
 * and builds its orders through the FlowTestBase helpers (order, api, doctorSide). It then opens
 * WaitingActivity, ExpertsWaitActivity, MedicalWaitActivity, PayActivity or a doctor page from an
 * intent, taps views and waits for text, toasts or started intents. Finally it reads the order's
 * stored fields back with stored. Cancelling always ends in confirmCancel, which needs the cancel
 * question to be the latest dialog. The recorder field and the static BillingClient.approve flag
 * outlive a test, so reset() puts both back after every test.
 */
package com.valtaren.littledoctor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.valtaren.littledoctor.activity.DoctorProfileActivity;
import com.valtaren.littledoctor.activity.ExpertsWaitActivity;
import com.valtaren.littledoctor.activity.MedicalWaitActivity;
import com.valtaren.littledoctor.activity.PayActivity;
import com.valtaren.littledoctor.activity.ReservationExperts01Activity;
import com.valtaren.littledoctor.activity.ReservationExpertsActivity;
import com.valtaren.littledoctor.activity.WaitingActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.billing.BillingClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An order's own screens: waiting, doctor profile and ratings, detailed address, cancel and pay. */
public class OrderTest extends FlowTestBase {
    /**
     * Set only by recordRequests and left null in tests that never record, which is why reset
     * checks it before stopping.
     */
    private HttpServer recorder;

    /**
     * Runs after every test, so a test that approved billing cannot make a later test's payment
     * succeed. stop(0) closes the recorder without waiting for open exchanges.
     */
    @After
    public void reset() {
        BillingClient.approve = false;
        if (recorder != null) {
            recorder.stop(0);
        }
    }

    /**
     * Blocks until the text "费用：" appears, which marks the order as loaded, so callers can go
     * straight to the screen's buttons.
     */
    private WaitingActivity waiting(String id) {
        WaitingActivity w = start(WaitingActivity.class, new Intent(context(), WaitingActivity.class).putExtra("orderId", id));
        waitFor(() -> text(w).contains("费用："));
        return w;
    }

    /** Confirms the "是否取消订单？" dialog on screen. */
    private void confirmCancel() {
        // Only the most recent dialog is checked, so no other dialog may open between the cancel
        // tap and this call.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(text(dialog.getWindow().getDecorView()).contains("是否取消订单？"));
        tap(dialog.getWindow().findViewById(R.id.dialog_btn1));
    }

    /** Puts a recorder between the app and the stand-in; it keeps the last request body of each API. */
    private Map<String, String> recordRequests() throws Exception {
        // A concurrent map, because the handler runs on the HttpServer's threads while the test
        // reads it on the main thread. The key is the last path segment: "/x/y/getReply.do" is
        // stored as "getReply.do", and a later call to the same API overwrites the earlier body.
        Map<String, String> bodies = new ConcurrentHashMap<>();
        // Requests are forwarded through this HTTP proxy on server.port() rather than opened
        // directly.
        Proxy standIn = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.port()));
        // Port 0 lets the system pick a free port; the chosen port is read back when
        // http.proxyPort is set below.
        recorder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        recorder.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath();
            // The body is stored before forwarding, so it is recorded even if the forward later
            // fails.
            bodies.put(path.substring(path.lastIndexOf('/') + 1), new String(body, StandardCharsets.UTF_8));
            // A request that reaches a proxy carries an absolute URI, so getRequestURI holds host
            // and path and can be reopened as is through standIn.
            HttpURLConnection c = (HttpURLConnection) ex.getRequestURI().toURL().openConnection(standIn);
            c.setRequestMethod(ex.getRequestMethod());
            // Only requests that carry a body open an output stream; bodyless requests are
            // forwarded with just their method.
            if (body.length > 0) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", ex.getRequestHeaders().getFirst("Content-Type"));
                c.getOutputStream().write(body);
            }
            byte[] answer = c.getInputStream().readAllBytes();
            // Declaring the exact byte count gives the app a fixed-length response with the
            // server's status code.
            ex.sendResponseHeaders(c.getResponseCode(), answer.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(answer);
            }
        });
        recorder.start();
        // From here on, HTTP connections that follow the system proxy setting reach the recorder
        // on its own port.
        System.setProperty("http.proxyPort", String.valueOf(recorder.getAddress().getPort()));
        return bodies;
    }

    @Test
    public void nearbyDoctorShowsProfileAndRatings() throws Exception {
        // The first order is closed (status 3) by doctor 7 and rated 5 with tags 0 and 1. That
        // leaves exactly one rating for the doctor when the second order's profile is opened.
        loggedIn();
        String earlier = order("0", "");
        doctorSide("/standin/order?id=" + earlier + "&status=3&doctorId=7");
        api("addReply", session() + "&orderId=" + earlier + "&score=5&tagreplyId=0,1&content=" + enc("医生很耐心"));
        String id = order("0", "");
        // Recording starts only after setup, so the map holds what the profile screen itself
        // sends.
        Map<String, String> sent = recordRequests();
        ReservationExpertsActivity doctor = firstNearbyDoctor(id);
        assertTrue(text(doctor).contains("张伟/") && text(doctor).contains("从事全科临床工作十余年"));
        tap(doctor.findViewById(R.id.doc_xiangxipj));
        TextView praised = doctor.findViewById(R.id.num_02);
        // The praised counter num_02 reads "1" for the single rating, and its two tags are shown
        // joined by '|'.
        waitFor(() -> text(doctor).contains("医生很耐心") && text(doctor).contains("态度好|专业负责")
                && "1".equals(praised.getText().toString()));
        assertTrue(text(doctor).contains("|1|"));
        assertEquals("0", ((TextView) doctor.findViewById(R.id.num_04)).getText().toString());
        // The trailing "&" keeps a short id from matching a longer one: with id "1", "orderId=12&"
        // would not pass.
        assertTrue(sent.get("getReply.do").contains("orderId=" + id + "&"));
        // Tapping ev_rl04 sends getReply.do again with evaluateType=5, and the list is refilled
        // without the earlier comment.
        tap(doctor.findViewById(R.id.ev_rl04));
        waitFor(() -> sent.get("getReply.do").contains("evaluateType=5"));
        waitFor(() -> !text(doctor).contains("医生很耐心"));
    }

    /** Opens the first nearby doctor of the order's waiting screen. */
    private ReservationExpertsActivity firstNearbyDoctor(String id) {
        WaitingActivity waiting = waiting(id);
        ListView near = waiting.findViewById(R.id.apptt_list);
        waitFor(() -> near.getChildCount() == 3);
        near.performItemClick(near.getChildAt(0), 0, 0);
        return start(ReservationExpertsActivity.class, started(waiting, ReservationExpertsActivity.class));
    }

    @Test
    public void ratingsLoadTheirNextPageWhenPulledUpAtTheEnd() throws Exception {
        loggedIn();
        // Thirteen closed and rated orders, with tagreplyId cycling through i % 8. Orders 0–7
        // cover tags 0–7, and order 12 reuses tag 4, so the tag grid ends with eight entries.
        for (int i = 0; i < 13; i++) {
            String done = order("0", "");
            doctorSide("/standin/order?id=" + done + "&status=3&doctorId=7");
            api("addReply", session() + "&orderId=" + done + "&score=5&tagreplyId=" + i % 8 + "&content=" + enc("评价" + i));
        }
        ReservationExpertsActivity doctor = firstNearbyDoctor(order("0", ""));
        tap(doctor.findViewById(R.id.doc_xiangxipj));
        GridView tags = doctor.findViewById(R.id.fg_ev_button);
        ListView ratings = doctor.findViewById(R.id.eva_list);
        // The first load brings 10 ratings of the 13.
        waitFor(() -> tags.getCount() == 8 && ratings.getCount() == 10);
        ScrollView scroll = doctor.findViewById(R.id.eva_scroll);
        // Scrolling by the child's full height is clamped at the end. The assertFalse below
        // confirms that no downward scroll remains, which has to hold before the pull-up.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertFalse(scroll.canScrollVertically(1));
        pullUp(doctor.findViewById(R.id.eva_xr));
        // The pull-up brings the remaining 3, so the count goes from 10 to 13.
        waitFor(() -> ratings.getCount() == 13);
        assertTrue(text(doctor).contains("评价0|"));
    }

    @Test
    public void detailedAddressIsAddedAndAnEmptyOneRefused() throws Exception {
        loggedIn();
        String id = order("0", "");
        WaitingActivity waiting = waiting(id);
        // The first tap comes with the field empty and is refused by a toast; nothing is saved.
        tap(waiting.findViewById(R.id.add_dizhi));
        assertEquals("请输入正确的地址！", toast());
        ((EditText) waiting.findViewById(R.id.et_dizhi)).setText("3号楼2单元501");
        tap(waiting.findViewById(R.id.add_dizhi));
        waitFor(() -> "详细地址已保存".equals(toast()));
        // The key is spelled "detailedAdress" as the server stores it. After saving, the input is
        // hidden (INVISIBLE) and the address is shown as text.
        assertEquals("3号楼2单元501", stored(id, "detailedAdress"));
        assertEquals(View.INVISIBLE, waiting.findViewById(R.id.et_dizhi).getVisibility());
        assertTrue(text(waiting).contains("3号楼2单元501"));
    }

    @Test
    public void gpOrderIsCancelledThroughTheDialog() throws Exception {
        loggedIn();
        String id = order("0", "");
        WaitingActivity waiting = waiting(id);
        tap(waiting.findViewById(R.id.wat_cancel));
        confirmCancel();
        waitFor(waiting::isFinishing);
        assertEquals(true, stored(id, "cancelled"));
        // Opening PayActivity for the cancelled id finishes it at once with a toast, which shows
        // that the order no longer resolves.
        PayActivity pay = start(PayActivity.class, new Intent(context(), PayActivity.class).putExtra("orderId", id).putExtra("type", "1"));
        waitFor(pay::isFinishing);
        assertEquals("订单不存在", toast());
    }

    @Test
    public void unpaidOrderGoesBackToItsWaitingScreen() throws Exception {
        loggedIn();
        String id = order("0", "");
        WaitingActivity waiting = waiting(id);
        // BillingClient.approve is false here (reset() restores it), so the confirm tap cannot
        // complete a payment.
        tap(waiting.findViewById(R.id.wat_pay));
        Intent toPay = started(waiting, PayActivity.class);
        assertEquals("1", toPay.getStringExtra("type"));
        PayActivity pay = start(PayActivity.class, toPay);
        waitFor(() -> text(pay).contains("￥ 50"));
        assertTrue(text(pay).contains(id));
        tap(pay.findViewById(R.id.pay_queren));
        // The screen finishes without starting anything, and payStatus stays "1".
        assertEquals("支付未完成", toast());
        assertTrue(pay.isFinishing());
        assertNull(nextStarted(pay));
        assertEquals("1", stored(id, "payStatus"));
    }

    @Test
    public void approvedPaymentMarksTheOrderPaidAndOpensItsScreen() throws Exception {
        loggedIn();
        BillingClient.approve = true;
        // Each row gives the order type, extra order parameters, the PayActivity type and the
        // screen expected after payment. For example, order type "1" with doctorId 11 pays as type
        // "2" and opens ExpertsWaitActivity.
        Object[][] cases = {{"1", "&doctorId=11", "2", ExpertsWaitActivity.class},
                {"3", "", "3", MedicalWaitActivity.class}, {"5", "&keeptime=60", "5", MedicalWaitActivity.class}};
        for (Object[] c : cases) {
            String id = order((String) c[0], (String) c[1]);
            PayActivity pay = start(PayActivity.class, new Intent(context(), PayActivity.class)
                    .putExtra("orderId", id).putExtra("type", (String) c[2]));
            // The confirm button is tapped only once it is enabled.
            waitFor(() -> pay.findViewById(R.id.pay_queren).isEnabled());
            tap(pay.findViewById(R.id.pay_queren));
            Intent next = started(pay, (Class<?>) c[3]);
            // A paid order has payStatus "0", where an unpaid one has "1".
            assertEquals("0", stored(id, "payStatus"));
            assertEquals(id, next.getStringExtra("orderId"));
            // ExpertsWaitActivity gets no "type" extra; the MedicalWaitActivity rows get the
            // PayActivity type passed on.
            assertEquals(c[3] == ExpertsWaitActivity.class ? null : c[2], next.getStringExtra("type"));
            // Reopening PayActivity with the same intent now shows the paid notice, and its
            // confirm button stays disabled.
            PayActivity again = start(PayActivity.class, pay.getIntent());
            waitFor(() -> text(again).contains("订单已支付"));
            assertFalse(again.findViewById(R.id.pay_queren).isEnabled());
        }
    }

    @Test
    public void cancellingInTheProfileOfAnAcceptedExpertAsksOnTheWaitingScreen() throws Exception {
        loggedIn();
        String id = order("0", "");
        // Doctor 11 accepts the order (status 1) and it is paid through the API, so the waiting
        // list holds just that one doctor.
        doctorSide("/standin/order?id=" + id + "&status=1&doctorId=11");
        api("pay", session() + "&id=" + id + "&payType=" + enc("在线支付"));
        WaitingActivity waiting = waiting(id);
        ListView doctors = waiting.findViewById(R.id.apptt_list);
        waitFor(() -> doctors.getChildCount() == 1);
        doctors.performItemClick(doctors.getChildAt(0), 0, 0);
        Intent toProfile = started(waiting, DoctorProfileActivity.class);
        DoctorProfileActivity profile = start(DoctorProfileActivity.class, toProfile);
        assertTrue(text(profile).contains("陈建国/") && text(profile).contains("取消预约"));
        // On an accepted doctor's profile, pay_btzf reads "取消预约" and leads to the cancel dialog
        // instead of a payment.
        tap(profile.findViewById(R.id.pay_btzf));
        confirmCancel();
        waitFor(profile::isFinishing);
        assertEquals(true, stored(id, "cancelled"));
        // Because the result is handed back by hand, before/after must be compared. assertNotSame
        // proves the waiting screen opened a new cancel dialog rather than the test seeing the
        // profile's.
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(waiting).receiveResult(toProfile, Activity.RESULT_OK, shadowOf(profile).getResultIntent());
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotSame(before, asked);
        assertTrue(text(asked.getWindow().getDecorView()).contains("是否取消订单？"));
    }

    @Test
    public void expertWaitingScreenShowsTheOrderAndDialsPaysAndCancels() throws Exception {
        loggedIn();
        // An expert order for doctor 11 that no one has accepted yet, so it is still unpaid.
        String id = order("1", "&doctorId=11");
        ExpertsWaitActivity waiting = start(ExpertsWaitActivity.class,
                new Intent(context(), ExpertsWaitActivity.class).putExtra("orderId", id));
        waitFor(() -> text(waiting).contains("陈建国"));
        assertTrue(text(waiting).contains("等待接单") && text(waiting).contains("北京市东城区东长安街1号")
                && text(waiting).contains("订单未支付") && text(waiting).contains("|300|"));
        tap(waiting.findViewById(R.id.exper_ap_phone));
        // The phone row starts an intent whose data is the doctor's number as a tel: Uri.
        assertEquals(Uri.parse("tel:13900000011"), nextStarted(waiting).getData());
        tap(waiting.findViewById(R.id.exper_wat_pay));
        assertEquals(id, started(waiting, PayActivity.class).getStringExtra("orderId"));
        tap(waiting.findViewById(R.id.exper_zhuanjia));
        DoctorProfileActivity profile = start(DoctorProfileActivity.class, started(waiting, DoctorProfileActivity.class));
        // On this unaccepted, unpaid order the same pay_btzf button starts PayActivity with type
        // "2", where the accepted doctor's profile in the test above leads to cancelling instead.
        tap(profile.findViewById(R.id.pay_btzf));
        Intent toPay = started(profile, PayActivity.class);
        assertEquals(id, toPay.getStringExtra("orderId"));
        assertEquals("2", toPay.getStringExtra("type"));

        // The waiting screen is still alive, because the profile was started from an intent rather
        // than in its place.
        tap(waiting.findViewById(R.id.exper_wat_cancel));
        confirmCancel();
        waitFor(waiting::isFinishing);
        assertEquals(true, stored(id, "cancelled"));
    }

    @Test
    public void expertWaitingScreenTakesNoTapsWithoutItsOrder() throws Exception {
        loggedIn();
        String id = order("1", "&doctorId=11");
        // With the network down the first load fails. The disappearance of "正在刷新" marks that the
        // failed attempt has finished.
        networkDown();
        ExpertsWaitActivity failed = start(ExpertsWaitActivity.class,
                new Intent(context(), ExpertsWaitActivity.class).putExtra("orderId", id));
        waitFor(() -> !text(failed).contains("正在刷新"));
        networkUp();
        // The order is cancelled before the second screen opens, so that screen loads no order and
        // shows the "not found" toast.
        api("cancelOrdered", session() + "&id=" + id);
        ExpertsWaitActivity gone = start(ExpertsWaitActivity.class, failed.getIntent());
        waitFor(() -> "订单不存在".equals(toast()));
        // Covers both ways of lacking an order, a failed load and a missing order. None of the
        // three taps may start an activity on either screen.
        for (ExpertsWaitActivity waiting : new ExpertsWaitActivity[]{failed, gone}) {
            tap(waiting.findViewById(R.id.exper_wat_pay));
            tap(waiting.findViewById(R.id.exper_zhuanjia));
            tap(waiting.findViewById(R.id.exper_ap_phone));
            assertNull(nextStarted(waiting));
        }
    }

    /** Whether row of the doctors near shows a stand-in photo (64 px) as its icon. */
    private static boolean photo(ListView near, int row) {
        // Only a bitmap 64 px wide counts as a loaded photo; the default icon fails either the
        // BitmapDrawable check or the width check.
        Drawable d = ((ImageView) near.getChildAt(row).findViewById(R.id.ad_ap_icon)).getDrawable();
        return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
    }

    @Test
    public void nearbyDoctorWithoutPhotoShowsTheDefaultIcon() throws Exception {
        loggedIn();
        // booked beside 王强, who has no photo, so his row comes first, on a view the list used before
        String id = api("addOrdered", session() + "&type=0&address=" + enc("北京市朝阳区") + "&x=116.44&y=39.92&appointtime="
                + tomorrowAt(10, 30)).getJSONObject("data").getString("result");
        ListView near = waiting(id).findViewById(R.id.apptt_list);
        // Waiting until rows 1 and 2 have their photos gives row 0 the same time to pick up a
        // wrong one, so the assertFalse below is not made too early.
        waitFor(() -> near.getChildCount() == 3 && photo(near, 1) && photo(near, 2));
        assertTrue(text(near.getChildAt(0)).startsWith("王强/"));
        assertFalse(photo(near, 0));
    }

    @Test
    public void cancellingInThePageOfAnAcceptedCarerAsksOnTheWaitingScreen() throws Exception {
        loggedIn();
        // A type "5" order with keeptime 60, accepted (status 1) without a named doctor.
        String id = order("5", "&keeptime=60");
        doctorSide("/standin/order?id=" + id + "&status=1");
        MedicalWaitActivity waiting = start(MedicalWaitActivity.class, new Intent(context(), MedicalWaitActivity.class)
                .putExtra("orderId", id).putExtra("type", "5"));
        // The list is found in the view of the last fragment the manager returns.
        List<Fragment> shown = waiting.getSupportFragmentManager().getFragments();
        ListView carers = shown.get(shown.size() - 1).getView().findViewById(R.id.apptt_list);
        waitFor(() -> carers.getChildCount() == 1);
        carers.performItemClick(carers.getChildAt(0), 0, 0);
        Intent toPage = started(waiting, ReservationExperts01Activity.class);
        ReservationExperts01Activity page = start(ReservationExperts01Activity.class, toPage);
        // res_quxiao finishes the page at once; the cancel question is asked only on the waiting
        // screen once the result arrives.
        tap(page.findViewById(R.id.res_quxiao));
        assertTrue(page.isFinishing());
        Dialog before = ShadowDialog.getLatestDialog();
        shadowOf(waiting).receiveResult(toPage, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        Dialog asked = ShadowDialog.getLatestDialog();
        assertNotSame(before, asked);
        assertTrue(text(asked.getWindow().getDecorView()).contains("是否取消订单？"));
    }
}
