/*
 * Shows one stock-in sheet and the codes recorded on it, loaded by two requests in sequence.
 * showContent opens a progress dialog and asks for the sheet header. When the header arrives,
 * Response fills the two labels and asks for the code list, whose maps are bound to the list view
 * through the from/to mapping. The dialog opened for the first request is closed only after the
 * second reply, so it covers both calls.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.PutIn;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class PutInDetailActivity extends MYHttpActivity {

    /**
     * Sheet id from the launching intent; 0 means none was given, and the screen finishes.
     */
    private int ID;
    private TextView tv_sheetcode;
    private TextView tv_supplier;
    private MCChlidListView mclv_productorderdetail;
    private PutIn putIn;
    /**
     * Rows keyed by the four names in from; null until the code list reply is parsed.
     */
    private ArrayList<Map<String,String>> list;
    private String[] from;
    private int[] to;


    /**
     * Both requests send the auth key and the sheet id, and the code list request also sends
     * DisplayMode 3; unknown codes return null.
     */
    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall mcsc = new RemoteProcessCall();
        mcsc.Namespace = "http://ws.vendor.example/DataInterface/";
        mcsc.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";

        HashMap<String, Object> mParams;
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_PUTIN_GETPUTINJSON:
                mcsc.Method = "PutIn_GetPutInJson";
                mParams = new HashMap<>();
                mParams.put("AuthKey", MCApplication.getInstance().AuthKey);
                mParams.put("PutInID", ID);
                mcsc.Params = mParams;
                break;
            case MCWebMCMSG.MCMSG_PUTIN_GETPUTINCODELIBJSON:
                mcsc.Method = "PutIn_GetPutInCodeLibJson";
                mParams = new HashMap<>();
                mParams.put("AuthKey", MCApplication.getInstance().AuthKey);
                mParams.put("PutInID", ID);
                mParams.put("DisplayMode", 3);
                mcsc.Params = mParams;
                break;
            default:
                mcsc = null;
                break;
        }
        return mcsc;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object result) {
        SoapObject so = (SoapObject) result;
        String json = so.getProperty(0).toString();
        Type type;
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_PUTIN_GETPUTINJSON:
                type = new TypeToken<PutIn>() {
                }.getType();
                putIn = gson.fromJson(json, type);
                // the progress dialog stays open until the code list arrives
                if (putIn != null) {
                    tv_sheetcode.setText(putIn.getSheetCode());
                    tv_supplier.setText(putIn.getWareHouseName());
                    // The follow-up request opens no dialog of its own and relies on the one still
                    // showing.
                    sendRequest(MCWebMCMSG.MCMSG_PUTIN_GETPUTINCODELIBJSON, 0, 0);
                } else {
                    showShortToast(R.string.data_error);
                    removeProgressDialog(MCWebMCMSG.MCMSG_PUTIN_GETPUTINJSON);
                    finish();
                }
                break;
            case MCWebMCMSG.MCMSG_PUTIN_GETPUTINCODELIBJSON:
                type = new TypeToken<ArrayList<Map<String,String>>>() {
                }.getType();
                list = gson.fromJson(json, type);
                // A null list shows a no-data toast but leaves the header on screen.
                if(list != null)
                    show();
                else
                    showShortToast(R.string.data_null);
                // Removed with the first request's code, because that is the code the dialog was
                // opened under in showContent.
                removeProgressDialog(MCWebMCMSG.MCMSG_PUTIN_GETPUTINJSON);
            default:
                break;
        }
        return null;
    }

    /**
     * The adapter copies each map's values for the four keys into the row views with the same
     * index in to.
     */
    private void show() {
        mclv_productorderdetail.setAdapter(new SimpleAdapter(this,list,R.layout.list_putindetail_item,from,to));
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_putindetail);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.putinod_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        tv_sheetcode = (TextView) findViewById(R.id.tv_sheetcode);
        tv_supplier = (TextView) findViewById(R.id.tv_supplier);
        mclv_productorderdetail = (MCChlidListView) findViewById(R.id.mclv_productorderdetail);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        ID = getIntent().getIntExtra("ID", 0);
        if (ID == 0) {
            showShortToast(R.string.data_error);
            finish();
        }
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        showProgressDialog(MCWebMCMSG.MCMSG_PUTIN_GETPUTINJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_PUTIN_GETPUTINJSON, 0, 0);
        // Column keys and view ids used only by show when the code list is bound.
        from = new String[]{"产品编码", "产品名称", "箱码", "物流码"};
        to = new int[]{R.id.tv_productcode, R.id.tv_productname,R.id.tv_pcode,R.id.tv_code};
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
        }
    }
}
