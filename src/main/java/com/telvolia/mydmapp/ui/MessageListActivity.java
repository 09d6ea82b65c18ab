/*
 * Shows the user's messages and marks one read when it is opened. onStart loads the list as JSON,
 * and Response parses it into Message objects and binds it through MessageAdapter. Tapping a row
 * shows the message in a dialog and, if it is unread, stores its ID in MsgID for Request to send
 * with the mark-read call. A reply of "0" reloads the list, so the read state shown comes from the
 * server.
 */
package com.telvolia.mydmapp.ui;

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
import com.telvolia.mydmapp.adapter.MessageAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.Message;
import com.telvolia.mydmapp.utils.MYMessageTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MessageListActivity extends MYHttpActivity {
    private ListView lv_message;
    private MessageAdapter adapter;
    /**
     * Replaced on every list reply; the click handler indexes into it, so positions line up with
     * the adapter built from the same list.
     */
    private ArrayList<Message> list;
    /**
     * Written by the click handler just before the mark-read request and read by Request when it
     * builds that call.
     */
    private int MsgID;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://mmp.telvolia.com/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.10/RMIF/NoticeService.asmx";
        Map<String, Object> params = new HashMap<>();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETMYMESSAGELISTJSON:
                remoteProcessCall.Method = "GetMyMessageListJson";
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = params;
                break;
            case MCWebMCMSG.MCMSG_SETMESSAGEREAD:
                remoteProcessCall.Method = "SetMessageRead";
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("MsgID", MsgID);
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
        // The first property holds the payload: the JSON message array for the list call, and a
        // status string for the mark-read call.
        SoapObject rootRequest = (SoapObject) result;
        String successString = rootRequest.getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETMYMESSAGELISTJSON:
                Type typeOfT = new TypeToken<ArrayList<Message>>() {
                }.getType();
                list = gson.fromJson(successString, typeOfT);
                // A new adapter is built for each reply instead of updating the old one.
                adapter = new MessageAdapter(this, list);
                lv_message.setAdapter(adapter);
                removeProgressDialog(MCWebMCMSG.MCMSG_GETMYMESSAGELISTJSON);
                break;
            case MCWebMCMSG.MCMSG_SETMESSAGEREAD:
                // Only a status of "0" triggers the reload, and that reload shows no progress
                // dialog, so the list refreshes quietly; any other status leaves the list as it
                // is.
                if (successString.equals("0"))
                    sendRequest(MCWebMCMSG.MCMSG_GETMYMESSAGELISTJSON, 0, 0L);
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_messagelist);

    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.workstudy_message);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        lv_message = (ListView) findViewById(R.id.lv_message);
    }

    @Override
    public void getData(Bundle savedInstanceState) {

    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        lv_message.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog text is the sender's real name, a colon and a line break, then the
                // content, then the send time on its own line.
                Message message = list.get(position);
                MYMessageTools.ShowmessageDialog(MessageListActivity.this, message.getKeyValue(),
                        message.getSenderRealName() + ":\n" + message.getContent() + "\n" + message.getSendTime(),
                        null, null, null, null, null, true);
                // Only messages flagged "N" are reported to the server; already read ones just
                // show the dialog, so reopening a message sends no request.
                if (message.getIsRead().equals("N")) {
                    MsgID = message.getMsgID();
                    sendRequest(MCWebMCMSG.MCMSG_SETMESSAGEREAD, 0, 0L);
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 请求工作消息列表
        showProgressDialog(MCWebMCMSG.MCMSG_GETMYMESSAGELISTJSON, R.string.loading_data, false);
        // Repeats on every onStart, so coming back to this screen fetches the list again.
        sendRequest(MCWebMCMSG.MCMSG_GETMYMESSAGELISTJSON, 0, 0L);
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
