/*
 * Serializable record of an app's code, name, description, version numbers, release details and
 * two download URLs, with plain accessors. String fields start as empty strings and int fields as
 * 0, so an unset field never reads as null unless a setter stores null.
 */
package com.telvolia.mcslibrary.entity;

import java.io.Serializable;

public class AppVersion implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private String AppCode="";
	public  String getAppCode()
	{
		return AppCode;
	}
	public void setAppCode(String value){
		AppCode=value;
	}
	
	
	private String AppName="";
	public  String getAppName()
	{
		return AppName;
	}
	public void setAppName(String value){
		AppName=value;
	}
	
	private String AppAbout="";
	public  String getAppAbout()
	{
		return AppAbout;
	}
	public void setAppAbout(String value){
		AppAbout=value;
	}
	
	/**
	 * CurrentVersion and MiniVersion are ints and compare numerically; VersionName is a separate
	 * string with no link to either number.
	 */
	private int CurrentVersion=0;
	public  int getCurrentVersion()
	{
		return CurrentVersion;
	}
	public void setCurrentVersion(int value){
		CurrentVersion=value;
	}
	
	private String VersionName="";
	public  String getVersionName()
	{
		return VersionName;
	}
	public void setVersionName(String value){
		VersionName=value;
	}
	
	
	private int MiniVersion=0;
	public  int getMiniVersion()
	{
		return MiniVersion;
	}
	public void setMiniVersion(int value){
		MiniVersion=value;
	}
	
	/**
	 * Defaults to the text 1900-01-01 rather than null; it stays a string and is never parsed
	 * here.
	 */
	private String PublishDate="1900-01-01";
	public  String getPublishDate()
	{
		return PublishDate;
	}
	public void setPublishDate(String value){
		PublishDate=value;
	}
	
	private String PublishRemark="";
	public  String getPublishRemark()
	{
		return PublishRemark;
	}
	public void setPublishRemark(String value){
		PublishRemark=value;
	}
	
	private String AppDownloadURL="";
	public  String getAppDownloadURL()
	{
		return AppDownloadURL;
	}
	public void setAppDownloadURL(String value){
		AppDownloadURL=value;
	}
	
	private String AppDownloadURL2 = "";
	public String getAppDownloadURL2() {
		return AppDownloadURL2;
	}

	public void setAppDownloadURL2(String value) {
		AppDownloadURL2 = value;
	}
}
