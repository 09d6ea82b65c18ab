/*
 * Serializable record of a client with numeric ID and type, a code, full and short names, two city
 * ids, contact details, an active flag, a supplier id, points, a last product date and a list of
 * WareHouse entries. Fields are read and written only through accessors, and toString renders all
 * of them in a single line.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CMClient implements Serializable
{
	private int ID;
	public int getID()
	{
		return ID;
	}
	public void setID(int iD)
	{
		ID = iD;
	}
	
	private int ClientType;
	public int getClientType()
	{
		return ClientType;
	}
	public void setClientType(int clientType)
	{
		ClientType = clientType;
	}
	
	/**
	 * String fields start as "" rather than null, so callers can compare or concatenate them
	 * without a null check until a setter stores null.
	 */
	private String ClientCode = "";
	public String getClientCode()
	{
		return ClientCode;
	}
	public void setClientCode(String clientCode)
	{
		ClientCode = clientCode;
	}
	
	private String FullName = "";
	public String getFullName()
	{
		return FullName;
	}
	public void setFullName(String fullName)
	{
		FullName = fullName;
	}
	
	private String ShortName = "";
	public String getShortName()
	{
		return ShortName;
	}
	public void setShortName(String shortName)
	{
		ShortName = shortName;
	}
	
	private int OfficialCity = 0;
	public int getOfficialCity()
	{
		return OfficialCity;
	}
	public void setOfficialCity(int officialCity)
	{
		OfficialCity = officialCity;
	}
	
	private int OrganizeCity = 0;
	public int getOrganizeCity()
	{
		return OrganizeCity;
	}
	public void setOrganizeCity(int organizeCity)
	{
		OrganizeCity = organizeCity;
	}
	
	private String TeleNum = "";
	public String getTeleNum()
	{
		return TeleNum;
	}
	public void setTeleNum(String teleNum)
	{
		TeleNum = teleNum;
	}
	
	private String Address = "";
	public String getAddress()
	{
		return Address;
	}
	public void setAddress(String address)
	{
		Address = address;
	}
	
	private String PostCode = "";
	public String getPostCode()
	{
		return PostCode;
	}
	public void setPostCode(String postCode)
	{
		PostCode = postCode;
	}
	
	private int ActiveFlag = 0;
	public int getActiveFlag()
	{
		return ActiveFlag;
	}
	public void setActiveFlag(int activeFlag)
	{
		ActiveFlag = activeFlag;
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
	
	/**
	 * Starts as an empty list, so getWareHouses returns null only after setWareHouses(null). The
	 * getter hands back the live list, so adding to it changes this client directly.
	 */
	private ArrayList<WareHouse> WareHouses = new ArrayList<WareHouse>();
	public ArrayList<WareHouse> getWareHouses()
	{
		return WareHouses;
	}
	/**
	 * Stores the passed reference as is, so later changes to the caller's list show through this
	 * object.
	 */
	public void setWareHouses(ArrayList<WareHouse> wareHouses)
	{
		WareHouses = wareHouses;
	}
	
	
	private double Points;
	public double getPoints()
	{
		return Points;
	}
	public void setPoints(double points)
	{
		Points = points;
	}
	
	private String LastProductDate = "";
	public String getLastProductDate()
	{
		return LastProductDate;
	}
	public void setLastProductDate(String lastProductDate)
	{
		LastProductDate = lastProductDate;
	}
	
	@Override
	public String toString()
	{
		// Builds the text by concatenation. WareHouses appears through ArrayList.toString,
		// bracketed and comma-separated using each element's own toString, and Points appears in
		// Java's double format, such as 12.5.
		return "CMClient [ID=" + ID + ", ClientType=" + ClientType + ", ClientCode=" + ClientCode + ", FullName=" + FullName
				+ ", ShortName=" + ShortName + ", OfficialCity=" + OfficialCity + ", OrganizeCity=" + OrganizeCity + ", TeleNum="
				+ TeleNum + ", Address=" + Address + ", PostCode=" + PostCode + ", ActiveFlag=" + ActiveFlag + ", Supplier="
				+ Supplier + ", WareHouses=" + WareHouses + ", Points=" + Points + ", LastProductDate=" + LastProductDate
				+ "]";
	}	
}
