/*
 * Tests the login screen's input checks, what a successful login stores in PreferencesUtils, and
 * the dialog shown when the server rejects a stale session. An activity that needs the session
 * reads the stored values. When the server answers with a session error, a dialog either just
 * closes or logs out and returns to login.
 */
package com.valtaren.littledoctor;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.valtaren.littledoctor.activity.LoginActivity;
import com.valtaren.littledoctor.activity.PersonalDataActivity;
import com.valtaren.littledoctor.utils.MD5Util;
import com.valtaren.littledoctor.utils.PreferencesUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    private void logIn(LoginActivity login, String phone, String pwd) {
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
        // Fills both fields and presses confirm. The caller then checks the toast or whether the
        // activity finishes.
        login.findViewById(R.id.login_queding).performClick();
    }

    /** Waits for a ShowExitDialog other than the given one. */
    private Dialog exitDialog(Dialog old) {
        // The latest dialog stays the previous one until a new one shows, so comparing against
        // `old` makes the wait hold out for a new dialog. With null, any dialog with the re-login
        // text counts.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d != old && text(d.getWindow().getDecorView()).contains("请重新登录");
        });
        return ShadowDialog.getLatestDialog();
    }

    /** The README's account logs in, the session is stored and a screen needing it shows the account. */
    @Test
    public void loginStoresSessionForScreens() {
        LoginActivity login = start(LoginActivity.class);
        logIn(login, "13800000000", "123456");
        waitFor(login::isFinishing);
        // A successful login stores the login flag, a non-empty session id, user id 1 and the
        // phone number.
        PreferencesUtils sp = new PreferencesUtils(context());
        assertTrue(sp.getBoolean("login", false));
        assertFalse(sp.getString("sessionId", "").isEmpty());
        assertEquals(1, sp.getInt("userId", 0));
        assertEquals("13800000000", sp.getString("phone", ""));
        // opened on its own (e.g. after an expired session) it goes home
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());

        PersonalDataActivity data = start(PersonalDataActivity.class);
        // The personal data screen loads after it starts. The wait ends once the allergy field has
        // arrived.
        waitFor(() -> text(data).contains("青霉素"));
        assertTrue(text(data), text(data).contains("13800000000|性别|>|男|年龄|35|出生日期|>|1990-5-3"));
    }

    /** Empty fields are refused before any request; a wrong password shows the server's reason. */
    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        LoginActivity login = start(LoginActivity.class);
        logIn(login, "", "123456");
        assertEquals("请输入手机号！", ShadowToast.getTextOfLatestToast());
        // A password made of one space is refused as if empty.
        logIn(login, "13800000000", " ");
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        logIn(login, "13800000000", "654321");
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected login leaves the screen open and stores no login flag.
        assertFalse(login.isFinishing());
        assertFalse(new PreferencesUtils(context()).getBoolean("login", false));
    }

    /** A stale session answers 303: the dialog's cancel only closes it, its confirm logs out and goes to login. */
    @Test
    public void expiredSessionLeadsToLogin() throws Exception {
        loggedIn();
        PreferencesUtils sp = new PreferencesUtils(context());
        String stale = sp.getString("sessionId", "");
        // Logging in again through the api issues a new session id. The one in the preferences is
        // then stale, and the server rejects it.
        assertNotEquals(stale, api("login", "mobile=13800000000&password=" + MD5Util.md5("123456"))
                .getJSONObject("data").getJSONObject("result").getString("sessionId"));
        // The main screen is started only so the logout can be shown to finish it as well.
        MainActivity main = start(MainActivity.class);
        PersonalDataActivity first = start(PersonalDataActivity.class);
        Dialog dialog = exitDialog(null);
        // dialog_btn2 is cancel. It closes the dialog, starts nothing and keeps the login flag.
        dialog.getWindow().findViewById(R.id.dialog_btn2).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(first.isFinishing());
        assertNull(nextStarted(first));
        assertTrue(sp.getBoolean("login", false));

        PersonalDataActivity second = start(PersonalDataActivity.class);
        // The second screen raises a new dialog. Its confirm clears the flag and the session id,
        // finishes every open screen and starts login from the last one.
        exitDialog(dialog).getWindow().findViewById(R.id.dialog_btn1).performClick();
        assertFalse(sp.getBoolean("login", false));
        assertEquals("", sp.getString("sessionId", ""));
        assertTrue(main.isFinishing() && first.isFinishing() && second.isFinishing());
        Intent next = nextStarted(second);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
