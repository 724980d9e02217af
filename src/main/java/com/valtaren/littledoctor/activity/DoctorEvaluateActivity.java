/*
 * Posts a review of a doctor for one order, made of a one-to-five star score, at least one chosen
 * tag and a written comment. Doctor and order details arrive as intent extras. getBiaoQian fetches
 * the tag choices into a grid whose Briefitem01Adapter is given this activity's handler, and
 * messages with what 22 reaching that handler toggle entries in selectedTagIds. Star taps set the
 * score string and redraw the stars through setStars. The bottom button checks text, tags and
 * score in that order, then setTjData joins the tag values, posts everything, and returns
 * RESULT_OK to the caller on success.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.adapter.Briefitem01Adapter;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.DocEvaBean;
import com.valtaren.littledoctor.bean.PinglBean;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;
import com.valtaren.littledoctor.view.CircleImageView;
import com.valtaren.littledoctor.view.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 医生评价
 */
public class DoctorEvaluateActivity extends MyBaseActivity implements View.OnClickListener {

    private LinearLayout titlt_back;
    private TextView cen_title;
    private TextView eva_name;
    private TextView eva_title;
    private TextView eva_org;
    private GridView pj_biaoqian;  //标签grid
    private List<String> list = new ArrayList<>();
    private RelativeLayout eva_dibu;
    private CircleImageView eva_icon;
    private EditText getEdt;
    private ImageView start01, start02, start03, start04, start05;
    private Intent intent;
    private String puserId, orderId, doctorName, doctorOrganization, doctorAvatar, doctorTitle;
    /**
     * Tag values chosen in the grid, newest first because the handler inserts at index 0; a second
     * message with the same value removes it again.
     */
    private List<Integer> selectedTagIds = new ArrayList<>();
    private Loading loading;
    /**
     * Runs on the thread that created the activity; a message with what 22 carries an Integer in
     * obj and toggles it in selectedTagIds. For example, messages 3, 5, 3 leave [5], while
     * messages 3, 5 leave [5, 3].
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 22) {
                int position = (Integer) msg.obj;
                if (selectedTagIds.contains(position)) {
                    // contains() has already confirmed the value is present, and the list holds no
                    // duplicates because a value is added only when absent, so at most one entry
                    // is removed here.
                    for (int i = 0; i < selectedTagIds.size(); i++) {
                        if (position == selectedTagIds.get(i)) {
                            selectedTagIds.remove(i);
                        }
                    }
                } else {
                    selectedTagIds.add(0, position);
                }
            }
        }
    };
    /**
     * "0" means no star chosen yet: setStars draws it as five empty stars and the submit check
     * rejects it; star taps set "1" to "5".
     */
    private String score = "0";

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_evaluate);
    }

    @Override
    protected void initView() {
        // Extras are read once here; puserId and orderId are later posted unchanged by setTjData,
        // and the doctor fields fill the header in Process.
        intent = getIntent();
        puserId = intent.getStringExtra("puserId"); // 医生的用户id
        orderId = intent.getStringExtra("orderId"); // 订单号
        doctorName = intent.getStringExtra("doctorName"); // 医生的姓名
        doctorAvatar = intent.getStringExtra("doctorAvatar");// 头像
        doctorTitle = intent.getStringExtra("doctorTitle");// 职称
        doctorOrganization = intent.getStringExtra("doctorOrganization"); //所属机构
        // This loading dialog stays up until getBiaoQian's reply or failure dismisses it.
        loading = new Loading(this, null);
        loading.show();

        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        eva_name = (TextView) findViewById(R.id.eva_name);
        eva_title = (TextView) findViewById(R.id.eva_title);
        eva_org = (TextView) findViewById(R.id.eva_org);
        pj_biaoqian = (GridView) findViewById(R.id.pj_biaoqian);
        eva_dibu = (RelativeLayout) findViewById(R.id.eva_dibu);
        eva_icon = (CircleImageView) findViewById(R.id.eva_icon);
        getEdt = (EditText) findViewById(R.id.getEdt);
        start01 = (ImageView) findViewById(R.id.start01);
        start02 = (ImageView) findViewById(R.id.start02);
        start03 = (ImageView) findViewById(R.id.start03);
        start04 = (ImageView) findViewById(R.id.start04);
        start05 = (ImageView) findViewById(R.id.start05);
    }

    @Override
    protected void Process() {
        cen_title.setText(R.string.yspj);

        titlt_back.setOnClickListener(this);
        eva_dibu.setOnClickListener(this);
        start01.setOnClickListener(this);
        start02.setOnClickListener(this);
        start03.setOnClickListener(this);
        start04.setOnClickListener(this);
        start05.setOnClickListener(this);

        // Drawing score "0" at the start shows all five stars empty.
        setStars(score);

        // The avatar is loaded only when a non-empty string was passed; otherwise the view keeps
        // whatever the layout gives it.
        if (!TextUtils.isEmpty(doctorAvatar)) {
            bitmapUtils.display(eva_icon, doctorAvatar);
        }
        eva_name.setText(doctorName + "/");
        eva_title.setText(doctorTitle);
        eva_org.setText(doctorOrganization);

        getBiaoQian();
    }

    /**
     * Posts sessionId and userId; on code "200" it builds the grid from the returned result
     * together with the handler passed to the adapter, "303" opens ShowExitDialog, and other codes
     * toast the reason. Both callbacks dismiss the loading dialog.
     */
    private void getBiaoQian() {
        String sessionId = sp.getString("sessionId", ""); // 取出id
        int userId = sp.getInt("userId", 0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId + "");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/getTagReply.do?content=json", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        DocEvaBean docEvaBean = gson.fromJson(responseInfo.result, DocEvaBean.class);
                        if ("200".equals(docEvaBean.getData().getCode())) {
                            Briefitem01Adapter adapter = new Briefitem01Adapter(
                                    DoctorEvaluateActivity.this,
                                    docEvaBean.getData().getResult(),
                                    handler);
                            pj_biaoqian.setAdapter(adapter);
                        } else if ("303".equals(docEvaBean.getData().getCode())) {
                            new ShowExitDialog(DoctorEvaluateActivity.this);
                        } else {
                            ToastUtils.showToast(DoctorEvaluateActivity.this,
                                    docEvaBean.getData().getReason());
                        }
                        loading.dismiss();
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        loading.dismiss();
                    }
                });
    }

    @Override
    protected void setAllClick() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlt_back:
                finish();
                break;
            case R.id.eva_dibu:
                // The checks run in the order text, tags, score; each failed check shows a toast
                // and breaks out of the switch, so nothing is posted.
                String plnr = getEdt.getText().toString().trim();
                if (TextUtils.isEmpty(plnr)) {
                    ToastUtils.showToast(this, "请输入评价内容！");
                    break;
                }
                if (selectedTagIds.size() == 0) {
                    ToastUtils.showToast(this, "请选择评论标签！");
                    break;
                }
                if ("0".equals(score)) {
                    ToastUtils.showToast(this, "请选择评分！");
                    break;
                }
                setTjData(plnr);
                break;
            case R.id.start01:
                score = "1";
                setStars(score);
                break;
            case R.id.start02:
                score = "2";
                setStars(score);
                break;
            case R.id.start03:
                score = "3";
                setStars(score);
                break;
            case R.id.start04:
                score = "4";
                setStars(score);
                break;
            case R.id.start05:
                score = "5";
                setStars(score);
                break;
        }
    }

    /**
     * Maps score "N" to N filled stars (xing_01) followed by empty ones (xing_02); e.g. "3" fills
     * start01 to start03 and empties start04 and start05. A string outside "0" to "5" leaves the
     * images as they were.
     */
    private void setStars(String score) {
        if ("0".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("1".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("2".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("3".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("4".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_02));
        } else if ("5".equals(score)) {
            start01.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start02.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start03.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start04.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
            start05.setImageDrawable(getResources().getDrawable(R.mipmap.xing_01));
        }

    }

    /**
     * 提交数据
     */
    private void setTjData(String plnr) {
        // Joins the selected tag values with commas and no trailing comma: [5, 3] becomes "5,3"
        // and a single [4] becomes "4"; the size() == 1 branch gives the same result as the
        // last-element branch.
        String ids = "";
        for (int i = 0; i < selectedTagIds.size(); i++) {
            if (selectedTagIds.size() == 1) {
                ids += String.valueOf(selectedTagIds.get(i));
            } else {
                if (selectedTagIds.size() - 1 == i) {
                    ids += String.valueOf(selectedTagIds.get(i));
                } else {
                    ids += String.valueOf(selectedTagIds.get(i)) + ",";
                }
            }
        }
        String sessionId = sp.getString("sessionId", ""); // 取出id
        int userId = sp.getInt("userId", 0);
        // Sends the doctor's puserId and the orderId from the intent, the joined values as
        // tagreplyId, the trimmed comment as content, and the score string.
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("puserId", puserId);
        params.addBodyParameter("userId", userId + "");
        params.addBodyParameter("orderId", orderId);
        params.addBodyParameter("tagreplyId", ids);
        params.addBodyParameter("content", plnr);
        params.addBodyParameter("score", score);
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.1:8880/ddqk/Api/addReply.do?content=json", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        PinglBean pinglBean = gson.fromJson(responseInfo.result, PinglBean.class);
                        // On "200" the server's reason is shown, RESULT_OK is returned with extra
                        // str1 set to "11", and the screen closes; any other code leaves the
                        // screen open, with its inputs intact.
                        if ("200".equals(pinglBean.getData().getCode())) {
                            ToastUtils.showToast(DoctorEvaluateActivity.this, pinglBean.getData().getReason());
                            Intent intent = new Intent();
                            intent.putExtra("str1", "11");
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if ("303".equals(pinglBean.getData().getCode())) {
                            new ShowExitDialog(DoctorEvaluateActivity.this);
                        } else {
                            ToastUtils.showToast(DoctorEvaluateActivity.this, pinglBean.getData().getReason());
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A network failure only shows a toast; the entered text, tags and score
                        // stay, so the user can submit again.
                        ToastUtils.showToast(DoctorEvaluateActivity.this, "网络不好哦~");
                    }
                });
    }
}
