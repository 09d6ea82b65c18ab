/*
 * Shows badge counts of new notices and messages and opens the matching list screens. Each time
 * the screen starts, one remote call fetches both counts, and the reply shows a badge with a
 * positive count or hides it at zero. Tapping the message or notice row opens its list screen; the
 * back icon acts like the back key.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.widget.BadgeView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;

import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;

/**
 * @ClassName: WorkStudyActivity
 * @Description: 消息
 */
public class WorkStudyActivity extends MYHttpActivity {
    /**
     * Badges drawn over the message and notice icons; created in findViews, so they exist before
     * the first count request is sent.
     */
    private BadgeView bv_message;
    private BadgeView bv_notice;
    @Override
    public RemoteProcessCall Request(int RequestCode) {
        // Builds the SOAP call for the count request; any other request code yields null.
        RemoteProcessCall rpc = new RemoteProcessCall();
        rpc.Namespace = "http://mmp.example/DataInterface/";
        rpc.Remote = "http://203.0.113.35/RMIF/NoticeService.asmx";
        switch (RequestCode) {
            case MCWebMCMSG.MCMSG_GETMYNEWALLCOUNT:
                rpc.Method = "GetMyNewAllCount";
                HashMap<String, Object> params1 = new HashMap<>();
                params1.put("AuthKey", MCApplication.getInstance().AuthKey);
                rpc.Params = params1;
                break;

            default:
                rpc = null;
                break;
        }
        return rpc;
    }

    @Override
    public WSIResultPack Response(int RequestCode, Object ResultObject) {
        SoapObject so = (SoapObject) ResultObject;
        String result = so.getProperty(0).toString();
        switch (RequestCode) {
            case MCWebMCMSG.MCMSG_GETMYNEWALLCOUNT:
                // Status "0" means success; on any other status both badges keep their previous
                // state.
                if (result.equals("0")) {
                    String NoticeCount=so.getPropertyAsString("NoticeCount");
                    String MessageCount=so.getPropertyAsString("MessageCount");
                    // The counts arrive as strings and are parsed as integers, e.g. "3" shows a
                    // badge reading 3 while "0" hides it.
                    if (Integer.parseInt(NoticeCount)>0){
                        bv_notice.setText(NoticeCount);
                        bv_notice.show();
                    } else {
                        bv_notice.hide();
                    }
                    if (Integer.parseInt(MessageCount)>0){
                        bv_message.setText(MessageCount);
                        bv_message.show();
                    } else {
                        bv_message.hide();
                    }
                }
                // The progress dialog is removed whatever the status, so a failed reply does not
                // leave it open.
                removeProgressDialog(MCWebMCMSG.MCMSG_GETMYNEWALLCOUNT);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_workstudy);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.workstudy_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        findViewById(R.id.ll_message).setOnClickListener(this);
        findViewById(R.id.ll_notice).setOnClickListener(this);
        bv_message = new BadgeView(this, findViewById(R.id.iv_message));
        bv_notice = new BadgeView(this, findViewById(R.id.iv_notice));

    }

    @Override
    public void getData(Bundle savedInstanceState) {

    }

    @Override
    public void showContent(Bundle savedInstanceState) {
    }



    @Override
    protected void onStart() {
        // Sending from onStart instead of showContent refreshes the counts each time the screen
        // becomes visible, including when the user comes back from a list screen.
        showProgressDialog(MCWebMCMSG.MCMSG_GETMYNEWALLCOUNT, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_GETMYNEWALLCOUNT,0,0);
        super.onStart();
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.ll_message:
                openActivity(MessageListActivity.class);
                break;
            case R.id.ll_notice:
                openActivity(NoticeListActivity.class);
                break;
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
            default:

                break;
        }
    }
}
