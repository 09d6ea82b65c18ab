/*
 * Serializable holder for an advertisement's link, image link and numeric notice ID; the accessors
 * store and return values as given, with no validation and no defaults.
 */
package com.telvolia.mcslibrary.entity;

import java.io.Serializable;

public class Advertisement implements Serializable {

	private static final long serialVersionUID = 1L;

	private String URL;

	public String getURL() {
		return URL;
	}

	public void setURL(String value) {
		this.URL = value;
	}

	private String ImageURL;

	public String getImageURL() {
		return ImageURL;
	}

	public void setImageURL(String value) {
		this.ImageURL = value;
	}

	private int NoticeID;
	public void setNoticeID(int value)
	{
		NoticeID=value;
	}
	/**
	 * 广告ID
	 */
	public int getNoticeID()
	{
		return NoticeID;
	}
	
}
