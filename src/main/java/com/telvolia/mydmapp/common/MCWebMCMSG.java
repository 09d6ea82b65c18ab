/*
 * Assigns an integer code to each remote operation, many of them named after the matching API_
 * constant in APIWEBSERVICE. Every value in the class is distinct. Codes cluster by area: 1000 to
 * 1007 for sending, key exchange and account, 1011 to 1029 for orders and deliveries, 1031 to 1045
 * for inventory and clients, 1051 to 1053 for retailer accounts, 1061 to 1070 for app information,
 * notices and messages, and 1401 to 1406 for put-in.
 */
package com.telvolia.mydmapp.common;

public class MCWebMCMSG {

    /**
     * 1000 is the lowest code and has no matching method name in APIWEBSERVICE.
     */
    public static final int MCMSG_SENDTOREMOTESERVER = 1000;
    public static final int MCMSG_APPLYAESENCRYPTKEY = 1001;
    public static final int MCMSG_RAPPLYAESENCRYPTKEY = 1002;
    public static final int MCMSG_LOGIN = 1003;
    public static final int MCMSG_GETCURRENTUSERJSON = 1004;
    public static final int MCMSG_GETNEWMSG = 1005;
    public static final int MCMSG_CHANGEPASSWORD = 1006;
    public static final int MCMSG_LOGOUT = 1007;

    /**
     * Declaration order does not follow value order: 1021 comes here, then 1051 to 1053, then
     * 1022. A new code must therefore be checked against the whole class, not only its neighbours.
     */
    public static final int MCMSG_GETRETAILERCOUNTBYDELIVERY = 1021;
    public static final int MCMSG_GETRETAILERTOTALACCOUNTCHANGEDETAILLIST = 1051;
    public static final int MCMSG_GETRETAILERACCOUNTCHANGEDETAILLISTJSON = 1052;
    public static final int MCMSG_GETRETAILERHOMEPAGEJSON = 1053;


    public static final int MCMSG_GETTOTALDELIVERYLISTJSON=1022;

    public static final int MCMSG_GETSIGNINJSON = 1023;
    public static final int MCMSG_GETHEADPREPARINGJSON = 1024;
    public static final int MCMSG_GETDELIVERYLISTBYSTATEJSON = 1025;
    public static final int MCMSG_GETDELIVERYLISTBYCLASSIFYSTATEJSON = 1026;
    /**
     * 获取订单列表
     */
    public static final int MCMSG_GETORDERLISTBYSTATEJSON = 1027;

    /**
     * 获取订单信息
     */
    public static final int MCMSG_GETORDERJSON = 1028;

    /**
     * 获取发货单信息
     */
    public static final int MCMSG_GETDELIVERYJSON = 1014;

    /**
     * The delivery block uses every value from 1011 to 1029, so it has no free code left; 1030 is
     * the unused gap before the inventory block.
     */
    public static final int MCMSG_GETLOADINGJSON = 1029;
    /**
     * 收货
     */
    public static final int MCMSG_LOADING = 1017;

    public static final int MCMSG_LOADINGNOORDER = 1019;

    public static final int MCMSG_BATLOADINGBYCODEJSON = 1016;

    public static final int MCMSG_SIGNALL = 1020;

    public static final int MCMSG_GETDEPARTINGJSON = 1013;
    public static final int MCMSG_GETPREPARINGJSON = 1012;
    public static final int MCMSG_GETNEEDSIGNINJSON = 1011;

    /**
     * GS1物流码使用多码签收上传订单
     */
    public static final int MCMSG_BATSIGNINBYCODEJSON = 1015;

    public static final int MCMSG_DEPART = 1018;

    //获取当前登录用户的所在终端盘点信息  终端库存
    public static final int MCMSG_GETCURRENTCLIENTINVENTORYJSON = 1031;
    //获取当前登录用户上游供货商对终端货物盘点记录  终端对客户库存
    public static final int MCMSG_GETINVENTORYJSON = 1039;

    //终端盘点 —待盘点
    public static final int MCMSG_ALLCHECKINVENTORYJSON = 1032;
    //终端盘点  获取盘点账面数据
    public static final int MCMSG_GETCHECKJSON = 1033;

    //终端盘点 新建盘点
    public static final int MCMSG_CHECKINVENTORYNEW = 1034;
    //终端盘点 删除盘点
    public static final int MCMSG_CHECKINVENTORYCANCEL = 1035;
    //终端盘点 确认盘点
    public static final int MCMSG_CHECKINVENTORYCONFIRM = 1036;
    //终端盘点 判断是否可以盘点
    public static final int MCMSG_CHECKINVENTORYCANCHECKTODAY = 1037;

    //终端盘点 GS1 多码盘点
    public static final int MCMSG_BATCHECKBYCODEJSON = 1038;

    //获取当前用户未确认的盘点
    public static final int MCMSG_CHECKINVENTORYUNCONFIRM = 1040;
    //下游客户盘点 获取待盘点商圈	GetRetailerCountsBySupplier
    public static final int MCMSG_GETRETAILERCOUNTSBYSUPPLIER = 1041;

    /**
     * The client list codes end the 1031 to 1045 run; 1046 to 1050 are unused.
     */
    public static final int MCMSG_GETDOWNADDMONTHCLIENTSJSON = 1042;
    public static final int MCMSG_GETDOWNACTIVECLIENTSJSON = 1043;
    public static final int MCMSG_GETDOWNSTREAMCLIENTSJSON = 1044;
    public static final int MCMSG_GETCLIENTINFOJSON = 1045;

    /**
     * Put-in codes use a separate 1400 range and are declared out of order: batch put-in is 1402
     * while confirm is 1403.
     */
    public static final int MCMSG_PUTIN_NEWPUTIN = 1401;
    public static final int MCMSG_PUTIN_CONFIRMPUTIN = 1403;
    public static final int MCMSG_PUTIN_CANCELPUTIN = 1404;
    public static final int MCMSG_PUTIN_GETPUTINCODELIBJSON = 1405;
    public static final int MCMSG_PUTIN_BATPUTINBYCODE = 1402;
    public static final int MCMSG_PUTIN_GETPUTINJSON = 1406;

    /**
     * 1061 to 1070 cover app info, version, notices, messages, the unread count, advertisements
     * and the piece-code trace query, each value used once.
     */
    public static final int MCMSG_GETAPPABOUTINFO=1061;
    public static final int MCMSG_GETLASTVERSIONINFOJSON=1062;

    public static final int MCMSG_GETMYNOTICELISTJSON=1063;
    public static final int MCMSG_GETNOTICEBYNOTICEIDJSON=1064;
    public static final int MCMSG_SETHASREAD=1065;

    public static final int MCMSG_GETMYMESSAGELISTJSON=1066;
    public static final int MCMSG_SETMESSAGEREAD=1067;
    public static final int MCMSG_GETMYNEWALLCOUNT=1068;

    public static final int MCMSG_GETADVERTISEMENTLIST=1069;

    public static final int MCMSG_TRACEQUERYBYPIECECODE=1070;
}
