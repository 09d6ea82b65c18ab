/*
 * HttpThread's callbacks for building a request and receiving its result or error, keyed by type.
 */
package com.telvolia.mcslibrary.http;

import org.ksoap2.serialization.SoapObject;

public interface IJson {

	public RemoteProcessCall getRequestContent(int type);

	void onParseResponse(int type, SoapObject soapObject);

	public void onHttpError(int type, String error);

}
