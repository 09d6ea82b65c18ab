/*
 * Merges the BaseActivity helpers and the HttpBaseActivity request cycle into one FragmentActivity
 * base. onCreate runs setContent, findViews, getData and showContent in that order, then registers
 * the activity with MCApplication. Progress dialogs live in mapDialog under a caller-chosen id.
 * scanQcode and takePhoto each record a request code and a callback, which onActivityResult later
 * matches against the returned code. Web-service calls go out through HttpThread with this
 * activity as the IJson listener, and replies come back as Messages on responseHandler, which
 * dispatches them to Response or Error.
 */
package com.telvolia.mcslibrary.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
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
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.HttpThread;
import com.telvolia.mcslibrary.http.IJson;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.qcode.activity.MipcaActivityCapture;
import com.telvolia.mcslibrary.utils.Tools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

@SuppressLint({"InflateParams", "HandlerLeak" })
public abstract class HttpBaseFragmentActivity extends FragmentActivity implements View.OnClickListener,IJson{

	private static final String TAG = "MCLog";
	
	// Both request codes start at -1, so no result reaches a branch before its helper runs.
	private int Request_ScanQcode = -1;
	// Set by scanQcode and invoked by onActivityResult only when the returned code equals
	// Request_ScanQcode.
	private BaseActivity.ScanQcodeResult scanqcodeResult;
	
	private int Request_TakePhoto = -1;
	// Set by takePhoto; it receives only the request code, so the caller must remember the path
	// and filename it chose.
	private BaseActivity.TakePhotoResult takephotoResult;
	private Uri imageUri;

	private File outputImage;
	
