package com.telvolia.mcslibrary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.telvolia.mcslibrary.R;
import com.telvolia.mcslibrary.qcode.activity.MipcaActivityCapture;
import com.telvolia.mcslibrary.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Fragment twin of BaseActivity; lookups, toasts and dialogs go through getActivity(), so they
 * need the fragment to be attached.
 */
@SuppressLint("InflateParams")
public abstract class BaseFragment extends Fragment implements View.OnClickListener{

	private static final String TAG = "MCLog";
	
	/**
	 * Both request codes start at -1, so no result reaches a branch before its helper is called.
	 */
	private int Request_ScanQcode = -1;
	private BaseActivity.ScanQcodeResult scanqcodeResult;
	
	private int Request_TakePhoto = -1;
	private BaseActivity.TakePhotoResult takephotoResult;
	private Uri imageUri;

	private File outputImage;
	
	/**
	 * Progress dialogs keyed by caller-chosen id, each bound to the host activity's window.
	 */
	private Map<Integer,Dialog> mapDialog = new HashMap<Integer, Dialog>();

	/**
	 * 生成内容视图
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout comes from setContentID and is not attached to container here; the fragment
		// framework adds it.
		return inflater.inflate(setContentID(), container, false);
	}
	
	/**
	 * 初始化
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hooks run in onActivityCreated, after onCreateView, so findViewById can reach the
		// inflated view.
		init(savedInstanceState);
	}
	
	/**
	 * 初始化
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState){
		findViews(savedInstanceState);
		getData(savedInstanceState);
		showContent(savedInstanceState);
	}
	
	/**
	 * 设置内容视图ID
	 * @return
	 */
	public abstract int setContentID();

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
	 * 查找控件
	 */
	public View findViewById(int id){
		// getView() is null before onCreateView returns or after the view is destroyed, so calling
		// this then throws.
		return this.getView().findViewById(id);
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
		Toast.makeText(this.getActivity(), text, Toast.LENGTH_SHORT).show();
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
		Toast.makeText(this.getActivity(), text, Toast.LENGTH_LONG).show();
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
		// Showing an id already on screen cancels the previous dialog first.
		removeProgressDialog(id);

		Dialog dialog = new Dialog(this.getActivity(),R.style.loading_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(canclose);
		View view = LayoutInflater.from(this.getActivity()).inflate(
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
		// A dialog that is no longer showing is skipped and its entry kept until the no-argument
		// overload clears the map.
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
		startActivity(new Intent(this.getActivity(), paramClass));
	}
	
	/**
	 * 扫描二维码
	 * @param requestcode 请求码
	 * @param number 传给扫描界面的size参数
	 * @param scanqcodeResult 扫描结果接口
	 */
	protected void scanQcode(int requestcode,int number,BaseActivity.ScanQcodeResult scanqcodeResult){
		// A second scan before the first returns overwrites the stored code and callback.
		this.Request_ScanQcode = requestcode;
		if (Request_TakePhoto == requestcode)
			Request_TakePhoto = -1;
		this.scanqcodeResult = scanqcodeResult;
		Intent intent = new Intent(this.getActivity(), MipcaActivityCapture.class);
		intent.putExtra("size", number);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Started through the fragment, so the result is delivered to this fragment's
		// onActivityResult.
		startActivityForResult(intent, requestcode);
	}
	
	/**
	 * 拍摄照片
	 * @param requestcode 请求码
	 * @param path 存放路径
	 * @param filename 文件名称
	 * @param takephotoResult 拍摄结果接口
	 */
	protected void takePhoto(int requestcode,String path,String filename,BaseActivity.TakePhotoResult takephotoResult){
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The latest of scanQcode and takePhoto owns a shared code, so one branch handles a result.
		if(requestCode == Request_ScanQcode) {
			if(resultCode == Activity.RESULT_OK){
				// A RESULT_OK without an Intent or extras throws a NullPointerException here.
				Bundle bundle = data.getExtras();
				// Missing or empty results are reported as (null, null), matching a cancelled
				// scan.
				if(bundle.getStringArrayList("results") == null || bundle.getStringArrayList("results").size() < 1){
					scanqcodeResult.result(requestCode, null,null);
					return;
				}
				// Results are still delivered when the bitmap bytes are missing or empty, with a
				// null Bitmap.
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
				takephotoResult.result(requestCode);
			}else{
				// Any non-OK result code, including a user cancel, is shown appended to the
				// R.string.resultCode text.
				showShortToast(getResources().getString(R.string.resultCode) + resultCode);
			}
		}
	}
}
