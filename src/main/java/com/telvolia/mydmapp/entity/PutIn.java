/*
 * Holds one put-in sheet: warehouse and cell ids with their names, source, state, confirm and
 * un-put-in users with their times, a remark, and a list of PutInDetail lines. Fields are private
 * and reached only through setter and getter pairs. Times are kept as strings that default to
 * "1900-01-01", and their getters return only the first ten characters.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the computed one changes whenever fields change.
 */
public class PutIn implements Serializable {

    private int ID = 0;
    private String SheetCode = "";
    private int WareHouse = 0;
    private int WareHouseCell = 0;
    private int Source = 0;
    private int State = 0;
    /**
     * The default has exactly ten characters, so getConfirmTime works on a fresh instance without
     * an index error.
     */
    private String ConfirmTime = "1900-01-01";
    private String ConfirmUser = "";
    private String UnPutInTime = "1900-01-01";
    private String UnPutInUser = "";
    private String Remark = "";
    /**
     * Declared with the concrete ArrayList type, which the getter and setter also expose; the
     * getter returns the live list, not a copy.
     */
    private ArrayList<PutInDetail> Items = new ArrayList<PutInDetail>();
    private String WareHouseName = "";
    private String WareHouseCellName = "";
    private String ConfirmUserName = "";
    private String UnPutInUserName = "";

    public void setID(int value) {
        this.ID = value;
    }

    public int getID() {
        return this.ID;
    }

    public void setSheetCode(String value) {
        this.SheetCode = value;
    }

    public String getSheetCode() {
        return this.SheetCode;
    }

    public void setWareHouse(int value) {
        this.WareHouse = value;
    }

    public int getWareHouse() {
        return this.WareHouse;
    }

    public void setWareHouseCell(int value) {
        this.WareHouseCell = value;
    }

    public int getWareHouseCell() {
        return this.WareHouseCell;
    }

    public void setSource(int value) {
        this.Source = value;
    }

    public int getSource() {
        return this.Source;
    }

    public void setState(int value) {
        this.State = value;
    }

    public int getState() {
        return this.State;
    }

    /**
     * Stores any string with no check, so a too-short or null value only fails later, when
     * getConfirmTime is called.
     */
    public void setConfirmTime(String value) {
        this.ConfirmTime = value;
    }

    public String getConfirmTime() {
        // Returns characters 0 to 9. A 19-character value returns its first 10, a value shorter
        // than 10 throws StringIndexOutOfBoundsException, and null throws NullPointerException.
        return this.ConfirmTime.substring(0, 10);
    }

    public void setConfirmUser(String value) {
        this.ConfirmUser = value;
    }

    public String getConfirmUser() {
        return this.ConfirmUser;
    }

    public void setUnPutInTime(String value) {
        this.UnPutInTime = value;
    }

    public String getUnPutInTime() {
        // Follows the same ten-character rule and the same failure cases as getConfirmTime,
        // applied to UnPutInTime.
        return this.UnPutInTime.substring(0, 10);
    }

    public void setUnPutInUser(String value) {
        this.UnPutInUser = value;
    }

    public String getUnPutInUser() {
        return this.UnPutInUser;
    }

    public void setRemark(String value) {
        this.Remark = value;
    }

    public String getRemark() {
        return this.Remark;
    }

    /**
     * Stores the given list reference itself; null is accepted and later returned by getItems.
     */
    public void setItems(ArrayList<PutInDetail> value) {
        this.Items = value;
    }

    public ArrayList<PutInDetail> getItems() {
        return this.Items;
    }

    public void setWareHouseName(String value) {
        this.WareHouseName = value;
    }

    public String getWareHouseName() {
        return this.WareHouseName;
    }

    public void setWareHouseCellName(String value) {
        this.WareHouseCellName = value;
    }

    public String getWareHouseCellName() {
        return this.WareHouseCellName;
    }

    public void setConfirmUserName(String value) {
        this.ConfirmUserName = value;
    }

    public String getConfirmUserName() {
        return this.ConfirmUserName;
    }

    public void setUnPutInUserName(String value) {
        this.UnPutInUserName = value;
    }

    public String getUnPutInUserName() {
        return this.UnPutInUserName;
    }
}
