/*
 * Gathers the string constants used to reach the remote web services. These are the XML namespace,
 * the endpoint addresses of several .asmx services, the method names invoked on them and the
 * parameter names sent with some calls. The class only holds values and makes no calls. Method
 * names fall into areas: login and account, client lists, inventory checks, orders and deliveries,
 * put-in, app information, and notices and messages.
 */
package com.telvolia.mydmapp.common;

public class APIWEBSERVICE {
    /**
     * The namespace is kept apart from the endpoint addresses below, which share one host and one
     * path prefix and differ only in the service file.
     */
    public static final String REMOTE_NAMESPACE = "http://dataservice.example/DataInterface/";
    public static final String REMOTE_NOTICE="http://203.0.113.10/RMIF/NoticeService.asmx";
    public static final String REMOTE_MCSWSIAPI = "http://203.0.113.10/RMIF/EBMIFService.asmx";
    public static final String REMOTE_RMIFAPI = "http://203.0.113.10/RMIF/RMIFService.asmx";
    public static final String REMOTE_APPUPDATE="http://203.0.113.10/RMIF/AppUpdateService.asmx";

    /**
     * Endpoint of the user login service, separate from the notice, data, app update and other
     * service addresses above.
     */
    public static final String REOMTE_USERLOGIN="http://203.0.113.10/RMIF/UserLogin.asmx";

    public static final String API_ApplyAESEncryptKey = "ApplyAESEncryptKey";

    public static final String API_LOGIN = "Login1";
    /**
     * These strings are the parameter keys actually sent, so changing one changes the request;
     * they cannot be renamed the way Java identifiers can.
     */
    public static final String PARAM_APLOGIN_USERNAME = "UserName";
    public static final String PARAM_APLOGIN_PASSWORD = "Password";
    public static final String PARAM_APLOGIN_DEVICECODE = "DeviceCode";

    /**
     * AuthKey and ExtParams are not tied by name to one method. Most methods in this class have no
     * parameter constants declared here at all.
     */
    public static final String PARAM_AUTHKEY = "AuthKey";
    public static final String PARAM_EXTPARAMS = "ExtParams";

    public static final String API_LOGIN_GETCURRENTUSERJSON = "Login_GetCurrentUserJson";

    public static final String API_GETNEWMSG = "Login_GetNewMsg";
    public static final String API_CHNAGEPASSWORD = "ChangePassword";
    public static final String PARAM_CHNAGEPASSWORD_OLDPW = "OldPassword";
    public static final String PARAM_CHNAGEPASSWORD_NEWPW = "NewPassword";

    public static final String API_LOGOUT = "Logout";

    //终端上下游客户列表
    public static final String API_GETDOWNSTREAMCLIENTS = "Client_GetDownStreamClientsJson";
    //终端本月新增客户列表
    public static final String API_GETDOWNADDMONTHCLIENTS = "Client_GetDownAddMonthClientsJson";
    //终端本月活跃客户列表
    public static final String API_GETDOWNACTIVECLIENTS = "Client_GetDownActiveClientsJson";
    public static final String API_GETCLIENTINFOJSON = "Client_GetClientInfoJson";

    //终端库存
    public static final String API_GETCURRENTCLIENTINVENTORYJSON = "Inventory_GetCurrentClientInventoryJson";
    //终端对客户库存
    public static final String API_GETINVENTORYJSON = "Inventory_GetInventoryJson";

    //批量提交终端盘点的结果
    public static final String API_ALLCHECKINVENTORYJSON = "CheckInventory_AllCheckInventoryJson";
    /**
     * Batch checking by code sits beside the full-list submission above; both share the
     * CheckInventory_ prefix used by the check workflow methods that follow.
     */
    public static final String API_CHECKINVENTORYBATCHECKBYCODEJSON = "CheckInventory_BatCheckByCodeJson";

    public static final String API_GETRETAILERCOUNTSBYSUPPLIER = "GetRetailerCountsBySupplier";

    public static final String API_CHECKINVENTORYUNCONFIRM = "CheckInventory_UnConfirm";

    public static final String API_GETCHECKJSON = "CheckInventory_GetCheckJson";

    public static final String API_CHECKINVENTORYNEW = "CheckInventory_New";

    public static final String API_CHECKINVENTORYCANCEL = "CheckInventory_Cancel";

    public static final String API_CHECKINVENTORYCONFIRM = "CheckInventory_Confirm";

    public static final String API_CHECKINVENTORYCANCHECKTODAY = "CheckInventory_CanCheckToday";

    public static final String API_TRACEQUERYBYPIECECODE = "TraceQueryByPieceCodeJson";

