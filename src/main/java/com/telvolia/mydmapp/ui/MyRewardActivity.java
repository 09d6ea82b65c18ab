/*
 * Shows the current retailer's rewards as rows of category, quantity and value, with totals of
 * quantity and value above the list. Each time the activity starts, it shows a progress dialog and
 * sends one request. Request builds the call from the AuthKey and the stored user's client ID, and
 * Response binds the JSON rows and sums them into the totals.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.UserInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 我的奖励
 */
public class MyRewardActivity extends MYHttpActivity {

    private TextView tv_totalquantity;
    private TextView tv_totalvalue;

    private ListView lv_reward;

    /**
     * User read from storage in getData; its client ID identifies the retailer in the request.
     */
    private UserInfo userInfo;
    private String[] from;
    private int[] to;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://mmp.dataservice.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.35/RMIF/RMIFService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETRETAILERHOMEPAGEJSON:
                remoteProcessCall.Method = "GetRetailerHomePageJson";
                Map<String, Object> getmap1 = new HashMap<>();
                getmap1.put("AuthKey", MCApplication.getInstance().AuthKey);
                // Month is always sent as 0.
                getmap1.put("Month", 0);
                getmap1.put("Retailer", userInfo.getClientID());
                remoteProcessCall.Params = getmap1;
                break;
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        // Each reply row is a string map whose keys match from, so the list binds without an
        // entity class.
        String result = ((SoapObject) response).getPropertyAsString(0);
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETRETAILERHOMEPAGEJSON:
                // The dialog is removed before parsing, using the same code that onStart opened it
                // with.
                removeProgressDialog(MCWebMCMSG.MCMSG_GETRETAILERHOMEPAGEJSON);
                Type type = new TypeToken<ArrayList<Map<String,String>>>() {
                }.getType();
                ArrayList<Map<String,String>> list = gson.fromJson(result,type);
                lv_reward.setAdapter(new SimpleAdapter(this,list,R.layout.list_reward_item,from,to));
                // Totals are summed from the same rows. For example, quantities "2" and "3" with
                // values "1.5" and "2.5" give 5 and 4.0; an empty list shows 0 and 0.0.
                int quantity=0;
                float value=0;
                for (Map<String,String> map:list) {
                    quantity+=Integer.parseInt(map.get("Quantity"));
                    value+=Float.parseFloat(map.get("ItemValue"));
                }
                tv_totalquantity.setText(quantity+"");
                tv_totalvalue.setText(value+"");
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myreward);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.myreward_title);

        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);

        lv_reward =(ListView)findViewById(R.id.lv_reward);

        tv_totalquantity =(TextView)findViewById(R.id.tv_totalquantity);
        tv_totalvalue =(TextView)findViewById(R.id.tv_totalvalue);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // Loaded before any request, since Request reads the client ID from it.
        userInfo = (UserInfo) util.getObjectValue("UserInfo");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        // Row keys and the views they fill, paired by index. Response uses them, so they must be
        // set before a reply arrives.
        from = new String[]{"ClassifyName", "Quantity", "ItemValue"};
        to = new int[]{R.id.tv_classifyname, R.id.tv_quantity, R.id.tv_itemvalue};
    }

    @Override
    protected void onStart() {
        // Runs on every start, so returning to the screen reloads the rewards.
        showProgressDialog(MCWebMCMSG.MCMSG_GETRETAILERHOMEPAGEJSON,R.string.loading_data,false);
        sendRequest(MCWebMCMSG.MCMSG_GETRETAILERHOMEPAGEJSON,0,0);
        super.onStart();
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
