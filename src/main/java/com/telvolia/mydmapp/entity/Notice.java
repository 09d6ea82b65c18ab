/*
 * Serializable notice with a topic, keyword, content, abstract, author, comment and read flags, an
 * image GUID and a list of Attachment objects. getInsertTime is the only getter that reshapes its
 * value.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Notice implements Serializable
{
	private int ID = 0;
	public void setID(int value)
	{
		this.ID = value;
	}
	
	public int getID()
	{
		return this.ID;
	}
	
	private String Topic = "";
	public void setTopic(String value)
	{
		this.Topic = value;
	}
	
	public String getTopic()
	{
		return this.Topic;
	}
	
	private String KeyWord = "";
	public void setKeyWord(String value)
	{
		this.KeyWord = value;
	}
	
	public String getKeyWord()
	{
		return this.KeyWord;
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
	
	private boolean CanComment = false;
	public void setCanComment(boolean value)
	{
		this.CanComment = value;
	}
	
	public boolean getCanComment()
	{
		return this.CanComment;
	}
	
	private String InsertTime = "1900-01-01";
	public void setInsertTime(String value)
	{
		this.InsertTime = value;
	}
	
	public String getInsertTime()
	{
		// Blanks only an exact match with the placeholder default, unlike the indexOf checks in
		// CheckInventory and Message. A placeholder followed by a time is not blanked and comes
		// back as its first ten characters, and any other value shorter than ten characters
		// throws.
		return this.InsertTime.equals("1900-01-01")?"":InsertTime.substring(0,10);
	}
	
	private boolean HasRead = false;
	public void setHasRead(boolean value)
	{
		this.HasRead = value;
	}
	
	public boolean getHasRead()
	{
		return this.HasRead;
	}
	
	/**
	 * Starts empty. getAtts returns the live list, so attachments added through it become part of
	 * this notice.
	 */
	private ArrayList<Attachment> Atts = new ArrayList<Attachment>();
	public void setAtts(ArrayList<Attachment> value)
	{
		this.Atts = value;
	}
	
	public ArrayList<Attachment> getAtts()
	{
		return Atts;
	}
	
	private String ImageGUID = "";
	public String getImageGUID()
	{
		return ImageGUID;
	}
	public void setImageGUID(String imageGUID)
	{
		ImageGUID = imageGUID;
	}
	
	private String Abstract = "";
	public void setAbstract(String value)
	{
		this.Abstract = value;
	}
	
	public String getAbstract()
	{
		return this.Abstract;
	}
	
	private String Author = "";
	public void setAuthor(String value)
	{
		this.Author = value;
	}
	
	public String getAuthor()
	{
		return this.Author;
	}
}
