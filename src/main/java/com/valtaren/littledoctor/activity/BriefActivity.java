/*
 * Lets the user pick tags from a server-loaded grid and type a description, then hands both, with
 * the address it received, to TimerActivity. initView shows a loading dialog and Process starts
 * getTags, and each outcome of that request dismisses the dialog. The grid adapter gets the
 * handler, and messages from it toggle entries in selectedTagIds. The confirm button joins that
 * list into a comma-separated string.
 */
package com.valtaren.littledoctor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.R;
import com.valtaren.littledoctor.adapter.BriefitemAdapter;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.BriefBean;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/*
* 病情简述界面（确定后跳转到 TimerActivity）
* */
public class BriefActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in initView, so it points to the most recently created BriefActivity.
     */
    public static BriefActivity instance = null; //1.定义一个静态的成员变量，保存BriefActivity的实例
    private LinearLayout titlt_back;
    /**
     * Holds the ints received through handler messages. A value is added only when absent, so the
     * list never has duplicates, and the newest choice sits at index 0.
     */
    private List<Integer> selectedTagIds = new ArrayList<>();
    private TextView cen_title;
    private String adress;
    private RelativeLayout brf_quxiao, brf_queding;
    private Loading loading;
    private GridView gv_button;
    private EditText bq_miaoshu;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_brief);
    }

    @Override
    protected void initView() {
        instance = this;//初始化成员变量(把实例保存到instance)
        Intent intent = getIntent();
        adress = intent.getStringExtra("adress"); // 地址
        loading = new Loading(this, null);
        loading.show();
        titlt_back = (LinearLayout) findViewById(R.id.titlt_back);
        cen_title = (TextView) findViewById(R.id.cen_title);
        brf_quxiao = (RelativeLayout) findViewById(R.id.brf_quxiao);
        brf_queding = (RelativeLayout) findViewById(R.id.brf_queding);
        gv_button = (GridView) findViewById(R.id.gv_button);
        bq_miaoshu = (EditText) findViewById(R.id.bq_miaoshu);
    }

    @Override
    protected void Process() {
        titlt_back.setOnClickListener(this);
        brf_quxiao.setOnClickListener(this);
        brf_queding.setOnClickListener(this);
        cen_title.setText(R.string.jianshu);
        getTags();
    }

    //获取病情简述
    private void getTags() {
        // Session id and user id are read from sp; when they are not stored, the getters return
        // the given defaults.
        String sessionId = sp.getString("sessionId", "");
        int userId = sp.getInt("userId", 0);
        RequestParams params = new RequestParams();
        params.addBodyParameter("sessionId", sessionId);
        params.addBodyParameter("userId", userId + "");
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/tagList.do?content=json", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                BriefBean briefBean = gson.fromJson(responseInfo.result, BriefBean.class);
                // Code 200 fills the grid, 303 opens ShowExitDialog, and any other code shows the
                // server's reason. The loading dialog is dismissed in all three branches, in the
                // first one inside setBriefAdapter.
                if ("200".equals(briefBean.getData().getCode())) { // 请求数据成功
                    setBriefAdapter(briefBean);
                } else if ("303".equals(briefBean.getData().getCode())) { // Session过期，应该弹出对话框，是否重新登录
                    new ShowExitDialog(BriefActivity.this);
                    loading.dismiss();
                } else { // 请求网络数据失败时
                    ToastUtils.showToast(BriefActivity.this, briefBean.getData().getReason());
                    loading.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) { // 请求网络失败
                loading.dismiss();
            }
        });
    }

    /*设置Adapter*/
    private void setBriefAdapter(BriefBean briefBean) {
        BriefitemAdapter adapter = new BriefitemAdapter(BriefActivity.this, briefBean.getData().getResult(), handler);
        gv_button.setAdapter(adapter); // 设置gv的Adapter
        loading.dismiss();
    }

    @Override
    protected void setAllClick() {

    }

    //1.创建一个Handler接收消息
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only messages with what 20 are handled. The int in obj toggles: a present value is
            // removed, an absent one is inserted at the front. Example: receiving 2, then 5, then
            // 2 leaves [5].
            if (msg.what == 20) {
                int position = (int) msg.obj;
                if (selectedTagIds.contains(position)) {
                    // The list holds at most one matching value, so this loop removes exactly one
                    // entry; remove(i) takes the int index, not the value.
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlt_back: // 返回
                finish();
                break;

            // Cancel behaves like the back button and just closes the screen.
            case R.id.brf_quxiao:
                finish();
                break;

            case R.id.brf_queding: // 病情简述页面的确定按钮 ,传送值，并跳转前往TimerActivity
                String ids = "";
                String miaoshu = bq_miaoshu.getText().toString().trim();
                // Joins the list with commas, with no comma after the last entry; an empty list
                // leaves ids as it started. Example: [5, 2] yields "5,2" and [7] yields "7".
                for (int i = 0; i < selectedTagIds.size(); i++) {
                    if (selectedTagIds.size() == 1) {
                        ids += String.valueOf(selectedTagIds.get(i));
                    } else {
                        if ((selectedTagIds.size() - 1) == i) {
                            ids += String.valueOf(selectedTagIds.get(i));
                        } else {
                            ids += String.valueOf(selectedTagIds.get(i)) + ",";
                        }
                    }
                }
                Intent intent = new Intent(BriefActivity.this, TimerActivity.class);
                // pos 0 tells TimerActivity which screen started it. This activity is not finished
                // here, so it stays on the back stack beneath TimerActivity.
                intent.putExtra("pos", 0); // 记录从哪里进入TimerActivity
                intent.putExtra("ids", ids);
                intent.putExtra("adress", adress);
                intent.putExtra("miaoshu", miaoshu);
                startActivity(intent);
                break;
        }
    }
}
