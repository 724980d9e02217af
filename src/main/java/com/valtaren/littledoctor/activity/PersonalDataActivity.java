/*
 * Shows the signed-in user's profile and lets the user edit one field at a time. Process shows the
 * loading overlay, wires every row's click listener and calls getUserData, which POSTs sessionId
 * and userId from shared preferences and passes the parsed UserBean to setPerData to fill the text
 * views. Each row opens a dialog, and a choice there POSTs that single field through
 * savePersonalInfo or saveBirthday. The avatar runs camera or gallery, then a crop activity, then
 * onActivityResult, saveBitmap and setIconData for the upload. After every successful save or
 * upload, Process runs again, so the screen shows what the server now holds.
 */
package com.valtaren.littledoctor.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.PersonBean;
import com.valtaren.littledoctor.bean.UserBean;
import com.valtaren.littledoctor.utils.DataUtils;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.PhotoUtil;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.CircleImageView;
import com.valtaren.littledoctor.view.wheelview.OnWheelScrollListener;
import com.valtaren.littledoctor.view.wheelview.WheelView;
import com.valtaren.littledoctor.view.wheelview.adapter.NumericWheelAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 个人中心的activity
 */

public class PersonalDataActivity extends MyBaseActivity implements View.OnClickListener {
    private LinearLayout titlt_back;
    private TextView cen_title;

    private RelativeLayout per_rl_icon;
    private RelativeLayout rl_age;
    private RelativeLayout rl_sex;
    private RelativeLayout rl_booled;
    private RelativeLayout rl_rhblood;
    private RelativeLayout rl_dise;
    private RelativeLayout rl_aller;
    private RelativeLayout rl_sehngri;
    private CircleImageView my_portrait;
    private Button queding_fanhui;

    /**
     * Display targets for setPerData; each is overwritten on every fetch, except that text_sex is
     * left as it was when the sex code is neither "0" nor "1".
     */
    private TextView per_phone01, text_sex, text_age,text_booled,text_rhblood,text_dis,text_all,text_shengri;
    /**
     * Credentials sent with every request; getUserData and setIconData load them from shared
     * preferences, and the two save methods only read these fields, so a save relies on an earlier
     * fetch having set them.
     */
    private String sessionId;
    private int userId;

    private Loading loading;
    /**
     * Backing lists for the birthday wheels; showSrDialog replaces all three from DataUtils each
     * time it opens, and each wheel's current item index is used directly as an index into its
     * list.
     */
    private List<String> years = new ArrayList<String>();
    private List<String> yue = new ArrayList<String>();
    private List<String> ri = new ArrayList<String>();
    /**
     * The date currently picked in the birthday dialog, updated by the wheel scroll listeners and
     * joined into a "year-month-day" string when the user confirms.
     */
    private int selectedMonth = 1;
    private int selectedDay = 1;
    private int selectedYear;
    /**
     * Copies of the last fetched disease and allergy text, kept only so showTextDialog can
     * pre-fill its input with the current value.
     */
    private String disease;
    private String allergy;


    /**
     * Base-class hook that only inflates the screen layout; initView then looks up views in it.
     */
    @Override
    protected void loadView() {
        setContentView(R.layout.activity_personal_data);
    }

