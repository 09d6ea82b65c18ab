/*
 * Runs one SOAP request per thread. sendHttpRequest stores an IJson callback, a request type and
 * an optional delay, then starts the thread. The worker asks the IJson for a RemoteProcessCall,
 * builds a ksoap2 SOAP 1.1 request from it, sends it and passes the response body to
 * onParseResponse. Any exception is mapped to an onHttpError message, and both callbacks run on
 * this worker thread.
 */
package com.telvolia.mcslibrary.http;

import android.os.Looper;

import com.telvolia.mcslibrary.utils.MCLog;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpThread extends Thread {

	private static final String TAG = "HttpThread";
	/**
	 * Milliseconds passed to the transport; setTimeout only takes effect if it is called before
	 * sendHttpRequest.
	 */
	private int timeout = 10000;// 连接超时时间

	IJson mJson = null;
	private int mType = 0;

	public int getType() {
		return mType;
	}

	private long sleepTime = 0;

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void sendHttpRequest(IJson json, int type, long sleeptime) {
		sleepTime = sleeptime;
		mJson = json;
		mType = type;
		// A Thread object can be started only once, so each request needs a new HttpThread.
		start();
	}

	@Override
	public void run() {

		// Gives the worker a Looper so Handlers can be created on it; loop() is never called.
		Looper.prepare();
		if (null != mJson) {
			postJson();
		}
	}

	private void postJson() {

		SoapObject soapObj = null;
		if (null != mJson) {
			try {
				if (sleepTime > 0) {
					sleep(sleepTime);
					sleepTime = 0;
				}
				// This is a JVM-wide property, so it affects the whole process, not just this
				// call.
				System.setProperty("http.keepAlive", "false");
				RemoteProcessCall remoteProcessCall = mJson
						.getRequestContent(mType);
				if (remoteProcessCall == null)
					throw new NullPointerException("request remoteProcessCall null");

				// 设置命名空间和调用方法名
				soapObj = new SoapObject(remoteProcessCall.Namespace,
						remoteProcessCall.Method);

				MCLog.v(TAG, "request addr:" + remoteProcessCall.Remote + ":"
						+ remoteProcessCall.Method);

				if (remoteProcessCall.Params != null
						&& !remoteProcessCall.Params.isEmpty()) {
					Iterator<Map.Entry<String, Object>> iter = remoteProcessCall.Params
							.entrySet().iterator();
					Map.Entry<String, Object> e;
					while (iter.hasNext()) {
						e = iter.next();
						MCLog.v(TAG, "request param:" + e.getKey().toString()
								+ ":" + e.getValue());
						soapObj.addProperty(e.getKey().toString(), e.getValue());
					}
				}

				String remote = remoteProcessCall.Remote;
				MyAndroidHttpTransport rpc = new MyAndroidHttpTransport(remote, timeout);
				rpc.debug  = true;

				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				envelope.bodyOut = soapObj;
				envelope.dotNet = true;
				envelope.setOutputSoapObject(soapObj);
				envelope.encodingStyle = "UTF-8";
				// The SOAP action is Namespace and Method joined with nothing between them; for
				// example, Namespace ns/ and Method Get give ns/Get.
				rpc.call(remoteProcessCall.Namespace+remoteProcessCall.Method,envelope);

				// 获取返回值
				Object response = envelope.bodyIn;

				// 将返回值作为SoapObject交给回调解析
				SoapObject rpcResponse = (SoapObject) response;
				// A bodyIn that is not a SoapObject has already thrown at the cast and is reported
				// as unknown Exception; a null body still reaches onParseResponse.
				if (rpcResponse != null) {
					MCLog.v(TAG, rpcResponse.toString());
				} else {
					MCLog.v(TAG, "envelope.getResponse() is null ");
				}

				mJson.onParseResponse(mType, rpcResponse);

			} catch (Exception ex) {
				ex.printStackTrace();
				handleException(ex,mType);
			}
		}
	}

	private void handleException(Exception ex,int type) {
		if (null != mJson) {
			// ksoap2's SoapFault extends IOException, so it is tested first; otherwise faults
			// would be reported as IOException.
			if (ex instanceof SoapFault) {
				mJson.onHttpError(type, "soap fault!");
			} else if (ex instanceof InterruptedException) {
				mJson.onHttpError(type, "InterruptedException");
			} else if (ex instanceof IOException) {
				mJson.onHttpError(type, "IOException");
			} else if (ex instanceof XmlPullParserException) {
				mJson.onHttpError(type, "XmlPullParserException");
			} else {
				mJson.onHttpError(type, "unknown Exception");
			}
		}
	}

}
