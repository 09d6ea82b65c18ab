/*
 * Loads one order by the ID it receives in its intent and shows the order's header fields and its
 * line items. getData checks the ID, onStart shows a progress dialog and sends the request, and
 * Response parses the JSON reply into an Order and fills the views through show(). A missing ID or
 * an empty reply shows an error toast and closes the screen.
 */
package com.telvolia.mydmapp.ui;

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
import com.telvolia.mydmapp.adapter.OrderDetailAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.Order;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderDetailActivity extends MYHttpActivity {

    private TextView tv_sheetcode, tv_supplier, tv_client, tv_paymode, tv_submittime, tv_state;
    private MCChlidListView mclv_orderdetail;
    private Order order;
    /**
     * An ID of 0 means the intent carried no ID, because 0 is the default used in getData.
     */
    private int ID;

    @Override
    public RemoteProcessCall Request(int key) {
        // 获取订单明细
        RemoteProcessCall call = new RemoteProcessCall();
        call.Namespace = "http://api.example/DataInterface/";
        call.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        switch (key) {
            case MCWebMCMSG.MCMSG_GETORDERJSON:
                call.Method = "Order_GetOrderJson";
                Map<String, Object> map = new HashMap<>();
                map.put("AuthKey", MCApplication.getInstance().AuthKey);
                // The order ID is the only parameter besides the auth key.
                map.put("OrderID", ID);
                call.Params = map;
                break;
            default:
                call = null;
                break;
        }
        return call;
    }

    @Override
    public WSIResultPack Response(int key, Object response) {
        // The first property of the SOAP result holds the JSON text of the order.
        String rs = ((SoapObject) response).getProperty(0).toString();
        switch (key) {
            case MCWebMCMSG.MCMSG_GETORDERJSON:
                Type type = new TypeToken<Order>() {
                }.getType();
                order = gson.fromJson(rs, type);
                // show() runs only for a parsed order. A null result shows an error toast and
                // closes the screen instead.
                if (order != null) {
                    show();
                } else {
                    showShortToast(R.string.data_error);
                    finish();
                }
                // The progress dialog opened in onStart is closed after either branch.
                removeProgressDialog(MCWebMCMSG.MCMSG_GETORDERJSON);
                break;
        }
        return null;
    }

    private void show() {

        tv_sheetcode.setText(order.getSheetCode());
        tv_supplier.setText(order.getSupplierName());
        tv_client.setText(order.getClientName());
        tv_paymode.setText(order.getPayModeName());
        // A length above 9 means at least 10 characters, so substring(0, 10) stays in range. For
        // example, "12345678901" is shown as "1234567890", and shorter values are shown whole.
        if (order.getSubmitTime().length() > 9) {
            tv_submittime.setText(order.getSubmitTime().substring(0, 10));
        } else {
            tv_submittime.setText(order.getSubmitTime());
        }
        tv_state.setText(order.getStateName());
        // The order's line items go into the child list through OrderDetailAdapter with the item
        // layout.
        mclv_orderdetail.setAdapter(new OrderDetailAdapter(this, order.getItems(), R.layout.list_orderdetail_item2));
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_orderdetail);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.orderdetail_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        tv_sheetcode = (TextView) findViewById(R.id.tv_sheetcode);
        tv_supplier = (TextView) findViewById(R.id.tv_supplier);
        tv_client = (TextView) findViewById(R.id.tv_client);
        tv_paymode = (TextView) findViewById(R.id.tv_paymode);
        tv_submittime = (TextView) findViewById(R.id.tv_submittime);
        tv_state = (TextView) findViewById(R.id.tv_state);
        mclv_orderdetail = (MCChlidListView) findViewById(R.id.mclv_orderdetail);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // The ID comes from the extra set by OrderActivity's row click, and 0 is the default when
        // no extra is present.
        ID = getIntent().getIntExtra("ID", 0);
        if (ID == 0) {
            showShortToast(R.string.data_error);
            finish();
        }
    }

    @Override
    public void showContent(Bundle savedInstanceState) {

    }

    @Override
    protected void onStart() {
        // The request is sent on every start, so coming back to this screen reloads the order.
        // Here it is sent before super.onStart().
        showProgressDialog(MCWebMCMSG.MCMSG_GETORDERJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_GETORDERJSON, 0, 0L);
        super.onStart();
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
