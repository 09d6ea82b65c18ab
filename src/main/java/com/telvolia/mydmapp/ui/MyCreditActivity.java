/*
 * Shows the user's name and point totals. getData loads UserInfo from stored values, showContent
 * writes the user name, and onStart requests the account summary for the user's client ID. When
 * the reply's status is zero or more, Response fills the balance and point views from named
 * properties of the same SOAP object.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MyCreditActivity extends MYHttpActivity {
    /**
     * All but tv_usertel are targets of the summary reply; tv_usertel is set once from UserInfo.
     */
    private TextView tv_usertel, tv_mycredit, tv_balance, tv_accumulationpoints,
            tv_totalexchangepoints,tv_thismonthpoints;
    /**
     * Must be loaded before onStart sends the request, because Request reads its client ID.
     */
    private UserInfo userInfo;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://mmp.telvolia.com/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.10/RMIF/RMIFService.asmx";
        Map<String, Object> params = new HashMap<String, Object>();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETRETAILERTOTALACCOUNTCHANGEDETAILLIST:
                remoteProcessCall.Method = "GetRetailerTotalAccountChangeDetailList";
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("ClientID", userInfo.getClientID());
                remoteProcessCall.Params = params;
                break;
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object result) {
        SoapObject rootRequest = (SoapObject) result;
        // Property 0 is a status code; the totals arrive as named properties beside it.
        String successString = rootRequest.getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETRETAILERTOTALACCOUNTCHANGEDETAILLIST://获取我的积分
                // Zero or any positive status counts as success; a negative one leaves every view
                // unchanged.
                if (Integer.parseInt(successString) >= 0) {
                    // Balance is shown twice: after the label text here, and on its own in
                    // tv_balance.
                    tv_mycredit.setText(getString(R.string.mycredit_mycredit)+ rootRequest.getPropertyAsString("Balance"));
                    tv_balance.setText(rootRequest.getPropertyAsString("Balance"));
                    tv_accumulationpoints.setText(rootRequest.getPropertyAsString("AccumulationPoints"));
                    tv_totalexchangepoints.setText(rootRequest.getPropertyAsString("TotalExchangePoints"));
                    tv_thismonthpoints.setText(rootRequest.getPropertyAsString("ThisMonthPoints"));
                }
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mycredit);

    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.mycredit_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        tv_usertel = (TextView) findViewById(R.id.tv_usertel);

        tv_mycredit = (TextView) findViewById(R.id.tv_mycredit);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        tv_accumulationpoints = (TextView) findViewById(R.id.tv_accumulationpoints);
        tv_totalexchangepoints = (TextView) findViewById(R.id.tv_totalexchangepoints);
        tv_thismonthpoints = (TextView) findViewById(R.id.tv_thismonthpoints);

        findViewById(R.id.ll_changehistory).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        userInfo= (UserInfo) util.getObjectValue("UserInfo");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        tv_usertel.setText(userInfo.getUserName());
    }
    @Override
    protected void onStart() {
        // The totals are fetched on every onStart without a progress dialog, so they refresh each
        // time the screen becomes visible.
        super.onStart();
        //加载我的积分
        sendRequest(MCWebMCMSG.MCMSG_GETRETAILERTOTALACCOUNTCHANGEDETAILLIST, 0, 0L);
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.ll_changehistory://查看积分变化
                openActivity(PointChangeHistory.class);
                break;
            case R.id.iv_titlebarleftimg:
                this.onBackPressed();
                break;
        }
    }
}
