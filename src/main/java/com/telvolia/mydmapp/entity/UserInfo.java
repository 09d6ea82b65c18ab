/*
 * Describes a user account: a string account id and user name, account type, staff fields, client
 * fields, promotor fields, organising city, a location flag and an official city name. All fields
 * are private with get/set pairs and no other logic. Ints default to 0 except AccountType, which
 * starts at 1. Strings default to "" except aspnetUserId and UserName, which start null.
 */
package com.telvolia.mydmapp.entity;

import java.io.Serializable;

/**
 * Serializable without a declared serialVersionUID, so changing fields changes the computed id.
 */
public class UserInfo implements Serializable {
    /**
     * aspnetUserId and UserName have no initializer, so they are null until set and callers
     * comparing them must allow for null.
     */
    private String aspnetUserId;
    private String UserName;
    /**
     * Defaults to 1, unlike every other int field here, which starts at 0.
     */
    private int AccountType = 1;
    private int StaffID = 0;
    private String StaffName = "";
    private int StaffPosition = 0;
    private int ClientID = 0;
    private String ClientName = "";
    private int ClientType = 0;
    private int RTClassify = 0;
    private int PromotorID = 0;
    private String PromotorName = "";
    private int OrganizeCity = 0;
    /**
     * No initializer, so Java gives it 0.
     */
    private int LocationAuthentication;
    private String OfficialCityName = "";

    public String getAspnetUserId() {
        return aspnetUserId;
    }

    public void setAspnetUserId(String aspnetUserId) {
        this.aspnetUserId = aspnetUserId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public int getAccountType() {
        return AccountType;
    }

    public void setAccountType(int accountType) {
        AccountType = accountType;
    }

    public int getStaffID() {
        return StaffID;
    }

    public void setStaffID(int staffID) {
        StaffID = staffID;
    }

    public String getStaffName() {
        return StaffName;
    }

    public void setStaffName(String staffName) {
        StaffName = staffName;
    }

    public int getStaffPosition() {
        return StaffPosition;
    }

    public void setStaffPosition(int staffPosition) {
        StaffPosition = staffPosition;
    }

    public int getClientID() {
        return ClientID;
    }

    public void setClientID(int clientID) {
        ClientID = clientID;
    }

    public String getClientName() {
        return ClientName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public int getClientType() {
        return ClientType;
    }

    public void setClientType(int clientType) {
        ClientType = clientType;
    }

    public int getRTClassify() {
        return RTClassify;
    }

    /**
     * The parameter has the same name as the field, so this. is required; without it the
     * assignment would only reassign the parameter and leave the field unchanged.
     */
    public void setRTClassify(int RTClassify) {
        this.RTClassify = RTClassify;
    }

    public int getPromotorID() {
        return PromotorID;
    }

    public void setPromotorID(int promotorID) {
        PromotorID = promotorID;
    }

    public String getPromotorName() {
        return PromotorName;
    }

    public void setPromotorName(String promotorName) {
        PromotorName = promotorName;
    }

    public int getOrganizeCity() {
        return OrganizeCity;
    }

    public void setOrganizeCity(int organizeCity) {
        OrganizeCity = organizeCity;
    }

    public int getLocationAuthentication() {
        return LocationAuthentication;
    }

    public void setLocationAuthentication(int locationAuthentication) {
        LocationAuthentication = locationAuthentication;
    }

    public String getOfficialCityName() {
        return OfficialCityName;
    }

    public void setOfficialCityName(String officialCityName) {
        OfficialCityName = officialCityName;
    }
}
