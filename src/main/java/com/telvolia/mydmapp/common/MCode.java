/*
 * Defines the string keys and integer mode codes passed between screens. The int codes run from 1
 * to 24 with each value used once, though 19 is declared before 17 and 18.
 */
package com.telvolia.mydmapp.common;

/**
 * 标记类，用于传送标记数据识别页面
 */
public class MCode {
    /**
     * These strings act as keys, so the exact text, including the case of deliveryID and mCode, is
     * what the sender and the receiver must share.
     */
    public static final String ID = "ID";
    public static final String DELIVERYID = "deliveryID";
    public static final String MCODE = "mCode";
    public static final String FULLNAME = "FullName";
    public static final String CMCLIENT="CMClient";

    /**
     * Each name pairs a screen-like prefix with a mode; for InventoryFragment the modes are CHECK
     * 4, HISTORY 5 and SERACHMEMBER 24.
     */
    public static final int MCODE_InoutFragmentSIGN = 1;
    public static final int MCODE_InoutFragmentSENDBYORDER = 2;

    public static final int MCODE_InoutFragmentSENDBYNOORDER = 3;

    public static final int MCODE_InventoryFragmentCHECK = 4;
    public static final int MCODE_InventoryFragmentHISTORY = 5;
    public static final int MCODE_ProductOrderDetailActivitySIGN = 6;
    public static final int MCODE_ProductOrderDetailActivitySEND = 7;

    public static final int MCODE_MemberFragmentALL = 8;
    public static final int MCODE_MemberFragmentREGIST = 9;
    public static final int MCODE_MemberFragmentNEWADD = 10;
    public static final int MCODE_MemberFragmentACTIVE = 11;


    public static final int MCODE_HomeFragmentALL=12;
    public static final int MCODE_HomeFragmentWILLSEND=13;
    public static final int MCODE_HomeFragmentDEPARTING=14;
    public static final int MCODE_HomeFragmentWILLRECEIVE=15;
    public static final int MCODE_HomeFragmentRECEIVED=16;
    public static final int MCODE_HomeFragmentRETURN=19;

    public static final int MCODE_MemberShopsendbynoorder=17;
    public static final int MCODE_MemberShopreturnbynoorder=18;

    public static final int MCODE_WorkStudyActivityNOTICE=20;
    public static final int MCODE_WorkStudyActivityMESSAGE=21;

    public static final int MCODE_ShopFragmentORDER=22;
    public static final int MCODE_ShopFragmentRETURNORDER=23;

    public static final int MCODE_InventoryFragmentSERACHMEMBER=24;

}
