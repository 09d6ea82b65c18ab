package com.telvolia.mydmapp.entity;

/**
 * ProductCode has no default and stays null until assigned.
 */
public class PutINCode {
    public  boolean IsSubmit=false;
    public String ProductCode;
    public String Result="";
}
