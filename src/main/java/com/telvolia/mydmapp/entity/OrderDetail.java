/*
 * Holds one line of an order: a product id and name, price, points, and booked, confirmed and
 * delivered counts split into two packing units marked _T and _P, each with its own label. The
 * plain BookQuantity, ConfirmQuantity and DeliveredQuantity int fields are written by their
 * setters. The getters of the same names do not read those fields; they return text built from the
 * _T and _P pairs and the packing labels.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;

public class OrderDetail implements Serializable {
    public int Product = 0;
    /**
     * Price and Points are floats, so decimal values such as 0.1 are stored only approximately.
     */
    public float Price = 0;
    public float Points = 0;
    public int BookQuantity = 0;
    public int ConfirmQuantity = 0;
    public String AdjustReason = "";
    public int DeliveredQuantity = 0;
    public String Remark = "";
    public String ProductName = "";
    /**
     * Labels appended after the _T and _P counts in the text getters; an empty label is replaced
     * there by a fixed default label.
     */
    public String PackingName_T = "";
    public String PackingName_P = "";
    /**
     * Count in the _T unit; 0 means that part is left out of the text getters' output.
     */
    public int BookQuantity_T = 0;
    public int ConfirmQuantity_T = 0;
    public int DeliveredQuantity_T = 0;
    public int BookQuantity_P = 0;
    public int ConfirmQuantity_P = 0;
    public int DeliveredQuantity_P = 0;

    public int getProduct() {
        return Product;
    }

    public void setProduct(int product) {
        Product = product;
    }

    public float getPrice() {
        return Price;
    }

    public void setPrice(float price) {
        Price = price;
    }

    public float getPoints() {
        return Points;
    }

    public void setPoints(float points) {
        Points = points;
    }

    /**
     * Writes the int field only; getBookQuantity below builds its text from the _T and _P fields,
     * not from this value.
     */
    public void setBookQuantity(int bookQuantity) {
        BookQuantity = bookQuantity;
    }

    public void setConfirmQuantity(int confirmQuantity) {
        ConfirmQuantity = confirmQuantity;
    }

    public String getAdjustReason() {
        return AdjustReason;
    }

    public void setAdjustReason(String adjustReason) {
        AdjustReason = adjustReason;
    }

    public void setDeliveredQuantity(int deliveredQuantity) {
        DeliveredQuantity = deliveredQuantity;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getPackingName_T() {
        return PackingName_T;
    }

    public void setPackingName_T(String packingName_T) {
        PackingName_T = packingName_T;
    }

    public String getPackingName_P() {
        return PackingName_P;
    }

    public void setPackingName_P(String packingName_P) {
        PackingName_P = packingName_P;
    }

    public int getBookQuantity_T() {
        return BookQuantity_T;
    }

    public void setBookQuantity_T(int bookQuantity_T) {
        BookQuantity_T = bookQuantity_T;
    }

    public int getConfirmQuantity_T() {
        return ConfirmQuantity_T;
    }

    public void setConfirmQuantity_T(int confirmQuantity_T) {
        ConfirmQuantity_T = confirmQuantity_T;
    }

    public int getDeliveredQuantity_T() {
        return DeliveredQuantity_T;
    }

    public void setDeliveredQuantity_T(int deliveredQuantity_T) {
        DeliveredQuantity_T = deliveredQuantity_T;
    }

    public int getBookQuantity_P() {
        return BookQuantity_P;
    }

    public void setBookQuantity_P(int bookQuantity_P) {
        BookQuantity_P = bookQuantity_P;
    }

    public int getConfirmQuantity_P() {
        return ConfirmQuantity_P;
    }

    public void setConfirmQuantity_P(int confirmQuantity_P) {
        ConfirmQuantity_P = confirmQuantity_P;
    }

    public int getDeliveredQuantity_P() {
        return DeliveredQuantity_P;
    }

    public void setDeliveredQuantity_P(int deliveredQuantity_P) {
        DeliveredQuantity_P = deliveredQuantity_P;
    }

    /**
     * Builds the _T count plus its label, then the _P count plus its label, omitting any part
     * whose count is 0. Example: DeliveredQuantity_T=2 with an empty PackingName_T and
     * DeliveredQuantity_P=5 with PackingName_P="bag" gives "2", the default label, then "5bag".
     * Both counts 0 gives "". Negative counts are printed as they are. A null label throws
     * NullPointerException only when its count is non-zero, because the ternary skips equals
     * otherwise.
     */
    public String getDeliveredQuantity() {

        // The outer parentheses are needed because + binds tighter than ?:. Without them, a zero
        // _T count would return "" and drop the _P part entirely.
        return (DeliveredQuantity_T == 0 ? "" : DeliveredQuantity_T + (PackingName_T.equals("") ? "箱" : PackingName_T))
                + (DeliveredQuantity_P == 0 ? "" : DeliveredQuantity_P + (PackingName_P.equals("") ? "个" : PackingName_P));
    }

    /**
     * Same format and zero rules as getDeliveredQuantity, applied to the confirmed _T and _P
     * counts.
     */
    public String getConfirmQuantity() {
        return (ConfirmQuantity_T == 0 ? "" : ConfirmQuantity_T + (PackingName_T.equals("") ? "箱" : PackingName_T))
                + (ConfirmQuantity_P == 0 ? "" : ConfirmQuantity_P + (PackingName_P.equals("") ? "个" : PackingName_P));
    }

    /**
     * Same format and zero rules as getDeliveredQuantity, applied to the booked _T and _P counts.
     */
    public String getBookQuantity() {
        return (BookQuantity_T == 0 ? "" : BookQuantity_T + (PackingName_T.equals("") ? "箱" : PackingName_T))
                + (BookQuantity_P == 0 ? "" : BookQuantity_P + (PackingName_P.equals("") ? "个" : PackingName_P));
    }
}
