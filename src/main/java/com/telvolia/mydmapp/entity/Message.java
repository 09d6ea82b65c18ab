/*
 * Holds one message: an id, the sender and the sender's real name, the content, a read flag, a
 * send time, and a key type and key value. Unlike the other entities in this package, it does not
 * implement Serializable.
 */
package com.telvolia.mydmapp.entity;

public class Message
{
	private int MsgID = 0;
	public void setMsgID(int value)
	{
		this.MsgID = value;
	}
	public int getMsgID()
	{
		return this.MsgID;
	}
	
	private String Sender = "";
	public void setSender(String value)
	{
		this.Sender = value;
	}
	public String getSender()
	{
		return this.Sender;
	}
	
	private String SenderRealName = "";
	public void setSenderRealName(String value)
	{
		this.SenderRealName = value;
	}
	public String getSenderRealName()
	{
		return this.SenderRealName;
	}
	
	private String Content = "";
	public void setContent(String value)
	{
		this.Content = value;
	}
	public String getContent()
	{
		return this.Content;
	}
	
	/**
	 * The read flag is a string rather than a boolean and starts as "N". The setter accepts any
	 * other text unchecked.
	 */
	private String IsRead = "N";
	public void setIsRead(String value)
	{
		this.IsRead = value;
	}
	public String getIsRead()
	{
		return this.IsRead;
	}
	
	private String SendTime = "1900-01-01";
	public void setSendTime(String value)
	{
		this.SendTime = value;
	}
	public String getSendTime()
	{
		// Returns blank for any value containing the placeholder default, and otherwise the first
		// ten characters. A shorter value makes substring throw.
		return this.SendTime.indexOf("1900-01-01")>=0?"":this.SendTime.substring(0, 10);
	}
	
	private String KeyType = "";
	public void setKeyType(String value)
	{
		this.KeyType = value;
	}
	public String getKeyType()
	{
		return this.KeyType;
	}
	
	private String KeyValue = "";
	public void setKeyValue(String value)
	{
		this.KeyValue = value;
	}
	public String getKeyValue()
	{
		return this.KeyValue;
	}
}
