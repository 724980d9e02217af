/*
 * Home screen: shows the four FUWU service names in a horizontal list, puts a BottomFragment for
 * the chosen service below it, shows a location text, and fills an image list and a user list from
 * two server calls. Process uses fragmentManager from loadView and the views found in initView, so
 * both must run before it. The pos field links showBottom and locate: after a new address is
 * resolved, locate rebuilds the fragment for the same service. Five menu entries need the "login"
 * value in sp; two of them first fetch the user's data through getUserInfo.
 */
package com.valtaren.littledoctor;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.valtaren.littledoctor.activity.AboutUsActivity;
import com.valtaren.littledoctor.activity.AccountCentralActivity;
import com.valtaren.littledoctor.activity.DiagnosisActivity;
import com.valtaren.littledoctor.activity.LoginActivity;
import com.valtaren.littledoctor.activity.MessageActivity;
import com.valtaren.littledoctor.activity.PersonalDataActivity;
import com.valtaren.littledoctor.activity.SafeCenterActivity;
import com.valtaren.littledoctor.activity.SettingActivity;
import com.valtaren.littledoctor.adapter.GalleryAdapter;
import com.valtaren.littledoctor.adapter.RecycleviewAdapter;
import com.valtaren.littledoctor.adapter.RecyclerImageAdapter;
import com.valtaren.littledoctor.base.MyBaseActivity;
import com.valtaren.littledoctor.bean.ImagesBean;
import com.valtaren.littledoctor.bean.LiaoTiaoBean;
import com.valtaren.littledoctor.bean.UserBean;
import com.valtaren.littledoctor.fragment.BottomFragment;
import com.valtaren.littledoctor.service.FloatViewService;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页：四项服务 + 对应的预约按钮、当前位置、图片和用户列表、个人菜单。
 */
