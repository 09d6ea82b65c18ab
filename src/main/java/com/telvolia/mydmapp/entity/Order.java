/*
 * Holds one order as a serializable bean. Numeric ids for supplier, client, warehouse, type, state
 * and pay mode sit beside display-name strings, and Items carries the line entries as OrderDetail
 * objects. Every field is public and also has a getter and setter, so reading or writing either
 * way has the same effect. String fields start as "" and int fields as 0, so a fresh instance has
 * no null strings and an empty, mutable item list.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java computes one from the class shape, and adding or
 * removing fields changes it for serialized copies.
 */
public class Order implements Serializable {
    /**
     * Stays 0 until a caller sets it; nothing here assigns ids.
     */
    public int ID = 0;
    public String SheetCode = "";
    public int Supplier = 0;
    /**
     * Each numeric id has its display name in a separate field (Supplier/SupplierName,
     * Client/ClientName, ReqWarehouse/ReqWarehouseName), and setting one never updates the other.
     */
    public int Client = 0;
    public int Type = 0;
    /**
     * State and StateName, like PayMode and PayModeName, are independent, so callers must set both
     * to keep them in step.
     */
    public int State = 0;
    public String StateName = "";
    public int PayMode = 0;
    public String PayModeName = "";
    public int BalanceFlag = 0;
    /**
     * Date and time values are plain strings with no parsing or format check in this class.
     */
    public String ReqArrivalDate = "";
    public String SubmitTime = "";
    public int ReqWarehouse = 0;
    public String Remark = "";
    public String ReqOtherInfo = "";
    /**
     * Starts as an empty ArrayList, so items can be appended without a setter call; OrderDetail is
     * Serializable, so the list can be serialized with the order.
     */
    public List<OrderDetail> Items = new ArrayList<OrderDetail>();
    public String SupplierName = "";
    public String ClientName = "";
    public String ReqWarehouseName = "";


    public int getID() {
        return ID;
    }

    public void setID(int ID) {
        this.ID = ID;
    }

    public String getSheetCode() {
        return SheetCode;
    }

    public void setSheetCode(String sheetCode) {
        SheetCode = sheetCode;
    }

    public int getSupplier() {
        return Supplier;
    }

    public void setSupplier(int supplier) {
        Supplier = supplier;
    }

    public int getClient() {
        return Client;
    }

    public void setClient(int client) {
        Client = client;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public int getState() {
        return State;
    }

    public void setState(int state) {
        State = state;
    }

    public String getStateName() {
        return StateName;
    }

    public void setStateName(String stateName) {
        StateName = stateName;
    }

    public int getPayMode() {
        return PayMode;
    }

    public void setPayMode(int payMode) {
        PayMode = payMode;
    }

    public String getPayModeName() {
        return PayModeName;
    }

    public void setPayModeName(String payModeName) {
        PayModeName = payModeName;
    }

    public int getBalanceFlag() {
        return BalanceFlag;
    }

    public void setBalanceFlag(int balanceFlag) {
        BalanceFlag = balanceFlag;
    }

    public String getReqArrivalDate() {
        return ReqArrivalDate;
    }

    public void setReqArrivalDate(String reqArrivalDate) {
        ReqArrivalDate = reqArrivalDate;
    }

    public String getSubmitTime() {
        return SubmitTime;
    }

    public void setSubmitTime(String submitTime) {
        SubmitTime = submitTime;
    }

    public int getReqWarehouse() {
        return ReqWarehouse;
    }

    public void setReqWarehouse(int reqWarehouse) {
        ReqWarehouse = reqWarehouse;
    }

    public String getRemark() {
        return Remark;
    }

    public void setRemark(String remark) {
        Remark = remark;
    }

    public String getReqOtherInfo() {
        return ReqOtherInfo;
    }

    public void setReqOtherInfo(String reqOtherInfo) {
        ReqOtherInfo = reqOtherInfo;
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes alter this order's items.
     */
    public List<OrderDetail> getItems() {
        return Items;
    }

    /**
     * Stores the given list reference itself; passing null makes getItems return null afterwards.
     */
    public void setItems(List<OrderDetail> items) {
        Items = items;
    }

    public String getSupplierName() {
        return SupplierName;
    }

    public void setSupplierName(String supplierName) {
        SupplierName = supplierName;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public String getReqWarehouseName() {
        return ReqWarehouseName;
    }

    public void setReqWarehouseName(String reqWarehouseName) {
        ReqWarehouseName = reqWarehouseName;
    }
}
