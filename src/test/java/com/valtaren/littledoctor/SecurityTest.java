/*
 * Tests the screens reached from the security centre against the local server: real-name approval,
 * e-mail binding, password change and reset, and phone change. safeCenter opens SafeCenterActivity
 * with extras built from the server's current user, and open follows one of its rows to the screen
 * it starts. click taps a view and waits for a given toast, which makes it the main check for each
 * validation step. Verification codes are read by reflection from the server's codes map. Each
 * outcome is then confirmed through the stored user, a fresh login or a reopened centre.
 */
package com.valtaren.littledoctor;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.littledoctor.activity.ChangePwdActivity;
import com.valtaren.littledoctor.activity.EmailApproveActivity;
import com.valtaren.littledoctor.activity.ForgetPwdActivity;
import com.valtaren.littledoctor.activity.FuwuWebActivity;
import com.valtaren.littledoctor.activity.NameApproveActivity;
import com.valtaren.littledoctor.activity.PhoneChangeActivity;
import com.valtaren.littledoctor.activity.SafeCenterActivity;
import com.valtaren.littledoctor.utils.MD5Util;
import com.valtaren.littledoctor.utils.PreferencesUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SecurityTest extends AppTestBase {

    /** The security centre with the extras MainActivity gives it from getUserInfo. */
    private SafeCenterActivity safeCenter() throws Exception {
        // JSONObject.getString throws when a key is missing, so every listed field must be present
        // in the user. It is called again after each change so the centre shows the new state.
        JSONObject u = user();
        Intent i = new Intent(context(), SafeCenterActivity.class).putExtra("isemail", u.getBoolean("isemail"));
        for (String k : new String[] {"phone", "email", "realname", "idcard", "idcardurl", "idcardstatus"}) {
            i.putExtra(k, u.getString(k));
        }
        return start(SafeCenterActivity.class, i);
    }

    /** Opens what a row of the security centre starts. */
    private <T extends Activity> T open(SafeCenterActivity safe, int row, Class<T> type) {
        // Checks that the row started the expected class, then starts that very intent so its
        // extras reach the screen.
        safe.findViewById(row).performClick();
        Intent next = nextStarted(safe);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The device's media provider as far as a camera intent needs it (it scans the photo's file). */
    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** The code the stand-in sent (its SMS / mail out-box). */
    @SuppressWarnings("unchecked")
    private String sentCode(String key) throws Exception {
        // codes is a private field, so reflection is the only way to read it. Keys are a phone
        // number for SMS, or "1|" plus the address for mail; the result is null if no code was
        // sent to that key.
        Field f = StandInServer.class.getDeclaredField("codes");
        f.setAccessible(true);
        return ((Map<String, String>) f.get(server)).get(key);
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static String shown(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void click(Activity a, int id, String toast) {
        // Clearing old toasts first stops an identical earlier toast from satisfying the wait.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // If a different toast appears, the wait keeps going until it times out, so the expected
        // text must match exactly.
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private boolean logsIn(String phone, String pwd) throws Exception {
        // True only when the login reply's data.code is "200". The password is MD5-hashed before
        // it is sent.
        return "200".equals(api("login", "mobile=" + phone + "&password=" + MD5Util.md5(pwd))
                .getJSONObject("data").getString("code"));
    }

    /** Name, a real ID number, the hand-held photo and the terms go to authRealname; then shown masked. */
    @Test
    public void realNameApproval() throws Exception {
        loggedIn();
        SafeCenterActivity safe = safeCenter();
        assertEquals("未认证", shown(safe, R.id.shiming_rzzt));
        NameApproveActivity a = open(safe, R.id.rl_sf_shiming, NameApproveActivity.class);
        // Checks run in a fixed order: name, then ID number, then photo, then terms, so each click
        // reports only the first failing field.
        click(a, R.id.lj_renzheng, "名字不能为空！");
        type(a, R.id.real_name, "张三");
        type(a, R.id.shenfen_card, "110105194912310021");
        // Both numbers are 18 characters long; this one is refused and the one ending in "X" below
        // passes.
        click(a, R.id.lj_renzheng, "请输入正确的身份证号！");
        type(a, R.id.shenfen_card, "11010519491231002X");
        click(a, R.id.lj_renzheng, "请选择手持身份证照片！");

        // camera, then crop
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        a.findViewById(R.id.name_icon).performClick();
        ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.paizhao).performClick();
        ShadowActivity shadow = shadowOf(a);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // An empty result: the camera hands back no data, so the crop step starts without any from
        // this intent.
        shadow.receiveResult(camera, Activity.RESULT_OK, new Intent());
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        // The 250-wide crop is shown at its own size.
        assertEquals(250, ((android.graphics.drawable.BitmapDrawable) ((ImageView) a.findViewById(R.id.name_icon))
                .getDrawable()).getBitmap().getWidth());
        // the ID photo to upload stays in the app's own folder, not on shared storage
        assertFalse(new File(Environment.getExternalStorageDirectory(), "identity.jpg").exists());
        // With name, ID and photo in place, only the unchecked terms box stops the submission.
        click(a, R.id.lj_renzheng, "请勾选医疗服务条款！");

        // the terms: a page shipped with the app, in a WebView
        a.findViewById(R.id.nmpp_tk).performClick();
        FuwuWebActivity terms = start(FuwuWebActivity.class, nextStarted(a));
        String url = shadowOf((WebView) terms.findViewById(R.id.fuwu_web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/fuwu.html", url);
        try (InputStream in = context().getAssets().open("fuwu.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("服务条款"));
        }

        ((CheckBox) a.findViewById(R.id.nmpp_fuwu)).setChecked(true);
        click(a, R.id.lj_renzheng, "提交成功，请等待审核");
        assertTrue(a.isFinishing());
        JSONObject u = user();
        // After submission the server holds the name, the ID and idcardstatus "1", which the
        // centre then shows as under review.
        assertEquals("张三|11010519491231002X|1", u.getString("realname") + "|" + u.getString("idcard") + "|"
                + u.getString("idcardstatus"));

        safe = safeCenter();
        assertEquals("认证审核中", shown(safe, R.id.shiming_rzzt));
        a = open(safe, R.id.rl_sf_shiming, NameApproveActivity.class);
        // Masking keeps the last character of the name and the first 3 and last 7 characters of
        // the ID: "张三" becomes "*三", and "11010519491231002X" becomes "110" + 8 stars + "231002X".
        assertEquals("*三", shown(a, R.id.real_name01));
        assertEquals("110********231002X", shown(a, R.id.shenfen_card01));
    }

    /** A bad address is refused; sendMail starts the 60 s countdown and authMail binds the address. */
    @Test
    public void emailBinding() throws Exception {
        loggedIn();
        SafeCenterActivity safe = safeCenter();
        assertEquals("未认证", shown(safe, R.id.youxiang_rzzt));
        EmailApproveActivity a = open(safe, R.id.rl_sf_youxiang, EmailApproveActivity.class);
        type(a, R.id.my_email, "li@example");
        click(a, R.id.ema_code, "请输入正确邮箱账号！");
        type(a, R.id.my_email, "li@example.com");
        // A valid address starts the countdown and makes the button unclickable.
        a.findViewById(R.id.ema_code).performClick();
        waitFor(() -> !a.findViewById(R.id.ema_code).isClickable());
        // Either "59s" or "60s", since one tick may already have passed when this is checked.
        assertTrue(shown(a, R.id.ema_code).matches("(59|60)s"));
        // Advancing the main looper 61 seconds runs the whole countdown and restores the label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("获取验证码", shown(a, R.id.ema_code));
        // The mail code is keyed by "1|" followed by the address.
        String code = sentCode("1|li@example.com");
        assertNotNull(code);
        click(a, R.id.bd_youxiang, "请输入验证码！");
        type(a, R.id.email_yzm, code);
        click(a, R.id.bd_youxiang, "邮箱认证成功");
        assertTrue(a.isFinishing());

        safe = safeCenter();
        assertEquals("已认证", shown(safe, R.id.youxiang_rzzt));
        assertEquals("li@example.com", shown(open(safe, R.id.rl_sf_youxiang, EmailApproveActivity.class), R.id.my_email01));
    }

    /** upModifyPWd: the stand-in refuses a wrong old password and keeps the MD5 of the new one. */
    @Test
    public void changePassword() throws Exception {
        loggedIn();
        ChangePwdActivity a = open(safeCenter(), R.id.sf_xiugaimm, ChangePwdActivity.class);
        // The phone is shown masked: "13800000000" appears as "138****0000".
        assertEquals("138****0000", shown(a, R.id.change_phone));
        click(a, R.id.change_queding, "请输入旧密码！");
        type(a, R.id.change_yanzhengma, "111111");
        type(a, R.id.change_xinmima, "6543");
        // A four-character password is refused by its length before any request is made.
        click(a, R.id.change_queding, "请输入6位或者8位以上的密码！");
        type(a, R.id.change_xinmima, "654321");
        // A wrong old password is rejected by the server, and the screen stays open.
        click(a, R.id.change_queding, "旧密码错误");
        assertFalse(a.isFinishing()); // the user corrects the old password on the same screen
        loggedIn(); // with the old password

        a = open(safeCenter(), R.id.sf_xiugaimm, ChangePwdActivity.class);
        type(a, R.id.change_yanzhengma, "123456");
        type(a, R.id.change_xinmima, "654321");
        click(a, R.id.change_queding, "密码修改成功");
        assertTrue(logsIn("13800000000", "654321"));
    }

    /** sendCode then forgetPwd: the code from the stand-in and a new password reset it. */
    @Test
    public void forgetPassword() throws Exception {
        loggedIn();
        ForgetPwdActivity a = open(safeCenter(), R.id.sf_zhaohuimm, ForgetPwdActivity.class);
        assertEquals("13800000000", shown(a, R.id.forget_phone));
        click(a, R.id.forget_queding, "请输入验证码！");
        click(a, R.id.forget_code, "验证码已发送");
        // Sending the code turns the button label into a countdown ending in "s".
        assertTrue(shown(a, R.id.forget_code).endsWith("s"));
        type(a, R.id.forget_yanzhengma, sentCode("13800000000"));
        click(a, R.id.forget_queding, "请输入新密码！");
        type(a, R.id.forget_xinmima, "11223");
        // A five-character password is refused by its length, as on the change screen.
        click(a, R.id.forget_queding, "请输入6位或者8位以上的密码！");
        type(a, R.id.forget_xinmima, "112233");
        click(a, R.id.forget_queding, "密码已重置");
        assertTrue(a.isFinishing());
        assertTrue(logsIn("13800000000", "112233"));
    }

    /** sendCode to the new phone then changePhone: the account and the stored phone change. */
    @Test
    public void changePhone() throws Exception {
        loggedIn();
        PhoneChangeActivity a = open(safeCenter(), R.id.sf_biangeng, PhoneChangeActivity.class);
        assertEquals("13800000000", shown(a, R.id.bg_phone));
        type(a, R.id.bg_xinphone, "1391111222");
        // A ten-digit number is refused before any code is sent; the eleven-digit one below is
        // accepted.
        click(a, R.id.bg_code, "请输入正确的手机号！");
        type(a, R.id.bg_xinphone, "13911112222");
        click(a, R.id.bg_queding, "请输入验证码！");
        click(a, R.id.bg_code, "验证码已发送");
        type(a, R.id.bg_yanzhengma, sentCode("13911112222"));
        click(a, R.id.bg_queding, "手机号修改成功");
        assertTrue(a.isFinishing());
        // The new phone is written both to local preferences and to the server's user, and it
        // works for login with the unchanged password.
        assertEquals("13911112222", new PreferencesUtils(context()).getString("phone", ""));
        assertEquals("13911112222", user().getString("phone"));
        assertTrue(logsIn("13911112222", "123456"));
    }
}
