/*
 * Holds metadata for one stored file as a serializable bean: its name, extension, GUID, upload
 * time, size and a first-picture flag, all set and read through plain accessors with no checks.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;

public class Attachment implements Serializable
{
	private String AttName;
	public void setAttName(String value)
	{
		this.AttName = value;
	}
	
	public String getAttName()
	{
		return this.AttName;
	}
	
	private String ExtName;
	public String getExtName()
	{
		return ExtName;
	}
	public void setExtName(String extname)
	{
		this.ExtName = extname;
	}
	
	private String GUID;
	public String getGUID()
	{
		return GUID;
	}
	public void setGUID(String guid)
	{
		GUID = guid;
	}
	
	/**
	 * Starts as a fixed placeholder date string. getUploadTime returns whatever is stored, with no
	 * blanking or truncation.
	 */
	private String UploadTime = "1900-01-01";
	public void setUploadTime(String value)
	{
		this.UploadTime = value;
	}
	
	public String getUploadTime()
	{
		return this.UploadTime;
	}
	
	private int FileSize = 0;
	public void setFileSize(int value)
	{
		this.FileSize = value;
	}
	
	public int getFileSize()
	{
		return this.FileSize;
	}
	
	private boolean IsFirstPicture = false;
	public void setIsFirstPicture(boolean value)
	{
		this.IsFirstPicture = value;
	}
	
	public boolean getIsFirstPicture()
	{
		return this.IsFirstPicture;
	}
}
