/*
 * Mutable request envelope holding a service code, auth key, parameter string, sequence number and
 * device code; the strings default to empty and Sequence to 0.
 */
package com.telvolia.mcslibrary.entity;

/**
 * 接口请求体
 * 
 */
public class WSIRequestPack {
	private String ServiceCode="";
	public String getServiceCode() {
		return ServiceCode;
	}
	public void setServiceCode(String serviceCode) {
		ServiceCode = serviceCode;
	}
	
	private String AuthKey="";
	public String getAuthKey() {
		return AuthKey;
	}
	public void setAuthKey(String authKey) {
		AuthKey = authKey;
	}
	
	private String Params="";
	public String getParams() {
		return Params;
	}
	public void setParams(String params) {
		Params = params;
	}
	
	private int Sequence=0;
	public int getSequence() {
		return Sequence;
	}
	public void setSequence(int sequence) {
		Sequence = sequence;
	}
	
	private String DeviceCode="";
	public String getDeviceCode() {
		return DeviceCode;
	}
	public void setDeviceCode(String deviceCode) {
		DeviceCode = deviceCode;
	}
	
	/**
	 * 功能描述：获取请求字符串
	 */
	@Override
	public String toString() {
		// Builds a bracketed debug string of all five fields in declaration order, AuthKey
		// included; it is not an encoded request.
		return "WSIRequestPack [ServiceCode=" + ServiceCode + ", AuthKey=" + AuthKey + ", Params=" + Params + ", Sequence=" + Sequence + ", DeviceCode=" + DeviceCode + "]";
	}
}
