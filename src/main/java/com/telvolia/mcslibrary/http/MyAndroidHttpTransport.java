/*
 * Hands the service URL and timeout straight to the ksoap2 HttpTransportSE constructor, adding
 * nothing else.
 */
package com.telvolia.mcslibrary.http;

import org.ksoap2.transport.HttpTransportSE;

/**
 * 带超时设置的SOAP传输
 */
public class MyAndroidHttpTransport extends HttpTransportSE {

	public MyAndroidHttpTransport(String url, int timeout) {
		super(url, timeout);
	}
}
