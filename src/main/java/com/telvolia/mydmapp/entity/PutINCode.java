/*
 * Pairs a product code with a submit flag and result text; ProductCode starts null.
 */
package com.telvolia.mydmapp.entity;

public class PutINCode {
    public  boolean IsSubmit=false;
    public String ProductCode;
    public String Result="";
}
