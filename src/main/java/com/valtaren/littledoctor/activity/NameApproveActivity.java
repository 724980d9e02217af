/*
 * Runs the real-name verification screen, where a user enters a name and ID number, attaches a
 * photo of themselves holding the ID, and submits. The launching intent supplies the current
 * status and any stored values. Status "1" or "3" shows those values masked and read-only; any
 * other status shows editable fields, the photo picker and the terms checkbox. A chosen photo goes
 * to camera or gallery, then through a crop activity, and the cropped bitmap is saved to the app's
 * files directory as icon. Submit checks the inputs in order and posts them as a multipart form,
 * using the session data stored in shared preferences.
 */
package com.valtaren.littledoctor.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.valtaren.littledoctor.bean.RealNameBean;
import com.valtaren.littledoctor.utils.IdcardValidator;
import com.valtaren.littledoctor.utils.Loading;
import com.valtaren.littledoctor.utils.PhotoUtil;
import com.valtaren.littledoctor.utils.ShowExitDialog;
import com.valtaren.littledoctor.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

public class NameApproveActivity extends MyBaseActivity implements View.OnClickListener{
	private LinearLayout titlt_back;
	private TextView cen_title;
	private ImageView name_icon;
	private RelativeLayout lj_renzheng;
	private EditText shenfen_card,real_name;
	private CheckBox nmpp_fuwu;
	//拍照相关的参数
	private static final int ICON_SIZE = 250;
	/**
	 * Request codes that let onActivityResult route each returning activity: camera and gallery
	 * results start a crop, and the two crop codes deliver the final bitmap.
	 */
	private static final int PHOTO_PICKED_WITH_DATA = 1881;
	private static final int CAMERA_WITH_DATA = 1882;
	private static final int CAMERA_CROP_RESULT = 1883;
	private static final int PHOTO_CROP_RESULT = 1884;	
	/**
	 * Set in doTakePhoto just before the camera starts and read back when CAMERA_WITH_DATA
	 * returns, because the camera writes to this file instead of returning image data.
	 */
	private File mCurrentPhotoFile;// 照相机拍照得到的图片		
	private Bitmap imageBitmap;
	/**
	 * Stays null until a cropped photo has been written to disk; submit refuses to send while it
	 * is null.
	 */
	private File icon;
	private TextView real_name01,shenfen_card01;
	private LinearLayout yiliao_tiaokuan,shenfen_miaoshu;
	private Loading loading;
	private String idcardstatus,realname,idcard,idcardurl;
	private TextView nmpp_tk;
	/**
	 * Mirrors the terms checkbox so the submit handler can test it without reading the view.
	 */
	private boolean termsChecked=false;
	
	@Override
	protected void loadView() {
		setContentView(R.layout.activity_nameapprove);
	}

	@Override
	protected void initView() {
		// Shown just before the upload starts and dismissed in both the success and failure
		// callbacks.
		loading=new Loading(this, null);
		Intent intent=getIntent();
		// Only the read-only branch in Process uses realname, idcard and idcardurl; the editable
		// branch ignores them.
		idcardstatus=intent.getStringExtra("idcardstatus");
		realname=intent.getStringExtra("realname");
		idcard=intent.getStringExtra("idcard");
		idcardurl=intent.getStringExtra("idcardurl");
		titlt_back=(LinearLayout) findViewById(R.id.titlt_back);
		cen_title=(TextView) findViewById(R.id.cen_title);
		name_icon=(ImageView) findViewById(R.id.name_icon);
		lj_renzheng=(RelativeLayout) findViewById(R.id.lj_renzheng);
		shenfen_card=(EditText) findViewById(R.id.shenfen_card);
		real_name=(EditText) findViewById(R.id.real_name);
		
		real_name01=(TextView) findViewById(R.id.real_name01);
		yiliao_tiaokuan=(LinearLayout) findViewById(R.id.yiliao_tiaokuan);
		shenfen_miaoshu=(LinearLayout) findViewById(R.id.shenfen_miaoshu);
		shenfen_card01=(TextView) findViewById(R.id.shenfen_card01);
		nmpp_fuwu=(CheckBox) findViewById(R.id.nmpp_fuwu);
		nmpp_tk=(TextView) findViewById(R.id.nmpp_tk);
	}

