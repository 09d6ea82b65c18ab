/*
 * Gives BaseFragment the same request cycle as the activity version. sendRequest passes this
 * fragment as the IJson listener to a fresh HttpThread. The onParseResponse and onHttpError
 * callbacks post Messages whose what is the request code and whose arg1 is 0 for a SoapObject
 * reply or -1 for an error string. responseHandler turns those back into calls to the subclass's
 * Response or Error.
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
public abstract class HttpBaseFragment extends BaseFragment implements IJson{
	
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
			// A reply that arrives after the fragment was detached (no activity) is dropped.
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			// Messages with arg1 -1 go to Error and those with 0 go to Response; the two cases
			// never overlap.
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
		// A timeout below 1000, such as 0, is replaced by 10000; larger values pass through
		// unchanged.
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
		// Posting through the Handler moves the subclass's Response call onto the handler's looper
		// thread, whatever thread invokes this callback.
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
		Response(what,response);
	}

	/**
	 * 错误信息解析
	 */
	public void HttpError(int what, Object error) {
		Error(what, error);
	}
}
