/*
 * Represents an inventory check of one warehouse: header fields for state, confirmation, remarks
 * and users, plus a list of CheckInventoryDetail lines. getDifference folds the lines into one
 * total of book quantity minus counted quantity. The two time getters turn the stored timestamp
 * into a day string, or a blank string for the placeholder.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CheckInventory implements Serializable
{
	private int ID = 0;
	public int getID()
	{
		return ID;
	}
	public void setID(int value)
	{
		this.ID = value;
	}
	
	private int WareHouse = 0;
	public int getWareHouse()
	{
		return WareHouse;
	}
	public void setWareHouse(int value)
	{
		this.WareHouse = value;
	}
	
	private int State = 0;
	public int getState()
	{
		return State;
	}
	public void setState(int value)
	{
		this.State = value;
	}
	
	private String StateName = "";
	public String getStateName()
	{
		return StateName;
	}
	public void setStateName(String value)
	{
		this.StateName = value;
	}
	
	private String ConfirmDate = "1900-01-01";
	public String getConfirmDate()
	{
		// Any value containing the placeholder default returns "", and any other value returns its
		// first ten characters. A shorter non-placeholder string makes substring throw
		// StringIndexOutOfBoundsException, and null throws NullPointerException.
		return this.ConfirmDate.indexOf("1900-01-01")>=0?"": this.ConfirmDate.substring(0, 10);
	}
	public void setConfirmDate(String value)
	{
		this.ConfirmDate = value;
	}
	
	private String ConfirmUser = "";
	public String getConfirmUser()
	{
		return ConfirmUser;
	}
	public void setConfirmUser(String value)
	{
		this.ConfirmUser = value;
	}
	
	private String Description = "";
	public String getDescription()
	{
		return Description;
	}
	public void setDescription(String value)
	{
		this.Description = value;
	}
	
	private String Remark = "";
	public String getRemark()
	{
		return Remark;
	}
	public void setRemark(String value)
	{
		this.Remark = value;
	}
	
	private String InsertUser = "";
	public String getInsertUser()
	{
		return InsertUser;
	}
	public void setInsertUser(String value)
	{
		this.InsertUser = value;
	}
	
	private String WareHouseName = "";
	public String getWareHouseName()
	{
		return WareHouseName;
	}
	public void setWareHouseName(String value)
	{
		this.WareHouseName = value;
	}
	
	private String ConfirmUserName = "";
	public String getConfirmUserName()
	{
		return ConfirmUserName;
	}
	public void setConfirmUserName(String value)
	{
		this.ConfirmUserName = value;
	}
	
	private String InsertUserName = "";
	public String getInsertUserName()
	{
		return InsertUserName;
	}
	public void setInsertUserName(String value)
	{
		this.InsertUserName = value;
	}
	
	/**
	 * Starts empty and is returned and replaced by reference, so callers edit this list in place.
	 */
	private ArrayList<CheckInventoryDetail> Items = new ArrayList<CheckInventoryDetail>();
	public ArrayList<CheckInventoryDetail> getItems()
	{
		return Items;
	}
	public void setItems(ArrayList<CheckInventoryDetail> value)
	{
		this.Items = value;
	}
	
	/**
	 * The sum is signed, so surpluses and shortfalls cancel: a line with book 10 and counted 8,
	 * then one with book 5 and counted 7, gives 2 + (-2) = 0. An empty list gives 0, and a list
	 * set to null by setItems(null) throws NullPointerException.
	 */
	public int getDifference()
	{
		int value = 0;
		for (CheckInventoryDetail m : Items)
		{
			value += (m.getBookQuantity() - m.getActCheckQuantity());
		}
		
		return value;
	}
	
	/**
	 * Like ConfirmDate this starts as the placeholder date, so getInsertTime returns "" until a
	 * real time is set.
	 */
	private String InsertTime = "1900-01-01";
	public String getInsertTime()
	{
		// Follows the same rule as getConfirmDate, so a stored 19-character timestamp yields its
		// first ten characters.
		return InsertTime.indexOf("1900-01-01")>=0?"": InsertTime.substring(0,10);
	}
	public void setInsertTime(String value)
	{
		this.InsertTime = value;
	}
}