	@Override
	protected void Process() {
		cen_title.setText(R.string.smrz);
		titlt_back.setOnClickListener(this);
		lj_renzheng.setOnClickListener(this);
		nmpp_tk.setOnClickListener(this);
		nmpp_fuwu.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				termsChecked=isChecked;
			}
		});
		//设置是否可以编辑
		if ("3".equals(idcardstatus)||"1".equals(idcardstatus)) {
			//不可以编辑
			real_name01.setVisibility(View.VISIBLE);
			// Replaces the first character with a star, so a two-character name such as "AB"
			// becomes "*B".
			String rl_name="*"+realname.substring(1, realname.length());
			real_name01.setText(rl_name);
			real_name.setVisibility(View.GONE);
			shenfen_card01.setVisibility(View.VISIBLE);
			// Keeps characters 0–2 and everything from index 11 on, putting eight stars in place
			// of indices 3–10; an 18-character ID shows 3 real digits, 8 stars, then the last 7
			// digits. The stored ID must have at least 11 characters.
			String show_id=idcard.substring(0, 3)+"********"+idcard.substring(11);
			shenfen_card01.setText(show_id);
			shenfen_card.setVisibility(View.GONE);
			lj_renzheng.setVisibility(View.GONE);
			yiliao_tiaokuan.setVisibility(View.GONE);
			shenfen_miaoshu.setVisibility(View.GONE);
			
			bitmapUtils.display(name_icon, idcardurl);
			
		}else{
			real_name01.setVisibility(View.GONE);
			real_name.setVisibility(View.VISIBLE);
			shenfen_card01.setVisibility(View.GONE);
			shenfen_card.setVisibility(View.VISIBLE);
			lj_renzheng.setVisibility(View.VISIBLE);
			yiliao_tiaokuan.setVisibility(View.VISIBLE);
			shenfen_miaoshu.setVisibility(View.VISIBLE);
			
			// The photo gets a click listener only in this editable branch, so the picture cannot
			// be replaced once the status is "1" or "3".
			name_icon.setOnClickListener(this);
		}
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
		case R.id.name_icon:
			showPhotoSourceDialog();
			break;
		case R.id.lj_renzheng:
			// The checks run in order and each failing check ends the case with break, so the user
			// sees only the first problem: empty name, then invalid ID, then missing photo, then
			// unticked terms.
			String sf_card=shenfen_card.getText().toString().trim();
			String name=real_name.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ToastUtils.showToast(this, "名字不能为空！");
				break;
			}
			if (!isCard(sf_card)) {
				ToastUtils.showToast(this, "请输入正确的身份证号！");
				break;
			}
			if (icon==null) {
				ToastUtils.showToast(this, "请选择手持身份证照片！");
				break;
			}
			if (!termsChecked) {
				ToastUtils.showToast(this, "请勾选医疗服务条款！");
				break;
			}
			loading.show();
			setRealName(name,sf_card);
			break;
		case R.id.nmpp_tk:
			Intent intent=new Intent(this, FuwuWebActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	//设置实名认证
	private void setRealName(String name,String sf_card) {
		// If no login data has been saved, the defaults are an empty session and user 0, and the
		// request is still sent with those values.
		String sessionId = sp.getString("sessionId", "");
		int userId = sp.getInt("userId", 0);
		RequestParams params = new RequestParams();
		params.addBodyParameter("sessionId", sessionId);
		params.addBodyParameter("userId", userId+"");
		// Passing a File makes the request a multipart upload of the saved JPEG.
		params.addBodyParameter("file", icon);
		params.addBodyParameter("realname", name);
		params.addBodyParameter("idcard", sf_card);
		http.send(HttpRequest.HttpMethod.POST, "http://203.0.113.10:8880/ddqk/Api/authRealname.do?content=json", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						RealNameBean realNameBean=gson.fromJson(responseInfo.result, RealNameBean.class);
						// Code "200" shows the server's reason and closes the screen. "303" means
						// the account is signed in on another device and opens the exit dialog.
						// Any other code only shows the reason.
						if ("200".equals(realNameBean.getData().getCode())) {
							ToastUtils.showToast(NameApproveActivity.this,
									realNameBean.getData().getReason());
							finish();
						} else if ("303".equals(realNameBean.getData().getCode())) {
							// 另一台设备登录信息
							new ShowExitDialog(NameApproveActivity.this);
						} else {
							ToastUtils.showToast(NameApproveActivity.this,
									realNameBean.getData().getReason());
						}
						// Runs after every branch, including the one that has already called
						// finish.
						loading.dismiss();
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						loading.dismiss();
						ToastUtils.showToast(NameApproveActivity.this, "网络不好哦~");
					}
				});
	}
	
    /**
     * Static so the ID check needs no activity instance; all the validation rules are in
     * IdcardValidator.
     */
    public static boolean isCard(String card){
          IdcardValidator iv = new IdcardValidator();
        return iv.isValidatedAllIdcard(card);
    }
    private void showPhotoSourceDialog(){
    	final AlertDialog dialog=new AlertDialog.Builder(this).create();
		dialog.show();
		Window window=dialog.getWindow();
		// A ColorDrawable with no colour set is transparent, so only the custom layout's own
		// background is drawn.
		window.setBackgroundDrawable(new ColorDrawable());
		// The content is set after show() because an AlertDialog installs its default content on
		// first show and would replace an earlier layout.
		window.setContentView(R.layout.layout_mydialog);
		//弹出拍照或相册选择
		TextView paizhao=(TextView) window.findViewById(R.id.paizhao);
		TextView xiangce=(TextView) window.findViewById(R.id.xiangce);
		paizhao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The camera intent is launched before the dialog closes; if it fails, the dialog
				// still closes after the toast.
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
		TextView quxiao=(TextView) window.findViewById(R.id.quxiao);
		quxiao.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
    }
    
    protected void doTakePhoto() {
		try {	
			// Photos go to DCIM/Photo on external storage, and the folder is created on first use.
			File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/Photo");
			if(!file.exists()){
				file.mkdirs();
			}								
			mCurrentPhotoFile = new File(file, PhotoUtil.getRandomFileName());
		    
			Intent intent = getTakePickIntent(mCurrentPhotoFile);		
			
			startActivityForResult(intent, CAMERA_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			//找不到可用的相机应用
			Toast.makeText(NameApproveActivity.this, "失败", Toast.LENGTH_LONG).show();
		}
	}
    public static Intent getTakePickIntent(File f) {
    	//调用系统相机的意图
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE,null);
		//留出相机在拍照保存之后，将图返回到本地的路径
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
    protected void doCropPhoto(File f) {
		try {
			// 扫描文件
			MediaScannerConnection.scanFile(this, new String[] { f.getAbsolutePath() }, new String[] { null }, null);
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			// The broad catch turns a missing crop handler, or any other launch error, into a
			// toast instead of a crash.
			startActivityForResult(intent, CAMERA_CROP_RESULT);
		} catch (Exception e) {
			Toast.makeText(NameApproveActivity.this, "失败", Toast.LENGTH_LONG).show();
		}
	}
    public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		// The 1:1 aspect and ICON_SIZE outputs ask for a 250×250 square, and return-data puts the
		// cropped bitmap in the "data" extra instead of a file.
		intent.putExtra("return-data", true);
		return intent;
	} 
    protected void doPickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(NameApproveActivity.this, "失败", Toast.LENGTH_LONG).show();
		}
	}
    public static Intent getPhotoPickIntent(){
		return new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}
    
    /**
     * Builds the same crop request as getCropImageIntent, but under PHOTO_CROP_RESULT so that a
     * gallery crop comes back to its own branch.
     */
    public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_CROP_RESULT);
	}
    
   @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed result is ignored, so icon and the preview keep whatever photo was
		// set before.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case PHOTO_PICKED_WITH_DATA:// 相册		
				// The gallery returns the content URI of the chosen image in the result intent's
				// data.
				startPhotoZoom(data.getData());
				break;
			case CAMERA_WITH_DATA:// 照相机
				doCropPhoto(mCurrentPhotoFile);
				break;
			case CAMERA_CROP_RESULT:
				// This branch reads the extra directly, while the gallery crop branch first checks
				// that the extras bundle exists.
				imageBitmap = (Bitmap) data.getParcelableExtra("data");
				icon=saveBitmap(imageBitmap, "identity.jpg");
				name_icon.setImageBitmap(imageBitmap);	
				break;
			case PHOTO_CROP_RESULT:
				Bundle extras = data.getExtras();
				if (extras != null) {			
					imageBitmap = extras.getParcelable("data");
					icon=saveBitmap(imageBitmap, "identity.jpg");
					
					name_icon.setImageBitmap(imageBitmap);
				}
				break;			
			default:
				break;
			}
		}
	}
    
    private File saveBitmap(Bitmap bm,String picName){
		File file=null;
		try { 
			  // Scales the 250×250 crop to 640×640 with filtering, then writes it as JPEG at
			  // quality 100.
			  bm = Bitmap.createScaledBitmap(bm, 640, 640, true); 
			  // The fixed name in internal storage means each new photo overwrites the last one,
			  // and only one candidate file ever exists.
			  file = new File(getFilesDir(), picName); 
		      FileOutputStream fo = new FileOutputStream(file); 
		      bm.compress(Bitmap.CompressFormat.JPEG, 100, fo); 
		      fo.close();
		} catch (Exception e) { 
		        e.printStackTrace(); 
		        // Returning null on any error clears icon, so the submit check asks for a photo
		        // again instead of uploading a partial file.
		        file=null;
		        Toast.makeText(NameApproveActivity.this, "失败", Toast.LENGTH_LONG).show();
		}
		return file;
	}
}
