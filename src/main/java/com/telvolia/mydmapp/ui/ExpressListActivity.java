/*
 * Lists deliveries in one of three modes chosen by the mCode intent extra: sign-in confirmation,
 * send confirmation or return. getData reads mCode. onStart then sets the title and sends the
 * request code for that mode, and Request maps the code to a SOAP method whose only parameter is
 * the AuthKey. Response parses the first SOAP property as a JSON list of Delivery and shows it
 * through ExpressOrderAdapter. An unknown mCode shows an error toast and finishes the activity.
 * Tapping a row opens ProductOrderDetailActivity with that row's delivery ID.
 */
package com.telvolia.mydmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.adapter.ExpressOrderAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.Delivery;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ExpressListActivity extends MYHttpActivity {
    private ListView lv_express;

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_expresslist);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_titlebarmiddletext);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        lv_express = (ListView) findViewById(R.id.lv_express);
    }

    private TextView tv_title;
    /**
     * Mode from the launching intent, 0 when the extra is absent; 0 takes the default branch in
     * onStart unless an MCode case constant equals 0.
     */
    private int mCode;

    @Override
    public void getData(Bundle savedInstanceState) {
        mCode = getIntent().getIntExtra("mCode", 0);
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        lv_express.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_deliveryid = (TextView) view.findViewById(R.id.tv_deliveryid);
                Intent intent = new Intent(ExpressListActivity.this, ProductOrderDetailActivity.class);
                // The delivery ID is read back from the row's text and must parse as a plain
                // integer, otherwise parseInt throws.
                intent.putExtra("deliveryID", Integer.parseInt(tv_deliveryid.getText().toString()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so the list also reloads when the user returns from the detail
        // screen.
        switch (mCode) {
            case MCode.MCODE_InoutFragmentSIGN://签收确认
                tv_title.setText(R.string.express_signtitle);
                showProgressDialog(MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON, 0, 0L);
                break;
            case MCode.MCODE_InoutFragmentSENDBYORDER://发货确认
                tv_title.setText(R.string.express_sendbyordertitle);
                showProgressDialog(MCWebMCMSG.MCMSG_GETPREPARINGJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETPREPARINGJSON, 0, 0L);
                break;
            case MCode.MCODE_HomeFragmentRETURN:
                tv_title.setText(R.string.express_returntitle);
                showProgressDialog(MCWebMCMSG.MCMSG_GETHEADPREPARINGJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETHEADPREPARINGJSON, 0, 0L);
                break;
            default:
                showShortToast(R.string.data_error);
                // An unrecognised mode sends no request and closes the screen right after the
                // toast.
                finish();
                break;
        }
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
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://dataservice.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        // All three methods take the same single AuthKey parameter; only the method name differs,
        // and any other code yields null.
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON://签收确认
                remoteProcessCall.Method = "Delivery_GetNeedSignInJson";
                Map<String, Object> params1 = new HashMap<>();
                params1.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = params1;
                break;
            case MCWebMCMSG.MCMSG_GETPREPARINGJSON://发货确认
                remoteProcessCall.Method = "Delivery_GetPreparingJson";
                Map<String, Object> params2 = new HashMap<>();
                params2.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = params2;
                break;
            case MCWebMCMSG.MCMSG_GETHEADPREPARINGJSON://快递退货
                remoteProcessCall.Method = "Delivery_GetHeadPreparingJson";
                Map<String, Object> params3 = new HashMap<>();
                params3.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = params3;
                break;
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        SoapObject soapObject = (SoapObject) response;
        // The first SOAP property is a JSON array that Gson maps to Delivery objects.
        String resultString = soapObject.getProperty(0).toString();
        Type type = new TypeToken<ArrayList<Delivery>>() {
        }.getType();
        ArrayList<Delivery> deliverylist = gson.fromJson(resultString, type);
        // The list is bound before the code switch, so it is shown for any request code; the
        // switch only closes the dialog opened under the same code.
        setAdapter(deliverylist);
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON:
                removeProgressDialog(MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON);
                break;
            case MCWebMCMSG.MCMSG_GETPREPARINGJSON:
                removeProgressDialog(MCWebMCMSG.MCMSG_GETPREPARINGJSON);
                break;
            case MCWebMCMSG.MCMSG_GETHEADPREPARINGJSON:
                removeProgressDialog(MCWebMCMSG.MCMSG_GETHEADPREPARINGJSON);
                break;
        }
        return null;
    }

    private void setAdapter(ArrayList<Delivery> deliverylist) {
        ExpressOrderAdapter expressOrderAdapter = new ExpressOrderAdapter(ExpressListActivity.this, deliverylist);
        lv_express.setAdapter(expressOrderAdapter);
    }
}
