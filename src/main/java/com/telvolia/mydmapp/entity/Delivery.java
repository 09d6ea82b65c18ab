/*
 * Header record of a delivery from a supplier warehouse to a client warehouse. It holds numeric
 * ids with separate display names, a classification, a prepare mode, a state, an order id, several
 * timestamps, remarks and a list of DeliveryDetail lines. The four time getters cut any value
 * longer than ten characters down to its first ten, so callers can store full date-time strings
 * and read back the day part. Every field has an initializer, so a new instance holds zeros, empty
 * strings, placeholder dates and an empty item list.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class Delivery implements Serializable
{
	/**
	 * Numeric ids such as Supplier, Client and the two warehouse ids default to 0. The matching
	 * name strings are separate fields and are not looked up from the ids here.
	 */
	private int ID = 0;
	public int getID()
	{
		return ID;
	}
	public void setID(int iD)
	{
		ID = iD;
	}
	
	private String SheetCode = "";
	public String getSheetCode()
	{
		return SheetCode;
	}
	public void setSheetCode(String sheetCode)
	{
		SheetCode = sheetCode;
	}
	
	private int Supplier = 0;
	public int getSupplier()
	{
		return Supplier;
	}
	public void setSupplier(int supplier)
	{
		Supplier = supplier;
	}
	
	private int Client = 0;
	public int getClient()
	{
		return Client;
	}
	public void setClient(int client)
	{
		Client = client;
	}
	
	private int SupplierWareHouse = 0;
	public int getSupplierWareHouse()
	{
		return SupplierWareHouse;
	}
	public void setSupplierWareHouse(int supplierWareHouse)
	{
		SupplierWareHouse = supplierWareHouse;
	}
	
	private int ClientWareHouse = 0;
	public int getClientWareHouse()
	{
		return ClientWareHouse;
	}
	public void setClientWareHouse(int clientWareHouse)
	{
		ClientWareHouse = clientWareHouse;
	}
	
	/**
	 * Classify and ClassifyName are stored independently, so setting one leaves the other
	 * unchanged.
	 */
	private int Classify = 0;
	public int getClassify()
	{
		return Classify;
	}
	public void setClassify(int classify)
	{
		Classify = classify;
	}
	
	private String ClassifyName = "";
	public String getClassifyName()
	{
		return ClassifyName;
	}
	public void setClassifyName(String classifyName)
	{
		ClassifyName = classifyName;
	}
	
	private int PrepareMode = 0;
	public int getPrepareMode()
	{
		return PrepareMode;
	}
	public void setPrepareMode(int prepareMode)
	{
		PrepareMode = prepareMode;
	}
	
	private int State = 0;
	public int getState()
	{
		return State;
	}
	public void setState(int state)
	{
		State = state;
	}
	
	private int OrderID = 0;
	public int getOrderID()
	{
		return OrderID;
	}
	public void setOrderID(int orderID)
	{
		OrderID = orderID;
	}
	
	/**
	 * Returned exactly as stored, unlike the four time getters below, which truncate.
	 */
	private String PreArrivalDate = "1900-01-01";
	public String getPreArrivalDate()
	{
		return PreArrivalDate;
	}
	public void setPreArrivalDate(String preArrivalDate)
	{
		PreArrivalDate = preArrivalDate;
	}
	
	private String LoadingTime = "1900-01-01";
	public String getLoadingTime()
	{
		// A string of ten characters or fewer, including the placeholder default, comes back
		// unchanged, and a 19-character date-time comes back as its first ten characters. Nothing
		// is blanked, so the placeholder itself reaches callers.
		return LoadingTime.length()>10?LoadingTime.substring(0,10):LoadingTime;
	}
	public void setLoadingTime(String loadingTime)
	{
		LoadingTime = loadingTime;
	}
	
	private String DepartTime = "1900-01-01";
	public String getDepartTime()
	{
		return DepartTime.length()>10?DepartTime.substring(0,10):DepartTime;
	}
	public void setDepartTime(String departTime)
	{
		DepartTime = departTime;
	}
	
	private String ActArriveTime = "1900-01-01";
	public String getActArriveTime()
	{
		return ActArriveTime.length()>10?ActArriveTime.substring(0,10):ActArriveTime;
	}
	public void setActArriveTime(String actArriveTime)
	{
		ActArriveTime = actArriveTime;
	}
	
	private String InsertTime = "1900-01-01";
	public String getInsertTime()
	{
		// Follows the same rule as getLoadingTime. A null passed to setInsertTime makes length()
		// throw NullPointerException.
		return InsertTime.length()>10?InsertTime.substring(0,10):InsertTime;
	}
	public void setInsertTime(String insertTime)
	{
		InsertTime = insertTime;
	}
	
	private String Remark = "";
	public String getRemark()
	{
		return Remark;
	}
	public void setRemark(String remark)
	{
		Remark = remark;
	}
	
	private String OtherInfo = "";
	public String getOtherInfo()
	{
		return OtherInfo;
	}
	public void setOtherInfo(String otherInfo)
	{
		OtherInfo = otherInfo;
	}
	
	private String InsertUser = "";
	public String getInsertUser()
	{
		return InsertUser;
	}
	public void setInsertUser(String insertUser)
	{
		InsertUser = insertUser;
	}
	
	/**
	 * Starts as an empty list. getItems and setItems pass the reference through, so edits to the
	 * list change this delivery.
	 */
	private ArrayList<DeliveryDetail> Items = new ArrayList<DeliveryDetail>();
	public ArrayList<DeliveryDetail> getItems()
	{
		return Items;
	}
	public void setItems(ArrayList<DeliveryDetail> items)
	{
		Items = items;
	}
	
	private String SupplierName = "";
	public String getSupplierName()
	{
		return SupplierName;
	}
	public void setSupplierName(String supplierName)
	{
		SupplierName = supplierName;
	}
	
	private String ClientName = "";
	public String getClientName()
	{
		return ClientName;
	}
	public void setClientName(String clientName)
	{
		ClientName = clientName;
	}
	
	private String SupplierWareHouseName = "";
	public String getSupplierWareHouseName()
	{
		return SupplierWareHouseName;
	}
	public void setSupplierWareHouseName(String supplierWareHouseName)
	{
		SupplierWareHouseName = supplierWareHouseName;
	}
	
	private String ClientWareHouseName = "";
	public String getClientWareHouseName()
	{
		return ClientWareHouseName;
	}
	public void setClientWareHouseName(String clientWareHouseName)
	{
		ClientWareHouseName = clientWareHouseName;
	}
	
	private String InsertUserName = "";
	public String getInsertUserName()
	{
		return InsertUserName;
	}
	public void setInsertUserName(String insertUserName)
	{
		InsertUserName = insertUserName;
	}
}