public class MainActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * The array index is the position passed to showBottom and on into BottomFragment's "pos"
     * argument, so index 0 is the service selected on start.
     */
    private static final String[] FUWU = {"全科医生", "专家上门", "为他人预约", "上门陪护"};
    private TextView main_dingwei;
    private RecyclerView main_fuwu, main_images, main_users;
    private RecyclerImageAdapter imageAdapter;
    private GalleryAdapter galleryAdapter;
    /**
     * The same list object is handed to GalleryAdapter, so getUsers must refill it in place;
     * assigning a new list would leave the adapter on the old one.
     */
    private List<LiaoTiaoBean.DataBean.ResultBean.UsersBean> users = new ArrayList<>();
    private FragmentManager fragmentManager;
    /**
     * Kept so that locate's callback can rebuild the fragment for the same service.
     */
    private int pos;//当前选中的服务
    /**
     * Shown before getUserInfo and dismissed in both of its callbacks.
     */
    private Loading loading;

    @Override
    protected void loadView() {
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();
    }

    @Override
    protected void initView() {
        loading = new Loading(this, null);
        main_dingwei = (TextView) findViewById(R.id.main_dingwei);
        main_fuwu = (RecyclerView) findViewById(R.id.main_fuwu);
        main_images = (RecyclerView) findViewById(R.id.main_images);
        main_users = (RecyclerView) findViewById(R.id.main_users);
    }

    @Override
    protected void Process() {
        main_fuwu.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        RecycleviewAdapter fuwuAdapter = new RecycleviewAdapter(this, FUWU);
        // Highlights the first item, matching the showBottom(0) call further down.
        fuwuAdapter.selectData(0);
        fuwuAdapter.setOnItemClickLitener(new RecycleviewAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Every tap builds a new fragment, even when the tapped service is already
                // selected.
                showBottom(position);
            }
        });
        main_fuwu.setAdapter(fuwuAdapter);

        main_images.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new RecyclerImageAdapter(this, new ArrayList<ImagesBean.DataBean.ResultBean.ImgsBean>());
        main_images.setAdapter(imageAdapter);
        main_users.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        galleryAdapter = new GalleryAdapter(this, users);
        main_users.setAdapter(galleryAdapter);

        // A saved address from an earlier lookup is shown at once, so the text is not blank while
        // the new lookup runs; an empty value means none is saved and the layout's text stays.
        String adress = sp.getString("adress", "");
        if (!adress.isEmpty()) {
            main_dingwei.setText(adress);
        }
        // The fragment is built now, then built again by locate's callback once the address is
        // known.
        showBottom(0);
        locate();
        getImages();
        getUsers();
    }

    @Override
    protected void setAllClick() {
        main_dingwei.setOnClickListener(this);
        // All seven menu entries share onClick, which tells them apart by id.
        int[] ids = {R.id.main_grzl, R.id.main_aqzx, R.id.main_zhzx, R.id.main_xxzx,
                R.id.main_zdzx, R.id.main_tysz, R.id.main_gywm};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The service is started on every resume while logged in, so it also starts after
        // returning from a finished login.
        if (sp.getBoolean("login", false)) {
            startService(new Intent(this, FloatViewService.class));
        }
    }

    @Override
    public void onClick(View v) {
        // The flag is read on each click, so a login completed in LoginActivity counts as soon as
        // the user is back.
        boolean login = sp.getBoolean("login", false);
        switch (v.getId()) {
            case R.id.main_dingwei: //重新定位
                locate();
                break;
            case R.id.main_tysz:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case R.id.main_gywm:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.main_grzl:
            case R.id.main_aqzx:
            case R.id.main_zhzx:
            case R.id.main_xxzx:
            case R.id.main_zdzx:
                // Without login, any of these five entries opens LoginActivity instead of its own
                // screen.
                if (!login) {
                    startActivity(new Intent(this, LoginActivity.class));
                } else if (v.getId() == R.id.main_grzl) {
                    startActivity(new Intent(this, PersonalDataActivity.class));
                } else if (v.getId() == R.id.main_xxzx) {
                    startActivity(new Intent(this, MessageActivity.class));
                } else if (v.getId() == R.id.main_zdzx) {
                    startActivity(new Intent(this, DiagnosisActivity.class));
                } else {
                    // Only main_aqzx and main_zhzx reach here; the id is passed on so getUserInfo
                    // can pick the screen to open.
                    loading.show();
                    getUserInfo(v.getId());
                }
                break;
        }
    }

    //显示所选服务的预约按钮
    private void showBottom(int position) {
        // pos is set first so a later locate callback rebuilds the fragment for this service.
        pos = position;
        BottomFragment bottomFragment = new BottomFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("pos", position);
        bottomFragment.setArguments(bundle);
        // showBottom also runs from locate's posted callback, which may arrive after the state is
        // saved; a plain commit would throw IllegalStateException then.
        fragmentManager.beginTransaction().replace(R.id.main_fragment, bottomFragment).commitAllowingStateLoss();
    }

    //取最近一次的位置，并在后台查出地址
    private void locate() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        Location location = null;
        try {
            // GPS is tried first, then the network provider; neither asks for a fresh fix, so the
            // result can be old or null.
            location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            location = null;
        }
        if (location == null) {
            ToastUtils.showToast(this, "定位失败，请检查定位服务");
            return;
        }
        final double lat = location.getLatitude();
        final double lng = location.getLongitude();
        // The coordinates are saved as strings before the address lookup, so they are kept even if
        // the lookup fails.
        sp.putString("lat", lat + "");
        sp.putString("lng", lng + "");
        // Geocoder can block on the network, so the lookup runs off the main thread and posts its
        // result back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String line = null;
                try {
                    // At most one result is requested, and only its first address line is used.
                    List<Address> list = new Geocoder(MainActivity.this).getFromLocation(lat, lng, 1);
                    if (list != null && !list.isEmpty()) {
                        line = list.get(0).getAddressLine(0);
                    }
                } catch (IOException | IllegalArgumentException e) {
                    e.printStackTrace();
                }
                // With no address line, the fallback puts longitude first: latitude 39.9 and
                // longitude 116.4 give "116.4,39.9".
                final String adress = line != null ? line : lng + "," + lat;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may finish while the lookup runs; views and fragments are
                        // then left alone.
                        if (isFinishing()) {
                            return;
                        }
                        sp.putString("adress", adress);
                        main_dingwei.setText(adress);
                        // BottomFragment reads the address when it is made
                        showBottom(pos);
                    }
                });
            }
        }).start();
    }

    //首页图片
    private void getImages() {
        // Only code "200" with a non-null imgs list refreshes the images; any other reply, or a
        // failure, leaves the list as it was.
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/getImages.do?content=json", sessionParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ImagesBean imagesBean = gson.fromJson(responseInfo.result, ImagesBean.class);
                if ("200".equals(imagesBean.getData().getCode()) && imagesBean.getData().getResult().getImgs() != null) {
                    imageAdapter.refresh(imagesBean.getData().getResult().getImgs());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    //首页用户头像
    private void getUsers() {
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/getChatUsers.do?content=json", sessionParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LiaoTiaoBean liaoTiaoBean = gson.fromJson(responseInfo.result, LiaoTiaoBean.class);
                // On code "200" with a non-null user list, the shared list is cleared and
                // refilled, then the adapter is told; otherwise it is unchanged.
                if ("200".equals(liaoTiaoBean.getData().getCode()) && liaoTiaoBean.getData().getResult().getUsers() != null) {
                    users.clear();
                    users.addAll(liaoTiaoBean.getData().getResult().getUsers());
                    galleryAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
            }
        });
    }

    //登录后带上会话（首页的两个接口不登录也可以）
    private RequestParams sessionParams() {
        RequestParams params = new RequestParams();
        if (sp.getBoolean("login", false)) {
            params.addBodyParameter("sessionId", sp.getString("sessionId", ""));
            params.addBodyParameter("userId", sp.getInt("userId", 0) + "");
        }
        return params;
    }

    //取个人信息后打开安全中心或账户中心
    private void getUserInfo(final int id) {
        http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/getUserInfo.do?content=json", sessionParams(), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The spinner is closed first so it goes away whatever code the server returns.
                loading.dismiss();
                UserBean userBean = gson.fromJson(responseInfo.result, UserBean.class);
                // "200" opens a screen, "303" shows ShowExitDialog, and any other code shows the
                // server's reason.
                String code = userBean.getData().getCode();
                if ("200".equals(code)) {
                    UserBean.DataBean.ResultBean user = userBean.getData().getResult();
                    Intent intent;
                    // The clicked id picks the target: main_aqzx opens SafeCenterActivity with the
                    // phone, email and identity fields; the only other id that reaches here,
                    // main_zhzx, opens AccountCentralActivity with yue and amount.
                    if (id == R.id.main_aqzx) {
                        intent = new Intent(MainActivity.this, SafeCenterActivity.class);
                        intent.putExtra("phone", user.getPhone());
                        intent.putExtra("isemail", user.isIsemail());
                        intent.putExtra("email", user.getEmail());
                        intent.putExtra("realname", user.getRealname());
                        intent.putExtra("idcard", user.getIdcard());
                        intent.putExtra("idcardurl", user.getIdcardurl());
                        intent.putExtra("idcardstatus", user.getIdcardstatus());
                    } else {
                        intent = new Intent(MainActivity.this, AccountCentralActivity.class);
                        intent.putExtra("yue", user.getYue());
                        intent.putExtra("amount", user.getAmount());
                    }
                    startActivity(intent);
                } else if ("303".equals(code)) {
                    new ShowExitDialog(MainActivity.this);
                } else {
                    ToastUtils.showToast(MainActivity.this, userBean.getData().getReason());
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                loading.dismiss();
            }
        });
    }
}
