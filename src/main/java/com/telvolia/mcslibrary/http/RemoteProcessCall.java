/*
 * Target of one SOAP call; HttpThread adds each Params entry as a request property.
 */
package com.telvolia.mcslibrary.http;

import java.util.Map;

public class RemoteProcessCall {
	/**
	 * 服务的命名空间
	 */
	public String Namespace;
	/**
	 * 请求的服务路径
	 */
	public String Remote;
	/**
	 * 服务调用的方法
	 */
	public String Method;
	/**
	 * 服务的参数列表
	 */
	public Map<String, Object> Params;
}
