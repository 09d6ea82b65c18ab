/*
 * Adds a web-service request cycle on top of BaseActivity. sendRequest hands this activity, as the
 * IJson listener, to a new HttpThread, and the subclass's Request supplies the call for each
 * request code. The onParseResponse and onHttpError callbacks wrap their payload in a Message
 * tagged with the request code. responseHandler then unpacks that Message and routes it to
 * Response or Error, unless the activity is finishing.
 */
package com.telvolia.mcslibrary.activity;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.HttpThread;
import com.telvolia.mcslibrary.http.IJson;
import com.telvolia.mcslibrary.http.RemoteProcessCall;

import org.ksoap2.serialization.SoapObject;

@SuppressLint("HandlerLeak")
public abstract class HttpBaseActivity extends BaseActivity implements IJson{
	
	/**
	 * 设置请求
	 */
	public abstract RemoteProcessCall Request(int requestcode);

	/**
	 * 解析响应
	 */
	public abstract WSIResultPack Response(int requestcode,Object response);

	/**
	 * 错误信息
	 */
	public abstract void Error(int requestcode,Object obj);

	/**
	 * 消息处理
	 */
	protected Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			// arg1 carries the outcome set by the callbacks below: -1 for an error string and 0
			// for a parsed SoapObject; no other value is posted here.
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
		// Timeouts under 1000 fall back to 10 * 1000, so 500 becomes 10000 while 1000 is kept as
		// is.
		if(timeout < 1000)
			httpThread.setTimeout(10 * 1000);
		else
			httpThread.setTimeout(timeout);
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
		Message m = Message.obtain(responseHandler, requestcode, 0, 0, response);
		responseHandler.sendMessage(m);
	}

	/**
	 * 错误
	 */
	@Override
	public void onHttpError(int requestcode, String error) {
		Message m = Message.obtain(responseHandler, requestcode, -1, 0, error);
		responseHandler.sendMessage(m);
	}

	/**
	 * WebService解析
	 */
	public void ParseResponse(int what, Object response) {
		// The WSIResultPack returned by Response is discarded here.
		Response(what,response);
	}

	/**
	 * 错误信息解析
	 */
	public void HttpError(int what, Object error) {
		Error(what, error);
	}
}
