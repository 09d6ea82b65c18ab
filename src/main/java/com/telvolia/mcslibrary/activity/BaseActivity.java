package com.telvolia.mcslibrary.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.R;
import com.telvolia.mcslibrary.qcode.activity.MipcaActivityCapture;
import com.telvolia.mcslibrary.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Base for screens in this library: onCreate drives the subclass hooks in a fixed order and
 * registers the activity with MCApplication; clicks go to Click.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener{

	private static final String TAG = "MCLog";
	
	/**
	 * Request codes are -1 until scanQcode or takePhoto runs, so no result matches a branch whose
	 * callback is not set yet.
	 */
	private int Request_ScanQcode = -1;
	private ScanQcodeResult scanqcodeResult;
	
	private int Request_TakePhoto = -1;
	private TakePhotoResult takephotoResult;
	private Uri imageUri;

	private File outputImage;
	
	/**
	 * Progress dialogs keyed by caller-chosen id, so several can be shown and dismissed
	 * independently.
	 */
	private Map<Integer,Dialog> mapDialog = new HashMap<Integer, Dialog>();
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init(savedInstanceState);
		// Registration happens after init, so an exception thrown by a subclass hook leaves the
		// activity unregistered.
		MCApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState){
		
		// Order matters: setContent must set the layout before findViews looks views up, and views
		// must exist before getData and showContent use them.
		setContent(savedInstanceState);
		findViews(savedInstanceState);
		getData(savedInstanceState);
		showContent(savedInstanceState);
		
	}
	
	/**
	 * 设置内容
	 * @param savedInstanceState 恢复参数
	 */
	public abstract void setContent(Bundle savedInstanceState);

	/**
	 * 初始化控件
	 * @param savedInstanceState 恢复参数
	 */
	public abstract void findViews(Bundle savedInstanceState);

	/**
	 * 获取数据
	 * @param savedInstanceState 恢复参数
	 */
	public abstract void getData(Bundle savedInstanceState);

	/**
	 * 显示内容
	 * @param savedInstanceState 恢复参数
	 */
	public abstract void showContent(Bundle savedInstanceState);

	/**
	 * 点击事件
	 * @param v
	 */
	public abstract void Click(View v);
	
	/**
	 * 点击
	 */
	@Override
	public void onClick(View v) {
		Click(v);
	}
	
	/**
	 * 输出Log
	 * @param msg
	 */
	protected void log(String msg) {
		Log.i(TAG, msg);
	}
	
	/**
	 * 显示一个Short类型的Toast短暂提示
	 * @param id
	 */
	protected void showShortToast(int id) {
		showShortToast(getResources().getString(id));
	}

	/**
	 * 显示一个Short类型的Toast短暂提示
	 * @param text
	 */
	protected void showShortToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 显示一个Long类型的Toast短暂提示
	 * @param id
	 */
	protected void showLongToast(int id) {
		showLongToast(getResources().getString(id));
	}

	/**
	 * 显示一个Long类型的Toast短暂提示
	 * @param text
	 */
	protected void showLongToast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 显示进度条
	 * @param id 进度条id
	 * @param resId 进度条文本资源ID
	 * @param canclose 是否能消除
	 */
	protected void showProgressDialog(int id, int resId, boolean canclose) {
		showProgressDialog(id, getString(resId), canclose);
	}

	/**
	 * 显示进度条
	 * @param id 进度条id
	 * @param content 进度条文本（当前未使用）
	 * @param canclose 是否能消除
	 */
	protected void showProgressDialog(int id, CharSequence content, boolean canclose) {
		// Showing an id that is already on screen cancels the old dialog first, so one id never
		// owns two visible dialogs.
		removeProgressDialog(id);

		// The content text is not placed in the layout; only the shared dialog_progress view is
		// shown.
		Dialog dialog = new Dialog(this,R.style.loading_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(canclose);
		View view = LayoutInflater.from(BaseActivity.this).inflate(
				R.layout.dialog_progress, null,false);
		FrameLayout.LayoutParams lytp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lytp.gravity = Gravity.CENTER;
		dialog.addContentView(view, lytp);
		dialog.show();
		mapDialog.put(id, dialog);
	}

	/**
	 * 隐藏进度条
	 * @param id 进度条id
	 */
	protected void removeProgressDialog(int id) {
		// A dialog already dismissed (not showing) is left in the map here and only dropped by the
		// no-argument overload's clear.
		if (mapDialog.get(id) != null && mapDialog.get(id).isShowing()) {
			mapDialog.get(id).cancel();
			mapDialog.remove(id);
		}
	}
	
	/**
	 * 隐藏所有进度条
	 */
	protected void removeProgressDialog() {
		// Iterates a copy of the keys, since the single-id overload removes entries.
		for (int id : new ArrayList<Integer>(mapDialog.keySet())) {
			removeProgressDialog(id);
		}
		mapDialog.clear();
	}
	
	/**
	 * 打开指定Activity
	 * @param paramClass
	 */
	protected void openActivity(Class<?> paramClass) {
		startActivity(new Intent(this, paramClass));
	}
	
	/**
	 * 扫描二维码
	 * @param requestcode 请求码
	 * @param number 传给扫描界面的size参数
	 * @param scanqcodeResult 扫描结果接口
	 */
	protected void scanQcode(int requestcode,int number,ScanQcodeResult scanqcodeResult){
		// Only one scan request is tracked at a time; a second call replaces the code and callback
		// of the first, and a photo request with the same code is dropped.
		this.Request_ScanQcode = requestcode;
		if (Request_TakePhoto == requestcode)
			Request_TakePhoto = -1;
		this.scanqcodeResult = scanqcodeResult;
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		intent.putExtra("size", number);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, requestcode);
	}
	
	/**
	 * 拍摄照片
	 * @param requestcode 请求码
	 * @param path 存放路径
	 * @param filename 文件名称
	 * @param takephotoResult 拍摄结果接口
	 */
	protected void takePhoto(int requestcode,String path,String filename,TakePhotoResult takephotoResult){
		// Only one photo request is tracked at a time; a later call replaces the code and
		// callback, and a scan request with the same code is dropped.
		this.Request_TakePhoto = requestcode;
		if (Request_ScanQcode == requestcode)
			Request_ScanQcode = -1;
		this.takephotoResult = takephotoResult;
		File fpath = new File(path);
		if (!fpath.exists()) {
			fpath.mkdirs();
		}
		if (!fpath.exists()) {
			fpath.mkdir();
		}
		// 创建File对象，用于存储拍摄后的图片
		outputImage = new File(fpath, filename);
		imageUri = Uri.fromFile(outputImage);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);// 指定图片输出地址
		startActivityForResult(intent, Request_TakePhoto);
	}
	
	/**
	 * 处理Activity返回值
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The latest of scanQcode and takePhoto owns a shared code, so one callback handles a result.
		if(requestCode == Request_ScanQcode) {
			if(resultCode == Activity.RESULT_OK){
				// data is used without a null check; a RESULT_OK with no Intent or no extras
				// throws here.
				Bundle bundle = data.getExtras();
				// An empty or missing "results" list is reported as (null, null), same as a
				// cancelled scan.
				if(bundle.getStringArrayList("results") == null || bundle.getStringArrayList("results").size() < 1){
					scanqcodeResult.result(requestCode, null,null);
					return;
				}
				// Results without a usable "bitmap" byte array are still delivered, with a null
				// Bitmap.
				if(bundle.getByteArray("bitmap") == null || bundle.getByteArray("bitmap").length == 0)
				{
					scanqcodeResult.result(requestCode, bundle.getStringArrayList("results"),null);
					return;
				}
				scanqcodeResult.result(requestCode, bundle.getStringArrayList("results"),Tools.Bytes2Bimap(bundle.getByteArray("bitmap")));
			}else{
				scanqcodeResult.result(requestCode, null,null);
			}
		}
		if(requestCode == Request_TakePhoto) {
			if(resultCode == Activity.RESULT_OK){
				// The callback receives only the request code; the caller reads the image from the
				// path and file name it passed to takePhoto.
				takephotoResult.result(requestCode);
			}else{
				// Any non-OK result, including a user cancel (0), shows the R.string.resultCode
				// text followed by the numeric code.
				showShortToast(getResources().getString(R.string.resultCode) + resultCode);
			}
		}
	}

	/**
	 * Callback for scanQcode; values and bitmap are null when the scan was cancelled or returned
	 * no results.
	 */
	public interface ScanQcodeResult {
		void result(int requestcode,ArrayList<String> values, Bitmap bitmap);
	}
	
	public interface TakePhotoResult {
		void result(int requestcode);
	}
}
