/*
 * Describes one warehouse: a numeric ID, code, name, phone number, address, keeper and mobile
 * number, each with a get/set pair and no other logic. Strings default to "" and ID to 0, so a
 * fresh instance returns no nulls.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so the computed id follows the field layout.
 */
public class WareHouse implements Serializable {
    private int ID = 0;
    private String Code = "";
    private String Name = "";
    private String TeleNum = "";
    private String Address = "";
    private String Keeper = "";
    private String Mobile = "";

    public int getID() {
        return ID;
    }

    /**
     * Setters store values unchecked; passing null makes the matching getter return null.
     */
    public void setID(int value) {
        this.ID = value;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public String getName() {
        return this.Name;
    }

    public void setCode(String value) {
        this.Code = value;
    }

    public void setAddress(String value) {
        this.Address = value;
    }

    public String getAddress() {
        return this.Address;
    }

    public String getCode() {
        return this.Code;
    }

    public String getTeleNum() {
        return this.TeleNum;
    }

    public void setTeleNum(String telenum) {
        this.TeleNum = telenum;
    }

    public void setKeeper(String value) {
        this.Keeper = value;
    }

    public String getKeeper() {
        return this.Keeper;
    }

    public void setMobile(String value) {
        this.Mobile = value;
    }

    public String getMobile() {
        return this.Mobile;
    }

}
