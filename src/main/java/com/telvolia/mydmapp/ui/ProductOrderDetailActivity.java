/*
 * Shows one delivery sheet and lets the user load it, dispatch it or sign for it. getData reads
 * the delivery id and the stored client, and onStart fetches the sheet each time the screen
 * starts. Response parses the sheet, and show sets the labels, panels and buttons from its state.
 * The bulk buttons ask for confirmation and then send loading, departure or sign-all requests; a
 * successful loading request sends the departure request at once. Each request carries the auth
 * key and the delivery id.
 */
package com.telvolia.mydmapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.adapter.ProductOrderDetailAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.CMClient;
import com.telvolia.mydmapp.entity.Delivery;
import com.telvolia.mydmapp.utils.MYMessageTools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 功能：产品按单出库详情
 */

public class ProductOrderDetailActivity extends MYHttpActivity {

    /**
     * Delivery id taken from the launching intent; 0 means none was passed.
     */
    private int deliveryID;
    /**
     * Most recently parsed sheet; show and the click handlers read its state.
     */
    private Delivery delivery;
    private TextView tv_sheetcode;
    private TextView tv_supplier;
    private TextView tv_client;
    private TextView tv_state;
    private TextView tv_classify;
    private TextView tv_departtime;
    private TextView tv_timetext;
    private MCChlidListView mclv_productorderdetail;
    /**
     * Stored client whose id is compared with the delivery's client to decide whether the sign-in
     * panel appears.
     */
    private CMClient client;

    /**
     * Each of the four known codes maps to a service method with the same two parameters; unknown
     * codes give null.
     */
    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall mcsc = new RemoteProcessCall();
        mcsc.Namespace = "http://ws.vendor.example/DataInterface/";
        mcsc.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";

