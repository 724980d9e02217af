package com.valtaren.littledoctor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtaren.littledoctor.activity.PersonalDataActivity;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    /** The view with this id in the dialog opened last. */
    private static View inDialog(int id) {
        return ShadowDialog.getLatestDialog().getWindow().findViewById(id);
    }

    private void pick(Activity a, int row, int choice, int shownId, String shown) {
        if (row != 0) {
            a.findViewById(row).performClick();
        }
        inDialog(choice).performClick();
        waitFor(() -> shown.equals(((TextView) a.findViewById(shownId)).getText().toString()));
    }

    /** Each dialog saves at the stand-in and the reloaded screen shows it; the photo goes up and shows. */
    @Test
    public void personalDataSavesEachField() throws Exception {
        loggedIn();
        PersonalDataActivity a = start(PersonalDataActivity.class);
        waitFor(() -> text(a).contains("青霉素"));

        pick(a, R.id.rl_sex, R.id.xiangce, R.id.text_sex, "女");
        pick(a, R.id.rl_booled, R.id.xiangce01, R.id.text_booled, "AB");
        pick(a, R.id.rl_rhblood, R.id.paizhao, R.id.text_rhblood, "RH阴性");
        a.findViewById(R.id.rl_dise).performClick();
        ((EditText) inDialog(R.id.dialog_message)).setText("高血压");
        pick(a, 0, R.id.dialog_btn1, R.id.text_dis, "高血压");

        // birthday: 30 years back, February, and the day wheel ends at that February's last day
        int year = LocalDate.now().getYear() - 30;
        int day = YearMonth.of(year, 2).lengthOfMonth();
        a.findViewById(R.id.rl_sehngri).performClick();
        drag(inDialog(R.id.time_years), 120);
        drag(inDialog(R.id.time_yue), 1);
        drag(inDialog(R.id.time_ri), 40);
        String birthday = year + "-2-" + day;
        pick(a, 0, R.id.dialog_btn1, R.id.text_shengri, birthday);
        String age = "" + Period.between(LocalDate.of(year, 2, day), LocalDate.now()).getYears();
        assertEquals(age, ((TextView) a.findViewById(R.id.text_age)).getText().toString());

        JSONObject u = user();
        assertEquals("1|AB|RH阴性|高血压|" + birthday + "|" + age, u.getString("sex") + "|" + u.getString("bloodType")
                + "|" + u.getString("rhBloodType") + "|" + u.getString("disease") + "|" + u.getString("birthday")
                + "|" + u.getString("age"));

        // photo from the gallery, cropped, uploaded; the reloaded screen shows the stand-in's copy
        a.findViewById(R.id.per_rl_icon).performClick();
        inDialog(R.id.xiangce).performClick();
        ShadowActivity shadow = shadowOf(a);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
        ImageView portrait = a.findViewById(R.id.my_portrait);
        Drawable before = portrait.getDrawable();
        waitFor(() -> portrait.getDrawable() != before);
        assertTrue(user().getString("icon").contains("/ddqk/upload/u1_"));
        // the crop, scaled to 640x640 by the screen, as served back by the stand-in
        assertEquals(640, ((BitmapDrawable) portrait.getDrawable()).getBitmap().getWidth());

        // day 31 of January, then February: the day wheel goes back to the 1st, and so does the saved day
        PersonalDataActivity b = start(PersonalDataActivity.class);
        waitFor(() -> text(b).contains(birthday));
        b.findViewById(R.id.rl_sehngri).performClick();
        drag(inDialog(R.id.time_years), 120);
        drag(inDialog(R.id.time_ri), 40);
        drag(inDialog(R.id.time_yue), 1);
        pick(b, 0, R.id.dialog_btn1, R.id.text_shengri, year + "-2-1");
        // opened again, the wheels start at January 1st, and only the year is moved
        b.findViewById(R.id.rl_sehngri).performClick();
        drag(inDialog(R.id.time_years), 100);
        pick(b, 0, R.id.dialog_btn1, R.id.text_shengri, (year - 20) + "-1-1");

        // signed in on another device: the screen asks to sign in again and takes its loading dialog down
        api("login", "mobile=13800000000&password=" + MD5Util.md5("123456"));
        start(PersonalDataActivity.class);
        waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("重新登录"));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof Loading && d.isShowing()));
    }
}
