/*
 * Lists downstream member clients and, when one is picked, asks the server to create a delivery
 * without an order. The delivery is either a send from the user's client to the member or a return
 * from the member back to it. onStart requests the client list as JSON, and Response parses it
 * with Gson into maps and binds it to the list view. A tap stores the member's ID and first
 * warehouse ID in fields, which Request reads when it builds the loading call, so those fields
 * must be set before that request goes out. A positive delivery ID in the reply opens ScanActivity
 * with the mode and that ID.
 */
package com.telvolia.mydmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.utils.DateUtil;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.CMClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MemberShopSendAndReturnActivity extends MYHttpActivity {
    private TextView tv_title;
    private ListView lv_membershop;
    /**
     * Holds the rows parsed from the client list reply. Response replaces it on each load and the
     * item click reads it by position, so a tap always indexes the latest loaded rows.
     */
    private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private SimpleAdapter simpleAdapter;
    /**
     * from and to are paired by index: FullName goes to tv_name, TeleNum to tv_tel, Points to
     * tv_credit, LastProductDate to tv_buy and ID to tv_id. Both are set in showContent and must
     * exist before Response builds the adapter.
     */
    private String[] from;
    private int[] to;
    private CMClient userClient;
    /**
     * Mode taken from the launching intent, 0 when absent; it picks the title, decides which party
     * is supplier in the loading request, and is passed on to ScanActivity.
     */
    private int mCode;
    /**
     * Written by the item click from the tapped row and read by Request, so they always describe
     * the last tapped member.
     */
    private int memberID, memberWHID;


    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://mmp.telvolia.com/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.10/RMIF/EBMIFService.asmx";
        Map<String, Object> params = new HashMap<>();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_LOADINGNOORDER:
                remoteProcessCall.Method = "Delivery_LoadingNoOrder";
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("PreArrivalDate", DateUtil.getShortDateTimeBefore(-7));
                // The send mode puts the user's client as supplier and the member as client; the
                // return mode swaps the two roles. A mode matching neither case sends only AuthKey
                // and PreArrivalDate.
                switch (mCode) {
                    case MCode.MCODE_MemberShopsendbynoorder:
                        params.put("Classify", 1);
                        params.put("Supplier", userClient.getID());
                        // get(0) takes the user's first warehouse, so the stored client needs at
                        // least one warehouse or this throws IndexOutOfBoundsException.
                        params.put("SupplierWarehouse", userClient.getWareHouses().get(0).getID());
                        params.put("Client", memberID);
                        params.put("ClientWarehouse", memberWHID);
                        break;
                    case MCode.MCODE_MemberShopreturnbynoorder:
                        params.put("Classify", 2);
                        params.put("Supplier", memberID);
                        params.put("SupplierWarehouse",memberWHID);
                        params.put("Client", userClient.getID());
                        params.put("ClientWarehouse", userClient.getWareHouses().get(0).getID());
                        break;
                }
                remoteProcessCall.Params = params;
                break;
            case MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON:
                remoteProcessCall.Method = "Client_GetDownStreamClientsJson";
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = params;
                break;
            // Request codes this screen does not use produce null instead of a call.
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object result) {
        SoapObject rootRequest = (SoapObject) result;
        // The first property of the reply carries the payload for both requests: a delivery ID as
        // text for the loading call, and a JSON array for the client list.
        String successString = rootRequest.getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_LOADINGNOORDER:
                // The dialog is removed before parsing, so it is dismissed whatever ID comes back;
                // zero or a negative ID opens nothing further.
                removeProgressDialog(MCWebMCMSG.MCMSG_LOADINGNOORDER);
                int DeliveryID = Integer.parseInt(successString);
                if (DeliveryID > 0) {
                    Intent intent = new Intent(MemberShopSendAndReturnActivity.this, ScanActivity.class);
                    intent.putExtra("mCode", mCode);
                    intent.putExtra("deliveryID", DeliveryID);
                    startActivity(intent);
                }

                break;
            case MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON:

                // The anonymous TypeToken keeps the generic type so Gson builds an ArrayList of
                // maps. Untyped JSON numbers inside such maps come out as Double.
                Type typeOfT = new TypeToken<ArrayList<Map<String, Object>>>() {
                }.getType();
                list = gson.fromJson(successString, typeOfT);
                simpleAdapter = new SimpleAdapter(this, list, R.layout.list_membershop_item, from, to) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View view = super.getView(position, convertView, parent);
                        TextView tv_buy = (TextView) view.findViewById(R.id.tv_buy);
                        // Shows at most the first 10 characters of the trimmed LastProductDate
                        // text: a 19-character value keeps characters 0 to 9, while values of 10
                        // or fewer trimmed characters are left as the adapter set them.
                        if (tv_buy.getText().toString().trim().length() > 10)
                            tv_buy.setText(tv_buy.getText().toString().trim().substring(0, 10));
                        return view;
                    }
                };
                lv_membershop.setAdapter(simpleAdapter);

                removeProgressDialog(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON);
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_membershopreturn);

    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_titlebarmiddletext);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        lv_membershop = (ListView) findViewById(R.id.lv_membershop);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        mCode = getIntent().getIntExtra("mCode", 0);
        // The user's own client, read from stored values; Request uses its ID and first warehouse
        // in both modes.
        userClient = (CMClient) util.getObjectValue("CMClient");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        switch (mCode) {
            case MCode.MCODE_MemberShopsendbynoorder://会员代表发货
                tv_title.setText(R.string.membersr_sendtitle);
                break;
            case MCode.MCODE_MemberShopreturnbynoorder://会员代表退货
                tv_title.setText(R.string.membersr_returntitle);
                break;
        }
        from = new String[]{"FullName", "TeleNum", "Points", "LastProductDate", "ID"};
        to = new int[]{R.id.tv_name, R.id.tv_tel, R.id.tv_credit, R.id.tv_buy, R.id.tv_id};
        lv_membershop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Gson hands IDs over as Double, so a JSON 57 arrives as 57.0, whose text would
                // fail Integer.parseInt. Parsing as double and casting turns 57.0 into 57.
                memberID = (int) Double.parseDouble(list.get(position).get("ID").toString());
                // WareHouses arrives as a list of maps, and the first entry's ID is converted the
                // same way; each row therefore needs at least one warehouse.
                memberWHID = (int) Double.parseDouble(((ArrayList<Map<String, Object>>)(list.get(position).get("WareHouses"))).get(0).get("ID").toString());
                showProgressDialog(MCWebMCMSG.MCMSG_LOADINGNOORDER, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_LOADINGNOORDER, 0, 0L);
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every onStart, so the list is fetched again whenever the screen becomes visible,
        // for example on returning from ScanActivity.
        showProgressDialog(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON, 0, 0L);
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebarleftimg:
                this.onBackPressed();
                break;
        }
    }
}