        HashMap<String, Object> mParams;
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETDELIVERYJSON:
                mcsc.Method = "Delivery_GetDeliveryJson";
                mParams = new HashMap<>();
                mParams.put("AuthKey", MCApplication.getInstance().AuthKey);
                mParams.put("DeliveryID", deliveryID);
                mcsc.Params = mParams;
                break;
            case MCWebMCMSG.MCMSG_LOADING:
                mcsc.Method = "Delivery_Loading";
                mParams = new HashMap<>();
                mParams.put("AuthKey", MCApplication.getInstance().AuthKey);
                mParams.put("DeliveryID", deliveryID);
                mcsc.Params = mParams;
                break;
            case MCWebMCMSG.MCMSG_DEPART:
                mcsc.Method = "Delivery_Depart";
                mParams = new HashMap<>();
                mParams.put("AuthKey", MCApplication.getInstance().AuthKey);
                mParams.put("DeliveryID", deliveryID);
                mcsc.Params = mParams;
                break;
            case MCWebMCMSG.MCMSG_SIGNALL:
                mcsc.Method = "Delivery_SignAll";
                mParams = new HashMap<>();
                mParams.put("AuthKey", MCApplication.getInstance().AuthKey);
                mParams.put("DeliveryID", deliveryID);
                mcsc.Params = mParams;
                break;
            default:
                mcsc = null;
                break;
        }
        return mcsc;
    }

    /**
     * Property 0 is a JSON sheet for the fetch and a number for the three actions. For an action,
     * a value of 0 or more counts as success; otherwise the text in property 1 is shown as a
     * toast.
     */
    @Override
    public WSIResultPack Response(int requestCode, Object result) {
        SoapObject so = (SoapObject) result;
        String json = so.getProperty(0).toString();
        Type type;
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETDELIVERYJSON:
                type = new TypeToken<Delivery>() {
                }.getType();
                // A null sheet ends the screen with an error toast instead of leaving the fields
                // empty.
                delivery = gson.fromJson(json, type);
                if (delivery != null)
                    show();
                else {
                    showShortToast(R.string.data_error);
                    finish();
                }
                removeProgressDialog(MCWebMCMSG.MCMSG_GETDELIVERYJSON);
                break;
            case MCWebMCMSG.MCMSG_LOADING:
                // after loading succeeds, depart right away
                if (Integer.parseInt(json) >= 0) {
                    // The departure dialog is opened before the loading dialog is removed below,
                    // so a progress dialog is showing throughout the chain.
                    showProgressDialog(MCWebMCMSG.MCMSG_DEPART, R.string.loading_data, false);
                    sendRequest(MCWebMCMSG.MCMSG_DEPART, 0, 0);
                } else
                    showShortToast(so.getProperty(1).toString());
                removeProgressDialog(MCWebMCMSG.MCMSG_LOADING);
                break;
            case MCWebMCMSG.MCMSG_DEPART:
                // On success the screen confirms and closes; on failure it stays open so the
                // action can be tried again.
                if (Integer.parseInt(json) >= 0) {
                    showShortToast(R.string.scan_success);
                    finish();
                } else
                    showShortToast(so.getProperty(1).toString());
                removeProgressDialog(MCWebMCMSG.MCMSG_DEPART);
                break;
            case MCWebMCMSG.MCMSG_SIGNALL:
                if (Integer.parseInt(json) >= 0) {
                    showShortToast(R.string.scan_success);
                    finish();
                } else
                    showShortToast(so.getProperty(1).toString());
                removeProgressDialog(MCWebMCMSG.MCMSG_SIGNALL);
                break;
            default:
                break;
        }
        return null;
    }

    /**
     * Fills the header and picks the panels from the state code. State 1 shows the dispatch panel
     * with the insert time; 2 shows it with the loading time; 3 shows the departure time and maybe
     * the sign-in panel; 4 shows the arrival time and hides both panels. Any other code is shown
     * as a bare number. The item list is rebuilt from the sheet on each call.
     */
    private void show() {
        tv_sheetcode.setText(delivery.getSheetCode());
        tv_supplier.setText(delivery.getSupplierWareHouseName());
        tv_client.setText(delivery.getClientWareHouseName());
        tv_classify.setText(delivery.getClassifyName());
        // The tips label appears for any classify value other than 1.
        if (delivery.getClassify() != 1)
            findViewById(R.id.tv_tips).setVisibility(View.VISIBLE);
        switch (delivery.getState()) {
            case 1:
                tv_state.setText(R.string.expressorder_state1);
                findViewById(R.id.ll_delivery).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_signin).setVisibility(View.GONE);
                tv_timetext.setText(R.string.productod_inserttime);
                tv_departtime.setText(delivery.getInsertTime());
                break;
            case 2:
                tv_state.setText(R.string.expressorder_state2);
                findViewById(R.id.ll_delivery).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_signin).setVisibility(View.GONE);
                tv_timetext.setText(R.string.productod_loadingtime);
                tv_departtime.setText(delivery.getLoadingTime());
                // Prepare mode 1 hides the scan button and leaves only bulk dispatch, mode 2 shows
                // it, and any other mode hides the whole dispatch panel.
                switch (delivery.getPrepareMode()) {
                    case 1:
                        findViewById(R.id.bt_scandelivery).setVisibility(View.GONE);
                        break;
                    case 2:
                        findViewById(R.id.bt_scandelivery).setVisibility(View.VISIBLE);
                        break;
                    default:
                        findViewById(R.id.ll_delivery).setVisibility(View.GONE);
                        break;
                }
                break;
            case 3:
                tv_state.setText(R.string.expressorder_state3);
                tv_timetext.setText(R.string.productod_departtime);
                tv_departtime.setText(delivery.getDepartTime());
                // Sign-in appears only when the delivery is addressed to the stored client; for
                // classify values other than 1, sign-all is hidden and only scan sign-in remains.
                if (delivery.getClient() == client.getID()) {
                    findViewById(R.id.ll_signin).setVisibility(View.VISIBLE);
                    if (delivery.getClassify() != 1)
                        findViewById(R.id.bt_signinall).setVisibility(View.GONE);
                } else
                    findViewById(R.id.ll_signin).setVisibility(View.GONE);
                findViewById(R.id.ll_delivery).setVisibility(View.GONE);
                break;
            case 4:
                tv_state.setText(R.string.expressorder_state4);
                tv_departtime.setText(delivery.getActArriveTime());
                tv_timetext.setText(R.string.productod_actarrivetime);
                findViewById(R.id.ll_delivery).setVisibility(View.GONE);
                findViewById(R.id.ll_signin).setVisibility(View.GONE);
                break;
            default:
                // For an unknown state the panels keep whatever visibility they already had.
                tv_state.setText(delivery.getState() + "");
                break;
        }
        mclv_productorderdetail.setAdapter(new ProductOrderDetailAdapter(this, delivery.getItems(), R.layout.list_productorderdetail_item));
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_productorderdetail);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.productod_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        tv_sheetcode = (TextView) findViewById(R.id.tv_sheetcode);
        tv_supplier = (TextView) findViewById(R.id.tv_supplier);
        tv_client = (TextView) findViewById(R.id.tv_client);
        tv_classify = (TextView) findViewById(R.id.tv_classify);
        tv_timetext = (TextView) findViewById(R.id.tv_timetext);
        tv_departtime = (TextView) findViewById(R.id.tv_departtime);
        tv_state = (TextView) findViewById(R.id.tv_state);
        mclv_productorderdetail = (MCChlidListView) findViewById(R.id.mclv_productorderdetail);
        findViewById(R.id.bt_scansignin).setOnClickListener(this);
        findViewById(R.id.bt_signinall).setOnClickListener(this);
        findViewById(R.id.bt_scandelivery).setOnClickListener(this);
        findViewById(R.id.bt_deliveryall).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // Without an id the screen shows an error and finishes.
        deliveryID = getIntent().getIntExtra("deliveryID", 0);
        if (deliveryID == 0) {
            showShortToast(R.string.data_error);
            finish();
        }
        client = (CMClient) util.getObjectValue("CMClient");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
    }

    /**
     * Fetching here rather than in showContent reloads the sheet whenever the activity returns to
     * the front, for example after the scan screen closes.
     */
    @Override
    protected void onStart() {
        showProgressDialog(MCWebMCMSG.MCMSG_GETDELIVERYJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_GETDELIVERYJSON, 0, 0);
        super.onStart();
    }

    @Override
    public void Click(View v) {
        Intent intent;
        switch (v.getId()) {
            // Scan sign-in and scan dispatch both open ScanActivity with the current state and
            // delivery id; only the mCode extra differs.
            case R.id.bt_scansignin:
                intent = new Intent(this, ScanActivity.class);
                intent.putExtra("mCode", MCode.MCODE_ProductOrderDetailActivitySIGN);
                intent.putExtra("State", delivery.getState());
                intent.putExtra("deliveryID", deliveryID);
                startActivity(intent);
                break;
            case R.id.bt_signinall:
                // The sign-all request is sent only from the confirm button; both buttons close
                // the dialog.
                MYMessageTools.ShowmessageDialog(this, R.string.productod_dialogtitle, R.string.productod_dialogsignall, R.string.productod_dialogsure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(MCWebMCMSG.MCMSG_SIGNALL, R.string.loading_data, false);
                        sendRequest(MCWebMCMSG.MCMSG_SIGNALL, 0, 0);
                        dialog.cancel();
                    }
                }, R.string.productod_dialogcancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, null, true);
                break;
            case R.id.bt_scandelivery:
                intent = new Intent(this, ScanActivity.class);
                intent.putExtra("mCode", MCode.MCODE_ProductOrderDetailActivitySEND);
                intent.putExtra("State", delivery.getState());
                intent.putExtra("deliveryID", deliveryID);
                startActivity(intent);
                break;
            case R.id.bt_deliveryall:
                MYMessageTools.ShowmessageDialog(this, R.string.productod_dialogtitle, R.string.productod_dialogdeliveryall, R.string.productod_dialogsure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // State 1 starts with loading, whose success leads to departure; state 2
                        // departs directly; other states send nothing, though the dialog still
                        // closes.
                        switch (delivery.getState()) {
                            case 1:
                                showProgressDialog(MCWebMCMSG.MCMSG_LOADING, R.string.loading_data, false);
                                sendRequest(MCWebMCMSG.MCMSG_LOADING, 0, 0);
                                break;
                            case 2:
                                showProgressDialog(MCWebMCMSG.MCMSG_DEPART, R.string.loading_data, false);
                                sendRequest(MCWebMCMSG.MCMSG_DEPART, 0, 0);
                                break;
                        }
                        dialog.cancel();
                    }
                }, R.string.productod_dialogcancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, null, true);
                break;
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
        }
    }
}