	// Holds at most one dialog per id; showProgressDialog replaces an existing entry under the
	// same id.
	private Map<Integer,Dialog> mapDialog = new HashMap<Integer, Dialog>();

	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		init(savedInstanceState);
		// Registration happens only after all four hooks return, so an exception thrown in one of
		// them skips it.
		MCApplication.getInstance().addActivity(this);
	}

	/**
	 * 初始化
	 * @param savedInstanceState
	 */
	private void init(Bundle savedInstanceState){
		
		// The four hooks run in this fixed order, each with the same restore Bundle, which is null
		// on a fresh start.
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
	
	// Subclasses build the remote call for a request code here; it is exposed to the IJson caller
	// through getRequestContent.
	public abstract RemoteProcessCall Request(int requestcode);

	// Called on the handler's thread with the SoapObject from onParseResponse; ParseResponse
	// ignores its return value.
	public abstract WSIResultPack Response(int requestcode,Object response);

	// Called with the error string that was passed to onHttpError.
	public abstract void Error(int requestcode,Object obj);
	
	protected Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive once the activity is finishing are dropped, so neither Response
			// nor Error runs on a closing screen.
			if (isFinishing()) {
				return;
			}
			// arg1 -1 marks an error and 0 a parsed reply, as set by onHttpError and
			// onParseResponse; other values are ignored.
			if(msg.arg1 == -1) HttpError(msg.what,msg.obj);
			if(msg.arg1 == 0) ParseResponse(msg.what,msg.obj);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * 发送HTTP请求
	 * 
	 * @param requestcode
	 * @param timeout
	 * @param sleeptime
	 */
	protected void sendRequest(int requestcode, int timeout,long sleeptime) {
		HttpThread httpThread = new HttpThread();
		// Timeouts under 1000 are replaced by 10 * 1000, so 0 or 999 becomes 10000, while 1000 or
		// 30000 is used as given.
		if(timeout < 1000)
			httpThread.setTimeout(10 * 1000);
		else
			httpThread.setTimeout(timeout);
		// Each call uses its own HttpThread, so overlapping requests are told apart only by their
		// request code.
		httpThread.sendHttpRequest(this, requestcode,sleeptime);
	}

	/**
	 * 获取请求参数
	 */
	@Override
	public RemoteProcessCall getRequestContent(int requestcode) {
		return Request(requestcode);
	}

	/**
	 * 解析
	 */
	@Override
	public void onParseResponse(int requestcode, SoapObject response) {
		// what carries the request code and arg1 = 0 marks success; posting moves the Response
		// call onto the handler's looper thread.
		Message m = Message.obtain(responseHandler, requestcode, 0, 0, response);
		responseHandler.sendMessage(m);
	}

	/**
	 * 错误
	 */
	@Override
	public void onHttpError(int requestcode, String error) {
		// This message has the same shape as a reply, but arg1 = -1 makes handleMessage route the
		// string to Error.
		Message m = Message.obtain(responseHandler, requestcode, -1, 0, error);
		responseHandler.sendMessage(m);
	}

	/**
	 * WebService解析
	 */
	public void ParseResponse(int what, Object response) {
		Response(what,response);
	}

	/**
	 * 错误信息解析
	 */
	public void HttpError(int what, Object error) {
		Error(what, error);
	}
	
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
		// A showing dialog under the same id is cancelled first, so showing id 1 twice leaves only
		// the second dialog in the map.
		removeProgressDialog(id);

		Dialog dialog = new Dialog(this,R.style.loading_Dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When canclose is false, the back key cannot cancel the dialog, so it has to be closed
		// through removeProgressDialog.
		dialog.setCancelable(canclose);
		View view = LayoutInflater.from(HttpBaseFragmentActivity.this).inflate(
				R.layout.dialog_progress, null,false);
		// Wrap-content size with centre gravity keeps the inflated progress view in the middle of
		// the dialog window.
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
		// Only a dialog that is still showing is cancelled and removed; a dismissed one stays in
		// the map until its id is reused or all entries are cleared.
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
		// The clear also drops entries whose dialogs were no longer showing, since the loop
		// skipped them.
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
	protected void scanQcode(int requestcode,int number,BaseActivity.ScanQcodeResult scanqcodeResult){
		// Only the latest scan is tracked, and a pending photo with the same code is dropped. For
		// example, takePhoto(5) followed by scanQcode(5) sends a code-5 result only to the scan
		// callback.
		this.Request_ScanQcode = requestcode;
		if (Request_TakePhoto == requestcode)
			Request_TakePhoto = -1;
		this.scanqcodeResult = scanqcodeResult;
		Intent intent = new Intent(this, MipcaActivityCapture.class);
		// The scanner receives number as its size extra.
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
	protected void takePhoto(int requestcode,String path,String filename,BaseActivity.TakePhotoResult takephotoResult){
		// This mirrors scanQcode: the photo request takes over the code, and any scan waiting on
		// the same code is dropped.
		this.Request_TakePhoto = requestcode;
		if (Request_ScanQcode == requestcode)
			Request_ScanQcode = -1;
		this.takephotoResult = takephotoResult;
		File fpath = new File(path);
		if (!fpath.exists()) {
			fpath.mkdirs();
		}
		// If mkdirs did not create the folder, a single-level mkdir is tried once more; neither
		// result is checked further.
		if (!fpath.exists()) {
			fpath.mkdir();
		}
		// 创建File对象，用于存储拍摄后的图片
		outputImage = new File(fpath, filename);
		// EXTRA_OUTPUT tells the camera app to write the full image to this file URI.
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
		// The latest of scanQcode and takePhoto owns a shared code, so one branch handles a result.
		if(requestCode == Request_ScanQcode) {
			if(resultCode == Activity.RESULT_OK){
				// A RESULT_OK scan is read as extras holding a results string list and optional
				// bitmap bytes.
				Bundle bundle = data.getExtras();
				// Missing or empty results report (null, null), the same as a cancelled scan.
				if(bundle.getStringArrayList("results") == null || bundle.getStringArrayList("results").size() < 1){
					scanqcodeResult.result(requestCode, null,null);
					return;
				}
				// Results without image bytes report the list with a null bitmap; otherwise the
				// bytes are converted by Tools.Bytes2Bimap.
				if(bundle.getByteArray("bitmap") == null || bundle.getByteArray("bitmap").length == 0)
				{
					scanqcodeResult.result(requestCode, bundle.getStringArrayList("results"),null);
					return;
				}
				scanqcodeResult.result(requestCode, bundle.getStringArrayList("results"),Tools.Bytes2Bimap(bundle.getByteArray("bitmap")));
			}else{
				// Any result code other than RESULT_OK, such as a cancel, reports (null, null).
				scanqcodeResult.result(requestCode, null,null);
			}
		}
		if(requestCode == Request_TakePhoto) {
			if(resultCode == Activity.RESULT_OK){
				takephotoResult.result(requestCode);
			}else{
				// A failed or cancelled capture gives no callback; the toast shows the resultCode
				// text followed by the code, so a cancel appends 0.
				showShortToast(getResources().getString(R.string.resultCode) + resultCode);
			}
		}
	}
}
