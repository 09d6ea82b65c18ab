/*
 * One counted line of an inventory check: a product id and lot, the book and actual quantities,
 * names for two packing units, and both quantities again split into _T and _P counts.
 * getDifference uses only the unsuffixed pair, and CheckInventory.getDifference sums the same
 * subtraction over all lines.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;

public class CheckInventoryDetail implements Serializable
{
	private int Product = 0;
	public int getProduct()
	{
		return Product;
	}
	public void setProduct(int value)
	{
		this.Product = value;
	}
	
	private String LotNumber = "";
	public String getLotNumber()
	{
		return LotNumber;
	}
	public void setLotNumber(String value)
	{
		this.LotNumber = value;
	}
	
	private int BookQuantity = 0;
	public int getBookQuantity()
	{
		return BookQuantity;
	}
	public void setBookQuantity(int value)
	{
		this.BookQuantity = value;
	}
	
	private int ActCheckQuantity = 0;
	public int getActCheckQuantity()
	{
		return ActCheckQuantity;
	}
	public void setActCheckQuantity(int value)
	{
		this.ActCheckQuantity = value;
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
	
	private String ProductName = "";
	public String getProductName()
	{
		return ProductName;
	}
	public void setProductName(String value)
	{
		this.ProductName = value;
	}
	
	private String PackingName_T = "";
	public String getPackingName_T()
	{
		return PackingName_T;
	}
	public void setPackingName_T(String value)
	{
		this.PackingName_T = value;
	}
	
	private String PackingName_P = "";
	public String getPackingName_P()
	{
		return PackingName_P;
	}
	public void setPackingName_P(String value)
	{
		this.PackingName_P = value;
	}
	
	/**
	 * The _T and _P counts are stored apart from BookQuantity and ActCheckQuantity. Nothing here
	 * keeps them in step, so a setter on one side leaves the other side unchanged.
	 */
	private int BookQuantity_T = 0;
	public int getBookQuantity_T()
	{
		return BookQuantity_T;
	}
	public void setBookQuantity_T(int value)
	{
		this.BookQuantity_T = value;
	}
	
	private int ActCheckQuantity_T = 0;
	public int getActCheckQuantity_T()
	{
		return ActCheckQuantity_T;
	}
	public void setActCheckQuantity_T(int value)
	{
		this.ActCheckQuantity_T = value;
	}

	private int BookQuantity_P = 0;
	public int getBookQuantity_P()
	{
		return BookQuantity_P;
	}
	public void setBookQuantity_P(int value)
	{
		this.BookQuantity_P = value;
	}
	
	private int ActCheckQuantity_P = 0;
	public int getActCheckQuantity_P()
	{
		return ActCheckQuantity_P;
	}
	public void setActCheckQuantity_P(int value)
	{
		this.ActCheckQuantity_P = value;
	}
	
	/**
	 * The result is positive when the count falls short of the book figure and negative on a
	 * surplus: book 12 and counted 15 gives -3. The subtraction is int and wraps on overflow.
	 */
	public int getDifference()
	{
		return BookQuantity - ActCheckQuantity;
	}
}