    /**
     * Caches every view this activity touches; Process, setPerData and onClick dereference these
     * fields, so they must be set before any of those run.
     */
    @Override
    protected void initView() {
        loading = new Loading(this, null);
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        per_rl_icon = (RelativeLayout) findViewById(R.id.per_rl_icon);
        rl_age = (RelativeLayout) findViewById(R.id.rl_age);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_booled = (RelativeLayout) findViewById(R.id.rl_booled);
        rl_rhblood = (RelativeLayout) findViewById(R.id.rl_rhblood);
        rl_dise = (RelativeLayout) findViewById(R.id.rl_dise);
        rl_aller = (RelativeLayout) findViewById(R.id.rl_aller);
        rl_sehngri = (RelativeLayout) findViewById(R.id.rl_sehngri);
        my_portrait = (CircleImageView) findViewById(R.id.my_portrait);
        per_phone01 = (TextView) findViewById(R.id.per_phone01);
        text_sex = (TextView) findViewById(R.id.text_sex);
        text_age = (TextView) findViewById(R.id.text_age);
        text_booled = (TextView) findViewById(R.id.text_booled);
        text_rhblood = (TextView) findViewById(R.id.text_rhblood);
        text_dis = (TextView) findViewById(R.id.text_dis);
        text_all = (TextView) findViewById(R.id.text_all);
        text_shengri = (TextView) findViewById(R.id.text_shengri);
        queding_fanhui = (Button) findViewById(R.id.queding_fanhui);
    }

    @Override
    protected void Process() {
        // Both branches of the getUserData callback dismiss this overlay, so a fetch that fails
        // does not leave it on screen.
        loading.show();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Provisional start year, 150 years before the current year; showSrDialog replaces it with
        // the first entry of its year list when the picker opens.
        selectedYear = currentYear-150;
        cen_title.setText(R.string.grzx);
        // Process also runs after each successful save, so these lines register the same listener
        // on the same views again and start a fresh fetch each time.
        titlt_back.setOnClickListener(this);
        per_rl_icon.setOnClickListener(this);
        queding_fanhui.setOnClickListener(this);

        rl_sex.setOnClickListener(this);
        rl_age.setOnClickListener(this);
        rl_booled.setOnClickListener(this);
        rl_rhblood.setOnClickListener(this);
        rl_dise.setOnClickListener(this);
        rl_aller.setOnClickListener(this);
        rl_sehngri.setOnClickListener(this);
        getUserData();
    }

