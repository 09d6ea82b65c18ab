/*
 * Loads an inventory list from a SOAP service and shows one row per item with the product name,
 * the lot number and a combined quantity text. Intent extras choose the mode: with the
 * member-search code and a nonzero warehouse ID it asks for that warehouse's stock and uses the
 * passed name as the title, and otherwise it asks for the current client's stock. onStart opens
 * the loading dialog and sends the request, and Response parses the JSON reply with Gson and fills
 * the list through setAdapter. setAdapter depends on the column keys and view IDs set in
 * showContent.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;
import android.util.Log;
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
import com.telvolia.mydmapp.common.MCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class InventorySearchActivity extends MYHttpActivity {
    /**
     * Column keys and the matching row view IDs for the SimpleAdapter, in the same order; they are
     * filled in showContent and must be set before a reply reaches setAdapter.
     */
    private String[] from;
    private int[] to;
    private TextView tv_title;
    /**
     * WareHouse stays 0 unless the intent carries the member-search code and an ID; in onStart, 0
     * selects the current-client query.
     */
    private int WareHouse, mCode;
    private ListView lv_inventory;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://service.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.10/RMIF/EBMIFService.asmx";
        // Both cases target the same service, and only the warehouse query adds the WareHouse
        // parameter, read from the field when the request is built.
        switch (requestCode) {
            // 查询库存列表
            case MCWebMCMSG.MCMSG_GETCURRENTCLIENTINVENTORYJSON:
                remoteProcessCall.Method = "Inventory_GetCurrentClientInventoryJson";
                Map<String, Object> params3 = new HashMap<String, Object>();
                params3.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = params3;
                break;

            // 查询指定仓库库存
            case MCWebMCMSG.MCMSG_GETINVENTORYJSON:
                remoteProcessCall.Method = "Inventory_GetInventoryJson";
                Map<String, Object> params2 = new HashMap<String, Object>();
                params2.put("AuthKey", MCApplication.getInstance().AuthKey);
                params2.put("WareHouse", WareHouse);
                remoteProcessCall.Params = params2;
                break;

            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object result) {
        SoapObject soapObject = (SoapObject) result;
        String resultString = soapObject.getPropertyAsString(0);
        ArrayList<Map<String, String>> inventoryList = null;

        switch (requestCode) {

            // 查询库存列表
            case MCWebMCMSG.MCMSG_GETCURRENTCLIENTINVENTORYJSON:
            // Both queries return the same JSON list shape, so they share parsing and display. The
            // dialog is removed under the current-client code because onStart always opens it
            // under that code, whichever request is sent.
            case MCWebMCMSG.MCMSG_GETINVENTORYJSON:
                removeProgressDialog(MCWebMCMSG.MCMSG_GETCURRENTCLIENTINVENTORYJSON);
                // The anonymous TypeToken subclass keeps the generic list-of-maps type at runtime,
                // so Gson builds string maps instead of guessing the element type.
                inventoryList = gson.fromJson(resultString, new TypeToken<ArrayList<Map<String, String>>>() {
                }.getType());
                setAdapter(inventoryList);
                break;

            default:
                break;
        }
        return null;
    }

    private void setAdapter(ArrayList<Map<String, String>> inventoryList) {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        Map<String, String> entry;
        for (int i = 0; i < inventoryList.size(); i++) {
            entry = new HashMap<String, String>();
            entry.put("ProductName", inventoryList.get(i).get("ProductName"));
            entry.put("LotNumber", inventoryList.get(i).get("LotNumber"));
            // The four fields are joined with no separator; for example "2", "box", "5" and "pcs"
            // give "2box5pcs".
            entry.put("Quantity", inventoryList.get(i).get("Quantity_T") + inventoryList.get(i).get("PackingName_T") + inventoryList.get(i).get("Quantity_P") + inventoryList.get(i).get("PackingName_P"));
            data.add(entry);
        }
        // A new adapter is built for each reply and replaces whatever the list showed before.
        SimpleAdapter adapter = new SimpleAdapter(this, data, R.layout.list_inventory_item, from, to);
        lv_inventory.setAdapter(adapter);
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_inventorysearch);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_titlebarmiddletext);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);

        lv_inventory = (ListView) findViewById(R.id.lv_inventory);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        mCode = getIntent().getIntExtra("mCode", 0);
        // Runs after findViews because it writes the title into tv_title.
        if (mCode == MCode.MCODE_InventoryFragmentSERACHMEMBER) {
            // A missing ID extra leaves WareHouse at 0, which onStart treats as the current-client
            // query.
            WareHouse = getIntent().getIntExtra("ID", 0);
            tv_title.setText(getIntent().getStringExtra("FullName"));
        } else {
            tv_title.setText(R.string.inventory_searchinventory);
        }
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        from = new String[]{"ProductName", "LotNumber", "Quantity"};
        to = new int[]{R.id.tv_productname, R.id.tv_lotnumber, R.id.tv_quantity};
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

    @Override
    protected void onStart() {
        // onStart runs each time the activity becomes visible, so returning to this screen shows
        // the loading dialog again and reloads the list.
        showProgressDialog(MCWebMCMSG.MCMSG_GETCURRENTCLIENTINVENTORYJSON, R.string.loading_data,false);
        Log.i("MCLog", "mCode:" + mCode + ":WareHouse" + WareHouse);
        if (mCode == MCode.MCODE_InventoryFragmentSERACHMEMBER && WareHouse != 0) {
            sendRequest(MCWebMCMSG.MCMSG_GETINVENTORYJSON, 0, 0L);
        } else {
            sendRequest(MCWebMCMSG.MCMSG_GETCURRENTCLIENTINVENTORYJSON, 0, 0L);
        }
        super.onStart();
    }
}
