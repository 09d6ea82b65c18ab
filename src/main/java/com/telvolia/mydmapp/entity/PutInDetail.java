/*
 * Holds one line of a put-in sheet: product id and name, price, points, a total quantity, and
 * counts in two packing units with their labels. Fields are private, each with a plain get/set
 * pair. Quantity is stored independently of Quantity_T and Quantity_P, and nothing here derives
 * one from the others.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;

public class PutInDetail implements Serializable {


    private int Product = 0;
    /**
     * Price and Points are floats, so decimal amounts are approximate.
     */
    private float Price = 0;
    private float Points = 0;
    private int Quantity = 0;
    private String Remark = "";
    private String ProductName = "";
    /**
     * Labels are stored exactly as given; unlike OrderDetail, no default label or combined text is
     * built here.
     */
    private String PackingName_T = "";
    private String PackingName_P = "";
    /**
     * Counts in the _T and _P units; setters take any int, including negatives.
     */
    private int Quantity_T = 0;
    private int Quantity_P = 0;

    public void setProduct(int value) {
        this.Product = value;
    }

    public int getProduct() {
        return this.Product;
    }

    public void setPrice(float value) {
        this.Price = value;
    }

    public float getPrice() {
        return this.Price;
    }

    public void setPoints(float value) {
        this.Points = value;
    }

    public float getPoints() {
        return this.Points;
    }

    public void setQuantity(int value) {
        this.Quantity = value;
    }

    public int getQuantity() {
        return this.Quantity;
    }

    public void setRemark(String value) {
        this.Remark = value;
    }

    public String getRemark() {
        return this.Remark;
    }

    public void setProductName(String value) {
        this.ProductName = value;
    }

    public String getProductName() {
        return this.ProductName;
    }

    public void setPackingName_T(String value) {
        this.PackingName_T = value;
    }

    public String getPackingName_T() {
        return this.PackingName_T;
    }

    public void setPackingName_P(String value) {
        this.PackingName_P = value;
    }

    public String getPackingName_P() {
        return this.PackingName_P;
    }

    public void setQuantity_T(int value) {
        this.Quantity_T = value;
    }

    public int getQuantity_T() {
        return this.Quantity_T;
    }

    public void setQuantity_P(int value) {
        this.Quantity_P = value;
    }

    public int getQuantity_P() {
        return this.Quantity_P;
    }
}
