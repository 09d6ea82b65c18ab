/*
 * Lists the user's notices and opens the detail screen for a tapped one. Each start shows a
 * progress dialog and requests the list with the AuthKey. Response parses the JSON into notices,
 * hands them to NoticeAdapter and removes the dialog. Tapping a row sends that row's ID to
 * NoticeDetailActivity.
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
import com.telvolia.mydmapp.adapter.NoticeAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.Notice;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 通知
 */
public class NoticeListActivity extends MYHttpActivity {

    private ListView lv_notice;

    /**
     * Notices from the latest reply, replaced on each load.
     */
    private ArrayList<Notice> list;
    private NoticeAdapter adapter;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://mmp.dataservice.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.35/RMIF/NoticeService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETMYNOTICELISTJSON:
                remoteProcessCall.Method = "GetMyNoticeListJson";
                Map<String, Object> getmap = new HashMap<>();
                getmap.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = getmap;
                break;
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        // The JSON list sits in the reply's first property.
        String result = ((SoapObject) response).getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETMYNOTICELISTJSON:
                Type type = new TypeToken<ArrayList<Notice>>() {
                }.getType();
                list = gson.fromJson(result, type);
                // A new adapter replaces the previous one on each load, so the list always shows
                // the latest reply.
                adapter = new NoticeAdapter(NoticeListActivity.this, list);
                lv_notice.setAdapter(adapter);
                // Removed with the same code that onStart used to open it.
                removeProgressDialog(MCWebMCMSG.MCMSG_GETMYNOTICELISTJSON);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_noticelist);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.workstudy_notice);

        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);

        lv_notice = (ListView) findViewById(R.id.lv_notice);
    }

    @Override
    public void getData(Bundle savedInstanceState) {

    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        // The click handler is set once here and does not depend on the data, so it serves every
        // adapter set later.
        lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The notice ID is read back as text from the row's tv_id view and parsed to an
                // int for the ID extra; NoticeDetailActivity closes itself if it receives 0.
                TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                Intent intent = new Intent(NoticeListActivity.this, NoticeDetailActivity.class);
                intent.putExtra("ID", Integer.parseInt(tv_id.getText().toString()));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStart() {
        // The list reloads on every start, so coming back from the detail screen, which may mark a
        // notice read, shows fresh data.
        super.onStart();
        showProgressDialog(MCWebMCMSG.MCMSG_GETMYNOTICELISTJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_GETMYNOTICELISTJSON, 0, 0);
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