    /**
     * 获取订单信息
     */
    public static final String API_GETORDERJSON = "Order_GetOrderJson";
    /**
     * 获取已提交订单
     */
    public static final String API_GETORDERLISTBYSTATEJSON = "Order_GetOrderListByStateJson";
    /**
     * 获取发货
     */
    public static final String API_GETDELIVERYLISTBYSTATEJSON = "Delivery_GetDeliveryListByStateJson";
    /**
     * 获取待发货列表
     */
    public static final String API_GETHEADPREPARINGJSON = "Delivery_GetHeadPreparingJson";

    /**
     * 获取发货列表
     */
    public static final String API_GETDELIVERYLISTBYCLASSIFYSTATEJSON = "Delivery_GetDeliveryListByClassifyStateJson";
    /**
     * 获取发货单信息
     */
    public static final String API_GETDELIVERYJSON = "Delivery_GetDeliveryJson";

    /**
     * 获取待收货列表
     */
    public static final String API_GETLOADINGJSON = "Delivery_GetLoadingJson";

    public static final String API_LOADING = "Delivery_Loading";

    public static final String API_LOADINGNOORDER = "Delivery_LoadingNoOrder";
    /**
     * Loading has three forms: tied to an order, NoOrder, and a batch form keyed by code.
     */
    public static final String API_BATLOADINGBYCODEJSON = "Delivery_BatLoadingByCodeJson";

    public static final String API_SIGNALL = "Delivery_SignAll";

    /**
     * 获取 待签收状态的发货单列表
     */
    public static final String API_GETSIGNINJSON = "Delivery_GetSignInJson";
    public static final String API_GETDEPARTINGJSON = "Delivery_GetDepartingJson";
    public static final String API_GETPREPARINGJSON = "Delivery_GetPreparingJson";
    /**
     * Delivery list lookups by stage: departing, preparing and needing sign-in.
     */
    public static final String API_GETNEEDSIGNINJSON = "Delivery_GetNeedSignInJson";

    /**
     * GS1物流码使用多码签收上传订单
     */
    public static final String API_BATSIGNINBYCODEJSON = "Delivery_BatSignInByCodeJson";

    public static final String API_DEPART = "Delivery_Depart";

    public static final String API_GETRETAILERCOUNTBYDELIVERY = "Delivery_GetRetailerCountByDelivery";

    public static final String API_GETTOTALDELIVERYLISTJSON="Delivery_GetTotalDeliveryListJson";

    public static final String API_GETRETAILERTOTALACCOUNTCHANGEDETAILLIST = "GetRetailerTotalAccountChangeDetailList";

    public static final String API_GETRETAILERACCOUNTCHANGEDETAILLISTJSON = "GetRetailerAccountChangeDetailListJson";

    public static final String API_GETRETAILERHOMEPAGEJSON = "GetRetailerHomePageJson";

    /**
     * Put-in methods share the PutIn_ prefix: new, confirm, cancel, fetch the code library, batch
     * put-in by code and fetch one put-in.
     */
    public static final String API_PUTIN_NEWPUTIN = "PutIn_NewPutIn";
    public static final String API_PUTIN_CONFIRMPUTIN = "PutIn_ConfirmPutIn";
    public static final String API_PUTIN_CANCELPUTIN = "PutIn_CancelPutIn";
    public static final String API_PUTIN_GETPUTINCODELIBJSON = "PutIn_GetPutInCodeLibJson";
    public static final String API_PUTIN_BATPUTINBYCODE = "PutIn_BatPutInByCodeJson";
    public static final String API_PUTIN_GETPUTINJSON = "PutIn_GetPutInJson";

    /**
     * Same key string as PARAM_APLOGIN_DEVICECODE, so both constants send an identical parameter
     * name.
     */
    public static final String PARAM_DeviceCode = "DeviceCode";

    public static final String API_GETAPPABOUTINFO = "GetAppAboutInfo";

    public static final String API_GETLASTVERSIONINFOJSON = "GetLastVersionInfoJson";

    public static final String API_GETADVERTISEMENTLIST = "GetAdvertisementListJson";

    //RSA 加密所用秘钥
    public static final String PARAM_Modulus = "Modulus";
    /**
     * Modulus and Exponent are the two parts of an RSA public key, carried under these names.
     */
    public static final String PARAM_Exponent = "Exponent";

    //公告 消息
    public static final String API_GETMYMESSAGELISTJSON = "GetMyMessageListJson";

    public static final String API_GETMYNEWALLCOUNT = "GetMyNewAllCount";

    public static final String API_GETMYNOTICELISTJSON = "GetMyNoticeListJson";
    public static final String API_GETNOTICEBYNOTICEIDJSON = "GetNoticeByNoticeIDJson";

    /**
     * SetHasRead and SetMessageRead mark items read separately for notices and for messages,
     * matching the two list methods above.
     */
    public static final String API_SETHASREAD = "SetHasRead";

    public static final String API_SETMESSAGEREAD = "SetMessageRead";



}
