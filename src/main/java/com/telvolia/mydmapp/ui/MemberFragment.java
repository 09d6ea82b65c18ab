/*
 * Shows a menu of customer, delivery and inventory actions. Most buttons start another activity,
 * often with an "mCode" extra that picks that activity's mode, so one screen such as
 * MemberShopActivity serves several buttons. The two inventory-start buttons instead show a
 * progress dialog keyed by their request code and send a SOAP call built in Request. Response then
 * opens the matching scanning or checking screen with the record ID the server returns and closes
 * that same dialog. The customer record loaded in getData supplies the warehouse for those calls.
 */
package com.telvolia.mydmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.CMClient;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MemberFragment extends MYHttpFragment {
    private SharePreferenceUtil util;
    /**
     * Loaded in getData. Request reads its first warehouse, so it must be present with at least
     * one warehouse before either inventory request is built.
     */
    private CMClient userClient;

    @Override
    public int setContentID() {
        return R.layout.fragment_member;
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        findViewById(R.id.tv_myshop).setOnClickListener(this);
        findViewById(R.id.tv_searchshop).setOnClickListener(this);
        findViewById(R.id.tv_shopreturn).setOnClickListener(this);
        findViewById(R.id.tv_newadd).setOnClickListener(this);
        findViewById(R.id.tv_active).setOnClickListener(this);
        findViewById(R.id.tv_signin).setOnClickListener(this);
        findViewById(R.id.tv_sendbynoorder).setOnClickListener(this);
        findViewById(R.id.tv_sendbyorder).setOnClickListener(this);
        findViewById(R.id.tv_searchdelivery).setOnClickListener(this);
        findViewById(R.id.tv_return).setOnClickListener(this);
        findViewById(R.id.tv_inventory).setOnClickListener(this);
        findViewById(R.id.tv_checkinventory).setOnClickListener(this);
        findViewById(R.id.tv_checkhistory).setOnClickListener(this);
        findViewById(R.id.tv_initinventory).setOnClickListener(this);
        findViewById(R.id.tv_clientinfo).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        util=new SharePreferenceUtil(getActivity(), "MCSPreferences");
        // Reads the object stored under "CMClient" in the same "MCSPreferences" store the
        // activities use.
        userClient=(CMClient)util.getObjectValue("CMClient");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        sendRequest(MCWebMCMSG.MCMSG_GETRETAILERCOUNTSBYSUPPLIER, 0, 0);
    }

    /**
     * Repeats the request from showContent each time the fragment starts, but only while it is not
     * hidden.
     */
    @Override
    public void onStart() {
        if(!isHidden()) {
            sendRequest(MCWebMCMSG.MCMSG_GETRETAILERCOUNTSBYSUPPLIER, 0, 0);
        }
        super.onStart();
    }

    @Override
    public void Click(View v) {
        switch (v.getId()){
            // Buttons pick a target activity and mode. MemberShopActivity takes the ALL, NEWADD
            // and ACTIVE modes, and MemberShopSendAndReturnActivity takes return and send without
            // an order. ExpressListActivity takes SIGN and SENDBYORDER, and OrderHistoryActivity
            // takes ORDER and RETURNORDER.
            case R.id.tv_signin :
                // 取货 签货
                Intent signIntent=new Intent(getActivity(), ExpressListActivity.class);
                signIntent.putExtra("mCode",MCode.MCODE_InoutFragmentSIGN);
                startActivity(signIntent);

                break;
            case R.id.tv_myshop:
                //我的客户
                Intent myIntent=new Intent(getActivity(), MemberShopActivity.class);
                myIntent.putExtra("mCode",MCode.MCODE_MemberFragmentALL);
                startActivity(myIntent);
                break;
            case R.id.tv_searchshop:
                //客户查询
                openActivity(MemberShopSearchActivity.class);
                break;
            case R.id.tv_shopreturn:
                //客户返货
                Intent rtIntent=new Intent(getActivity(), MemberShopSendAndReturnActivity.class);
                rtIntent.putExtra("mCode",MCode.MCODE_MemberShopreturnbynoorder);
                startActivity(rtIntent);
                break;
            case R.id.tv_newadd:
                //新建客户
                Intent neIntent=new Intent(getActivity(), MemberShopActivity.class);
                neIntent.putExtra("mCode",MCode.MCODE_MemberFragmentNEWADD);
                startActivity(neIntent);
                break;
            case R.id.tv_active:
                //拟访
                Intent acIntent=new Intent(getActivity(), MemberShopActivity.class);
                acIntent.putExtra("mCode",MCode.MCODE_MemberFragmentACTIVE);
                startActivity(acIntent);
                break;
            case R.id.tv_sendbynoorder:
                //发货
                Intent sendbynoorderIntent=new Intent(getActivity(), MemberShopSendAndReturnActivity.class);
                sendbynoorderIntent.putExtra("mCode",MCode.MCODE_MemberShopsendbynoorder);
                startActivity(sendbynoorderIntent);
                break;
            case R.id.tv_sendbyorder:
                //取货送货
                Intent sendbyorderIntent=new Intent(getActivity(), ExpressListActivity.class);
                sendbyorderIntent.putExtra("mCode",MCode.MCODE_InoutFragmentSENDBYORDER);
                startActivity(sendbyorderIntent);
                break;

            case R.id.tv_searchdelivery:
                // 配送售后单查询
                Intent orderIntent=new Intent(getActivity(), OrderHistoryActivity.class);
                orderIntent.putExtra("mCode",MCode.MCODE_ShopFragmentORDER);
                startActivity(orderIntent);
                break;
            case R.id.tv_return :
                // 提交售后单
                Intent  returnIntent=new Intent(getActivity(), OrderHistoryActivity.class);
                returnIntent.putExtra("mCode",MCode.MCODE_ShopFragmentRETURNORDER);
                startActivity(returnIntent);
                break;
            case R.id.tv_checkinventory : //开始盘点
                // The dialog is keyed by the request code so Response can close it with the same
                // code once the reply arrives.
                showProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYNEW, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_CHECKINVENTORYNEW, 0, 0);
                break;
            case R.id.tv_inventory : //库存查询
                openActivity(InventorySearchActivity.class);
                break;
            case R.id.tv_checkhistory : //盘点历史

                Intent  inventoryIntent=new Intent(getActivity(), CheckHistoryActivity.class);
                inventoryIntent.putExtra("mCode",MCode.MCODE_InventoryFragmentHISTORY);
                startActivity(inventoryIntent);
                break;
            case R.id.tv_clientinfo :
                //客户资料
                Intent  memberinventoryIntent=new Intent(getActivity(), MemberShopSearchActivity.class);
                memberinventoryIntent.putExtra("mCode",MCode.MCODE_InventoryFragmentSERACHMEMBER);
                startActivity(memberinventoryIntent);
                break;
            case R.id.tv_initinventory : //初始库存
                showProgressDialog(MCWebMCMSG.MCMSG_PUTIN_NEWPUTIN, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_PUTIN_NEWPUTIN, 0, 0);
                break;
        }
    }

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall request = new RemoteProcessCall();
        request.Namespace="http://mmp.telvolia.com/DataInterface/";
        // Both inventory calls go to the same service endpoint; only Method and Params differ.
        request.Remote="http://203.0.113.35/RMIF/EBMIFService.asmx";
        Map<String, Object> Params = null;
        switch (requestCode)
        {
            case MCWebMCMSG.MCMSG_PUTIN_NEWPUTIN: //初始库存
                request.Method="PutIn_NewPutIn";
                Params = new HashMap<>();
                // AuthKey comes from the application object here, not from the preferences store
                // MainTableActivity reads.
                Params.put("AuthKey",MCApplication.getInstance().AuthKey);
                // Only the first warehouse in the customer's list is used, and an empty list
                // throws here.
                Params.put("WareHouse",userClient.getWareHouses().get(0).getID());
                Params.put("WareHouseCell",0);
                Params.put("Source",1);
                break;
            case MCWebMCMSG.MCMSG_CHECKINVENTORYNEW : //开始盘点
                request.Method="CheckInventory_New";
                Params = new HashMap<>();
                Params.put("AuthKey",MCApplication.getInstance().AuthKey);
                Params.put("WareHouse",userClient.getWareHouses().get(0).getID());
                break;
            default:
                // Codes other than the two inventory requests yield null.
                return null;
        }
        request.Params=Params;
        return request;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        SoapObject soap = (SoapObject)response;
        // The first property is the server's result code and must parse as an integer, or
        // Integer.parseInt throws below.
        String codeResult=soap.getProperty(0).toString();
        Intent CDintent;
        switch (requestCode)
        {
            case MCWebMCMSG.MCMSG_PUTIN_NEWPUTIN: //初始库存
                // A positive value is the new record's ID. For example "57" opens
                // ScanInitInventoryActivity with extra ID 57, while "0" or "-3" shows the failure
                // toast.
                if(Integer.parseInt(codeResult) >0) {
                    Intent  inventoryIntent=new Intent(getActivity(), ScanInitInventoryActivity.class);
                    inventoryIntent.putExtra("ID",Integer.parseInt(codeResult));
                    startActivity(inventoryIntent);
                    showShortToast(R.string.inventory_success);
                }
                else {
                    showShortToast(R.string.inventory_failed);
                }
                // Closes the dialog opened by the tv_initinventory click, on success or failure.
                removeProgressDialog(MCWebMCMSG.MCMSG_PUTIN_NEWPUTIN);
                break;
            case MCWebMCMSG.MCMSG_CHECKINVENTORYNEW:
                if(Integer.parseInt(codeResult) >0) {
                    CDintent=new Intent(getActivity(), CheckDetaiActivity.class);
                    CDintent.putExtra("ID",Integer.parseInt(codeResult));
                    startActivity(CDintent);
                    showShortToast(R.string.inventory_success);
                }
                else {
                    // On failure the check-inventory call shows the message from the second
                    // property, whereas the initial-stock call shows a fixed string.
                    showShortToast(soap.getProperty(1).toString());
                }
                removeProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYNEW);
                break;
        }
        // Always returns null; the outcome is handled above by starting activities and showing
        // toasts.
        return null;
    }

    @Override
    public void Error(int requestCode, Object exception) {
        // Delegates to MYHttpFragment.Error, which removes the progress dialog and toasts the
        // exception text.
        super.Error(requestCode, exception);
    }
}
