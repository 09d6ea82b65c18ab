/*
 * One product line of a delivery, with a product id, a float price, a remark, a product name and
 * two packing unit names. Delivered, signed-in, returned, bad and lost quantities are each kept as
 * a pair of _T and _P counts. Each unsuffixed string getter, such as getDeliveryQuantity, joins
 * its pair into one display string using those unit names.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;

public class DeliveryDetail implements Serializable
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
	
	/**
	 * Price is a float, so decimal amounts are held only approximately: 0.1f, for instance, is not
	 * exactly one tenth.
	 */
	private float Price = 0;
	public float getPrice()
	{
		return Price;
	}
	public void setPrice(float value)
	{
		this.Price = value;
	}
	
	private int DeliveryQuantity = 0;
	public void setDeliveryQuantity(int value)
	{
		this.DeliveryQuantity = value;
	}
	
	private int SignInQuantity = 0;
	public void setSignInQuantity(int value)
	{
		this.SignInQuantity = value;
	}
	
	private int ReturnQuantity = 0;
	public void setReturnQuantity(int value)
	{
		this.ReturnQuantity = value;
	}
	
	private int BadQuantity = 0;
	public void setBadQuantity(int value)
	{
		this.BadQuantity = value;
	}
	
	private int LostQuantity = 0;
	public void setLostQuantity(int value)
	{
		this.LostQuantity = value;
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
	
	/**
	 * When this name is left empty, the quantity string getters put a fixed default unit text
	 * after each _T count. PackingName_P has its own default for _P counts.
	 */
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
	
	private int DeliveryQuantity_T = 0;
	public void setDeliveryQuantity_T(int value)
	{
		this.DeliveryQuantity_T = value;
	}
	
	public int getDeliveryQuantity_T()
	{
		return DeliveryQuantity_T;
	}
	
	private int SignInQuantity_T = 0;
	public void setSignInQuantity_T(int value)
	{
		this.SignInQuantity_T = value;
	}
	
	public int getSignInQuantity_T()
	{
		return SignInQuantity_T;
	}
	
	private int ReturnQuantity_T = 0;
	public void setReturnQuantity_T(int value)
	{
		this.ReturnQuantity_T = value;
	}
	
	public int getReturnQuantity_T()
	{
		return ReturnQuantity_T;
	}
	
	private int BadQuantity_T = 0;
	public void setBadQuantity_T(int value)
	{
		this.BadQuantity_T = value;
	}
	
	public int getBadQuantity_T()
	{
		return BadQuantity_T;
	}
	
	private int LostQuantity_T = 0;
	public void setLostQuantity_T(int value)
	{
		this.LostQuantity_T = value;
	}
	
	public int getLostQuantity_T()
	{
		return LostQuantity_T;
	}
	
	private int DeliveryQuantity_P = 0;
	public void setDeliveryQuantity_P(int value)
	{
		this.DeliveryQuantity_P = value;
	}
	
	public int getDeliveryQuantity_P()
	{
		return DeliveryQuantity_P;
	}
	
	private int SignInQuantity_P = 0;
	public void setSignInQuantity_P(int value)
	{
		this.SignInQuantity_P = value;
	}
	
	public int getSignInQuantity_P()
	{
		return SignInQuantity_P;
	}
	
	private int ReturnQuantity_P = 0;
	public void setReturnQuantity_P(int value)
	{
		this.ReturnQuantity_P = value;
	}
	
	public int getReturnQuantity_P()
	{
		return ReturnQuantity_P;
	}
	
	private int BadQuantity_P = 0;
	public void setBadQuantity_P(int value)
	{
		this.BadQuantity_P = value;
	}
	
	public int getBadQuantity_P()
	{
		return BadQuantity_P;
	}
	
	private int LostQuantity_P = 0;
	public void setLostQuantity_P(int value)
	{
		this.LostQuantity_P = value;
	}
	
	public int getLostQuantity_P()
	{
		return LostQuantity_P;
	}
	
	public String getDeliveryQuantity()
	{
		// A zero count drops its part entirely. _T 3 with _P 0 gives "3" plus the _T unit, _T 0
		// with _P 0 gives "", and _T 2 with _P 5 gives both parts joined with no separator. A
		// negative count is not zero, so it still prints, such as "-1" followed by its unit. The
		// unit text is PackingName_T or PackingName_P, or the fixed default when that name is "".
		return (DeliveryQuantity_T == 0 ? "" :DeliveryQuantity_T + (PackingName_T.equals("") ? "箱" : PackingName_T))
				+ (DeliveryQuantity_P == 0 ? "" : DeliveryQuantity_P + (PackingName_P.equals("") ? "个" : PackingName_P));
	}
	
	public String getSignInQuantity()
	{
		// Follows the same pattern as getDeliveryQuantity, using the SignInQuantity pair.
		return (SignInQuantity_T == 0 ? "" : SignInQuantity_T + (PackingName_T.equals("") ? "箱" : PackingName_T))
				+ (SignInQuantity_P == 0 ? "" : SignInQuantity_P + (PackingName_P.equals("") ? "个" : PackingName_P));
	}
	
	public String getReturnQuantity()
	{
		// Follows the same pattern for the ReturnQuantity pair. A null PackingName_T or
		// PackingName_P throws NullPointerException at equals, but only when its count is nonzero.
		return (ReturnQuantity_T == 0 ? "" : ReturnQuantity_T + (PackingName_T.equals("") ? "箱" : PackingName_T))
				+ (ReturnQuantity_P == 0 ? "" : ReturnQuantity_P + (PackingName_P.equals("") ? "个" : PackingName_P));
	}
	
	public String getBadQuantity()
	{
		// Follows the same pattern for the BadQuantity pair.
		return (BadQuantity_T == 0 ? "" : BadQuantity_T + (PackingName_T.equals("") ? "箱" : PackingName_T))
				+ (BadQuantity_P == 0 ? "" : BadQuantity_P + (PackingName_P.equals("") ? "个" : PackingName_P));
	}
	
	public String getLostQuantity()
	{
		// Follows the same pattern for the LostQuantity pair.
		return (LostQuantity_T == 0 ? "" : LostQuantity_T + (PackingName_T.equals("") ? "箱" : PackingName_T))
				+ (LostQuantity_P == 0 ? "" : LostQuantity_P + (PackingName_P.equals("") ? "个" : PackingName_P));
	}
}
