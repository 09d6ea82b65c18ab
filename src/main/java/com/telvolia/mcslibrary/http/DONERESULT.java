/*
 * Result codes delivered to HttpFileTransfer.MODCallback.execute after a download ends.
 */
package com.telvolia.mcslibrary.http;

/**
 * 回调传递的结果及错误信息
 */
public class DONERESULT {
	public enum ERRORCODE{
		SUCCESS,
		FAILED,
		CANCEL,
		FAILED_WEBSERVICE_INITIALIZED,
		FAILED_UPDATEAPP,
	};
}