    /**
     * Reads the stored session, POSTs it, and branches on the response code string: "200" fills
     * the views, "303" hands control to ShowExitDialog, and any other code shows the server's
     * reason as a toast.
     */
    private void getUserData() {
        sessionId = sp.getString("sessionId", "");
        userId = sp.getInt("userId", 0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId + "");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/getUserInfo.do?content=json", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UserBean userBean = gson.fromJson(responseInfo.result, UserBean.class);
                        // The string literal is the receiver of equals, so a null code falls
                        // through to the toast branch instead of throwing.
                        if ("200".equals(userBean.getData().getCode())) {
                            setPerData(userBean);
                        } else if ("303".equals(userBean.getData().getCode())) {
                            new ShowExitDialog(PersonalDataActivity.this);
                        } else {
                            ToastUtils.showToast(PersonalDataActivity.this, userBean.getData().getReason());
                        }
                        loading.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                       // A network failure only hides the overlay; the views keep whatever they
                       // showed before and no message is shown.
                       loading.dismiss();
                    }
                });

    }

    /**
     * Copies the profile result into the views and caches disease and allergy for the edit dialog.
     */
    private void setPerData(UserBean userBean) {
        // The avatar is loaded through bitmapUtils only when an icon value exists, so an empty
        // value keeps the image that is already displayed.
        if (!TextUtils.isEmpty(userBean.getData().getResult().getIcon())) {
            bitmapUtils.display(my_portrait, userBean.getData().getResult().getIcon());
        }
        per_phone01.setText(userBean.getData().getResult().getUsername());
        // Sex arrives as a code; "0" is shown as 男 and "1" as 女, matching the codes that
        // showSexDialog sends.
        if ("0".equals(userBean.getData().getResult().getSex())){
            text_sex.setText("男");
        }else if ("1".equals(userBean.getData().getResult().getSex())){
            text_sex.setText("女");
        }
        // Concatenating with "" turns the age into a String, so it is shown as text whatever type
        // getAge returns.
        text_age.setText("" + userBean.getData().getResult().getAge());
        text_booled.setText(userBean.getData().getResult().getBloodType());
        text_rhblood.setText(userBean.getData().getResult().getRhBloodType());
        disease = userBean.getData().getResult().getDisease();
        allergy = userBean.getData().getResult().getAllergy();
        text_dis.setText(disease);
        text_all.setText(allergy);
        text_shengri.setText(userBean.getData().getResult().getBirthday());
        loading.dismiss();
    }

    @Override
    protected void setAllClick() {

    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id; every editable row opens its own dialog, and both the confirm
        // button and the title-bar back area close the screen.
        switch (v.getId()) {
            case R.id.per_rl_icon:
                showPhotoSourceDialog();
                break;
            case R.id.rl_sex:
                showSexDialog();
                break;
            case R.id.rl_sehngri:
                showSrDialog();
                break;
            case R.id.rl_booled:
                showBooldDialog();
                break;
            case R.id.rl_rhblood:
                showRhDialog();
                break;
            case R.id.rl_dise:
               // The second argument is the request parameter name sent to the server and also
               // selects which cached value pre-fills the dialog.
               showTextDialog("修改病史","disease");
                break;
            case R.id.rl_aller:
                showTextDialog("过敏情况","allergy");
                break;
            case R.id.queding_fanhui:
                finish();
                break;
            case R.id.titlt_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Free-text editor used for disease and allergy. The dialog is shown first, and then its
     * window content is replaced with layout_mydialog4. Clearing FLAG_ALT_FOCUSABLE_IM lets the
     * soft keyboard attach to the EditText in that replaced content. The onShow listener asks the
     * input method to show the keyboard as the dialog appears.
     */
    private void showTextDialog(String title, final String key) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View alertDialogView = View.inflate(this, R.layout.layout_mydialog3, null);
        dialog.setView(alertDialogView, 0, 0, 0, 0);
        final EditText editText = (EditText) alertDialogView
                .findViewById(R.id.dialog_message);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        // getWindow().setContentView is called after show(), so the custom layout replaces the
        // content that show() installed instead of being overwritten by it.
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog4);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        EditText editText1= (EditText) window.findViewById(R.id.dialog_message);
        try {
            // The key selects the cached field; the input is pre-filled only when that value is
            // non-empty, so an empty field opens blank.
            if (key.equals("disease")){
                if (!TextUtils.isEmpty(disease)){
                    editText1.setText(disease);
                }
            }else if (key.equals("allergy")){
                if (!TextUtils.isEmpty(allergy)){
                    editText1.setText(allergy);
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }

        TextView tvtitle = (TextView) window.findViewById(R.id.dialog_title);
        tvtitle.setText(title);
        final EditText tvmessage = (EditText) window.findViewById(R.id.dialog_message);
        TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
        tvbt1.setText("确定");
        tvbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed and sent even when it is empty, so confirming a blank box
                // saves an empty value for that field.
                dialog.dismiss();
                String tv= tvmessage.getText().toString().trim();
                loading.show();
                savePersonalInfo(key,tv);
            }
        });
        TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
        tvbt2.setText("取消");
        tvbt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Numeric variant of the text dialog: the input type is restricted to numbers and the value is
     * checked before it is sent.
     */
    private void showAgeDialog(String title, final String key) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View alertDialogView = View.inflate(this, R.layout.layout_mydialog3, null);
        dialog.setView(alertDialogView, 0, 0, 0, 0);
        final EditText editText = (EditText) alertDialogView
                .findViewById(R.id.dialog_message);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                imm.toggleSoftInput(0, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog3);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        EditText editText1= (EditText) window.findViewById(R.id.dialog_message);
        editText1.setInputType(InputType.TYPE_CLASS_NUMBER);
        TextView tvtitle = (TextView) window.findViewById(R.id.dialog_title);
        tvtitle.setText(title);
        final EditText tvmessage = (EditText) window.findViewById(R.id.dialog_message);
        TextView tvbt1 = (TextView) window.findViewById(R.id.dialog_btn1);
        tvbt1.setText("确定");
        tvbt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation example: "35" parses to 35, passes 0 < age <= 150, and is sent; "abc"
                // fails to parse and leaves age at 0; "151" is out of range. A rejected value
                // shows a toast and keeps the dialog open for correction.
                String tv= tvmessage.getText().toString().trim();
                int age = 0;
                try {
                    age = Integer.parseInt(tv);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (age>0&&age<=150){
                    dialog.dismiss();
                    loading.show();
                    // The trimmed input string is sent rather than the parsed int, so the text the
                    // user typed is what reaches the server.
                    savePersonalInfo(key,tv);
                }else {
                    ToastUtils.showToast(PersonalDataActivity.this, "请输入真实有效的年龄！");
                }
            }
        });
        TextView tvbt2 = (TextView) window.findViewById(R.id.dialog_btn2);
        tvbt2.setText("取消");
        tvbt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reuses the two-choice layout with relabelled buttons; each choice dismisses the dialog and
     * sends its label text unchanged as rhBloodType.
     */
    private void showRhDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog);
        TextView paizhao = (TextView) window.findViewById(R.id.paizhao);
        TextView xiangce = (TextView) window.findViewById(R.id.xiangce);
        paizhao.setText("RH阴性");
        xiangce.setText("RH阳性");
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                savePersonalInfo("rhBloodType","RH阴性");
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                savePersonalInfo("rhBloodType","RH阳性");
            }
        });
        TextView quxiao = (TextView) window.findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Birthday picker with year, month and day wheels. A change to the year or the month rebuilds
     * the day wheel for that month's length and resets the day to the first item. Confirm passes
     * the assembled string to saveBirthday.
     */
    private void showSrDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog7);
        final WheelView time_years = (WheelView) window.findViewById(R.id.time_years);
        final WheelView time_yue = (WheelView) window.findViewById(R.id.time_yue);
        final WheelView time_ri = (WheelView) window.findViewById(R.id.time_ri);

        years = DataUtils.getYeardate();
        yue = DataUtils.getYuedate();
        ri = DataUtils.getRidate();
        // the wheels of a new dialog start at their first items
        selectedYear = Integer.parseInt(years.get(0));
        selectedMonth = 1;
        selectedDay = 1;


        // The year wheel spans the whole year list, so its adapter range grows with whatever
        // DataUtils.getYeardate returns.
        NumericWheelAdapter yearsAdapter = new NumericWheelAdapter(this, 1, years.size(), years);
        time_years.setCyclic(false);
        time_years.setViewAdapter(yearsAdapter);
        time_years.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                // Scroll start is only logged; the selection is read when scrolling finishes.
                Log.i("QQQQ", years.get(wheel.getCurrentItem()) + "---------");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.i("QQQQ", years.get(wheel.getCurrentItem()) + "++++++++++++");
                selectedYear = Integer.parseInt(years.get(wheel.getCurrentItem()));
                // Example: if getDaysByYearMonth returns 28 for the picked year and month, the day
                // adapter is rebuilt to cover 1 to 28. The wheel is then moved to its first item
                // so it never points past the new end.
                int  daysInMonth = DataUtils.getDaysByYearMonth(selectedYear,selectedMonth);
                time_ri.setViewAdapter(new NumericWheelAdapter(PersonalDataActivity.this, 1, daysInMonth, ri));
                time_ri.setCurrentItem(0);
                // Kept in step with the wheel reset above; otherwise confirm could send a day the
                // wheel no longer shows.
                selectedDay = 1;
            }
        });

        // The month wheel always covers twelve entries; only the day wheel's length changes.
        NumericWheelAdapter yueAdapter = new NumericWheelAdapter(this, 1, 12, yue);
        time_yue.setCyclic(false);
        time_yue.setViewAdapter(yueAdapter);
        time_yue.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                Log.i("QQQQ", yue.get(wheel.getCurrentItem()) + "---------");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.i("QQQQ", yue.get(wheel.getCurrentItem()) + "++++++++++++");
                selectedMonth = Integer.parseInt(yue.get(wheel.getCurrentItem()));
                // Uses the year most recently picked, so changing the month after the year yields
                // the right day count for that pair.
                int  daysInMonth = DataUtils.getDaysByYearMonth(selectedYear,selectedMonth);
                time_ri.setViewAdapter(new NumericWheelAdapter(PersonalDataActivity.this, 1, daysInMonth, ri));
                time_ri.setCurrentItem(0);
                selectedDay = 1;
            }
        });
        // Before any wheel has scrolled, the day wheel offers 1 to 31, whatever month is initially
        // shown.
        NumericWheelAdapter riAdapter = new NumericWheelAdapter(this, 1, 31, ri);
        time_ri.setCyclic(false);
        time_ri.setViewAdapter(riAdapter);
        time_ri.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                Log.i("QQQQ", ri.get(wheel.getCurrentItem()) + "---------");
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                Log.i("QQQQ", ri.get(wheel.getCurrentItem()) + "++++++++++++");
                // A day change only updates selectedDay; it does not rebuild any other wheel.
                selectedDay = Integer.parseInt(ri.get(wheel.getCurrentItem()));
            }

        });
        TextView queding = (TextView) window.findViewById(R.id.dialog_btn1);
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                // The parts are joined without zero padding; for example, month 3 and day 7
                // produce a string ending in "-3-7". saveBirthday still parses it because
                // SimpleDateFormat ignores digit counts when parsing numeric fields that a
                // separator delimits.
                saveBirthday("birthday",selectedYear+"-"+selectedMonth+"-"+selectedDay);
            }
        });
        TextView quxiao = (TextView) window.findViewById(R.id.dialog_btn2);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Two-choice dialog whose buttons send the sex codes "0" and "1" that setPerData maps back to
     * labels.
     */
    private void showSexDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog);
        TextView paizhao = (TextView) window.findViewById(R.id.paizhao);
        TextView xiangce = (TextView) window.findViewById(R.id.xiangce);
        paizhao.setText("男");
        xiangce.setText("女");
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                savePersonalInfo("sex","0");
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                savePersonalInfo("sex","1");
            }
        });
        TextView quxiao = (TextView) window.findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Four-choice dialog on layout_mydialog6; the buttons show labels with a 型 suffix, but only
     * the bare letters A, B, AB or O are sent as bloodType.
     */
    private void showBooldDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog6);
        TextView paizhao = (TextView) window.findViewById(R.id.paizhao);
        TextView xiangce = (TextView) window.findViewById(R.id.xiangce);
        TextView xiangce01 = (TextView) window.findViewById(R.id.xiangce01);
        TextView xiangce02 = (TextView) window.findViewById(R.id.xiangce02);
        paizhao.setText("A型");
        xiangce.setText("B型");
        xiangce01.setText("AB型");
        xiangce02.setText("O型");
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                savePersonalInfo("bloodType","A");
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                savePersonalInfo("bloodType","B");
            }
        });
        xiangce01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                savePersonalInfo("bloodType","AB");
            }
        });
        xiangce02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                loading.show();
                savePersonalInfo("bloodType","O");
            }
        });
        TextView quxiao = (TextView) window.findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Posts one profile field named by type, together with sessionId and the user id sent both as
     * userId and as id. On code "200" it calls Process, which shows the overlay again and
     * re-fetches, so the new value appears only after the server returns it.
     */
    private void savePersonalInfo(String type,String value) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId+"");
        params.addBodyParameter("id",userId+"");
        params.addBodyParameter(type,value);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/savePersonalInfo.do?content=json", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UserBean userBean = gson.fromJson(responseInfo.result, UserBean.class);
                        if ("200".equals(userBean.getData().getCode())) {
                            Process();
                        } else if ("303".equals(userBean.getData().getCode())) {
                            new ShowExitDialog(PersonalDataActivity.this);
                        } else {
                            ToastUtils.showToast(PersonalDataActivity.this, userBean.getData().getReason());
                        }
                        loading.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading.dismiss();
                    }
                });
    }

    /**
     * Like savePersonalInfo, but it also sends an age derived from the birthday in the same
     * request. The derived age is computed by DataUtils.getAge from the parsed date, so birthday
     * and age travel together. A parse failure is only logged.
     */
    private void saveBirthday(String type,String value) {
        DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = fmt.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int age = DataUtils.getAge(date);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId+"");
        params.addBodyParameter("id",userId+"");
        params.addBodyParameter("age",age+"");
        params.addBodyParameter(type,value);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/savePersonalInfo.do?content=json", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        UserBean userBean = gson.fromJson(responseInfo.result, UserBean.class);
                        if ("200".equals(userBean.getData().getCode())) {
                            Process();
                        } else if ("303".equals(userBean.getData().getCode())) {
                            new ShowExitDialog(PersonalDataActivity.this);
                        } else {
                            ToastUtils.showToast(PersonalDataActivity.this, userBean.getData().getReason());
                        }
                        loading.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading.dismiss();
                    }
                });
    }

    /**
     * Avatar source chooser on the shared two-choice layout; paizhao starts the camera flow,
     * xiangce starts the gallery flow, and quxiao only closes.
     */
    private void showPhotoSourceDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable());
        window.setContentView(R.layout.layout_mydialog);
        TextView paizhao = (TextView) window.findViewById(R.id.paizhao);
        TextView xiangce = (TextView) window.findViewById(R.id.xiangce);
        paizhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doTakePhoto();
                dialog.dismiss();
            }
        });
        xiangce.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doPickPhotoFromGallery();
                dialog.dismiss();
            }
        });
        TextView quxiao = (TextView) window.findViewById(R.id.quxiao);
        quxiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Side length in pixels requested from both crop intents.
     */
    private static final int ICON_SIZE = 250;
    /**
     * Request codes that let onActivityResult tell a gallery pick, a camera shot, a crop of a
     * camera shot and a crop of a gallery pick apart.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 1881;
    private static final int CAMERA_WITH_DATA = 1882;
    private static final int CAMERA_CROP_RESULT = 1883;
    private static final int PHOTO_CROP_RESULT = 1884;
    /**
     * Target file of the pending camera shot; doTakePhoto sets it, and the CAMERA_WITH_DATA result
     * hands it to doCropPhoto.
     */
    private File mCurrentPhotoFile;

    /**
     * Creates the photo directory if needed, chooses a file name through PhotoUtil and asks the
     * camera app to write the full image there; if no app handles the intent, a failure toast is
     * shown.
     */
    protected void doTakePhoto() {
        try {
            File dir = new File(Environment.getExternalStorageDirectory() + "/DCIM/Photo");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mCurrentPhotoFile = new File(dir, PhotoUtil.getRandomFileName());
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(PersonalDataActivity.this, "失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * EXTRA_OUTPUT makes the camera write the image to this file URI instead of returning only a
     * thumbnail in the result.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Registers the new photo with the media scanner, then opens the crop activity on the file. A
     * null MIME type lets the scanner infer the type from the file extension. Any exception is
     * reported with the same failure toast.
     */
    protected void doCropPhoto(File f) {
        try {
            MediaScannerConnection.scanFile(this, new String[]{f.getAbsolutePath()}, new String[]{null}, null);
            final Uri newUri = Uri.fromFile(f);
            Intent intent = getCropImageIntent(newUri);
            startActivityForResult(intent, CAMERA_CROP_RESULT);
        } catch (Exception e) {
            Toast.makeText(PersonalDataActivity.this, "失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Requests a square crop scaled to ICON_SIZE by ICON_SIZE; "return-data" asks for the cropped
     * bitmap to come back in the result extras under "data" instead of being written to a file.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("return-data", true);
        return intent;
    }

    protected void doPickPhotoFromGallery() {
        try {
            final Intent intent = getPhotoPickIntent();
            startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(PersonalDataActivity.this, "失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a picker over external images; the chosen item's content URI comes back as the result
     * data.
     */
    public static Intent getPhotoPickIntent() {
        return new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * Same crop extras as getCropImageIntent, but it takes a content URI from the gallery and uses
     * PHOTO_CROP_RESULT, so gallery crops return under their own request code.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_CROP_RESULT);
    }
    /**
     * The last cropped bitmap and the file saveBitmap wrote from it; setIconData uploads that
     * file.
     */
    private Bitmap imageBitmap;
    private File icon;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera, picker or crop simply ends the flow.
        // Both chains end at the same upload: pick then crop, or shoot then crop, then save and
        // upload.
        if (resultCode == RESULT_OK) {
            // 头像上传
            Bundle extras = null;
            switch (requestCode) {
                case PHOTO_PICKED_WITH_DATA:
                    startPhotoZoom(data.getData());
                    break;
                case CAMERA_WITH_DATA:
                    doCropPhoto(mCurrentPhotoFile);
                    break;
                case CAMERA_CROP_RESULT:
                    // The camera-crop branch reads the "data" extra directly, while the
                    // gallery-crop branch below first checks that extras exist.
                    imageBitmap = data.getParcelableExtra("data");
                    icon = saveBitmap(imageBitmap, "icon.jpg");
                    loading.show();
                    setIconData(icon);
                    break;
                case PHOTO_CROP_RESULT:
                    extras = data.getExtras();
                    if (extras != null) {
                        imageBitmap = extras.getParcelable("data");
                        icon = saveBitmap(imageBitmap, "icon.jpg");
                        loading.show();
                        setIconData(icon);
                    }
                    break;
            }
        }
    }

    /**
     * Uploads the avatar file as the multipart parameter "file". It reloads the credentials from
     * preferences instead of relying on an earlier fetch, parses the reply as PersonBean and calls
     * Process on "200" so the new icon is shown.
     */
    private void setIconData(File icon) {
        sessionId = sp.getString("sessionId", "");
        userId = sp.getInt("userId", 0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId + "");
        params.addBodyParameter("file", icon);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/uploadFile.do?content=json", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        PersonBean personBean = gson.fromJson(responseInfo.result, PersonBean.class);
                        if ("200".equals(personBean.getData().getCode())) {
                            Process();
                        } else if ("303".equals(personBean.getData().getCode())) {
                            new ShowExitDialog(PersonalDataActivity.this);
                        } else {
                            ToastUtils.showToast(PersonalDataActivity.this, personBean.getData().getReason());
                        }
                        loading.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading.dismiss();
                    }
                });
    }

    /**
     * Writes the bitmap as a quality-100 JPEG at the external storage root, reusing the same name
     * each time, so each upload overwrites the previous file. A 250-pixel crop is enlarged to 640
     * by 640 before it is written.
     */
    private File saveBitmap(Bitmap bm, String picName) {
        File file = null;
        try {
            // 缩放图片到640x640
            Bitmap bmpCompressed = Bitmap.createScaledBitmap(bm, 640, 640, true);

            file = new File(Environment.getExternalStorageDirectory() + "/" + picName);
            FileOutputStream fo;
            fo = new FileOutputStream(file);
            bmpCompressed.compress(Bitmap.CompressFormat.JPEG, 100, fo);
            fo.close();

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while scaling or writing is logged, and the method returns null instead
            // of a partly written file.
            file = null;
        }
        return file;
    }
}
