/*
 * Serializable description of a downloadable attachment. HttpFileTransfer fetches AttUri and saves
 * it as AttName plus a dot plus ExtName. When the server sends no content length, it uses FileSize
 * times 1024 as the expected byte count.
 */
package com.telvolia.mcslibrary.entity;

import java.io.Serializable;

/**
 * 附件信息
 *
 */
public class Attachment implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * 附件名称
	 */
	private String AttName;
	/**
	 * 附件扩展名
	 */
	private String ExtName;
	/**
	 * 附件服务器地址
	 */
	private String AttUri;
	/**
	 * 附件创建时间
	 */
	private long CreateTime = System.currentTimeMillis();
	/**
	 * 附件大小
	 */
	private int FileSize;

	/**
	 * 获取附件名称
	 */
	public String getAttName() {
		return AttName;
	}
	/**
	 * 设置附件名称
	 */
	public void setAttName(String attName) {
		AttName = attName;
	}
	/**
	 * 获取附件扩展名
	 */
	public String getExtName() {
		return ExtName;
	}
	/**
	 * 设置附件扩展名
	 */
	public void setExtName(String extName) {
		ExtName = extName;
	}
	/**
	 * 获取附件地址
	 */
	public String getAttUri() {
		return AttUri;
	}
	/**
	 * 设置附件地址
	 */
	public void setAttUri(String attUri) {
		AttUri = attUri;
	}
	/**
	 * 获取附件的创建时间
	 */
	public long getCreateTime() {
		// Unless set, holds the object's construction time in milliseconds since the epoch, taken
		// from System.currentTimeMillis.
		return CreateTime;
	}
	/**
	 * 设置附件创建时间
	 */
	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}

	/**
	 * 获取附件大小
	 */
	public int getFileSize() {
		return FileSize;
	}

	/**
	 * 设置附件大小
	 */
	public void setFileSize(int fileSize) {
		FileSize = fileSize;
	}
}
