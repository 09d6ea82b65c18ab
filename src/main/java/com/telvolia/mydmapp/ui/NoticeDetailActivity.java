/*
 * Shows one notice, identified by the ID extra, as HTML in a WebView and marks it read on the
 * server. Each start requests the notice. Response renders its content and, when the notice is not
 * yet read, sends the second request, whose reply is ignored. Both requests send the same AuthKey
 * and notice ID.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.Notice;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 通知详情
 */
public class NoticeDetailActivity extends MYHttpActivity {

    private WebView wv_content;

    /**
     * Notice ID from the intent; 0 means the extra is missing, and getData then closes the screen.
     */
    private int ID;
    /**
     * Last notice parsed; its read flag decides whether SetHasRead is sent.
     */
    private Notice notice;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://mmp.dataservice.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.35/RMIF/NoticeService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETNOTICEBYNOTICEIDJSON:
                remoteProcessCall.Method = "GetNoticeByNoticeIDJson";
                Map<String, Object> getmap = new HashMap<>();
                getmap.put("AuthKey", MCApplication.getInstance().AuthKey);
                getmap.put("NoticeID", ID);
                remoteProcessCall.Params = getmap;
                break;
            case MCWebMCMSG.MCMSG_SETHASREAD:
                remoteProcessCall.Method = "SetHasRead";
                Map<String, Object> getmap2 = new HashMap<>();
                getmap2.put("AuthKey", MCApplication.getInstance().AuthKey);
                getmap2.put("NoticeID", ID);
                remoteProcessCall.Params = getmap2;
                break;
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        // Both codes reach this point, so the first property is read before the switch; the
        // SetHasRead reply falls to default and changes nothing.
        SoapObject detail = (SoapObject) response;
        String result = detail.getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETNOTICEBYNOTICEIDJSON:
                Type type = new TypeToken<Notice>() {
                }.getType();
                notice = gson.fromJson(result, type);
                // Script placed before the content that, once the page loads, sets every image to
                // max-width 100% and automatic height so that wide images scale down to the view's
                // width.
                String jsstr = "<script type='text/javascript'>" +
                        "window.onload=function ResizeImages() {" +
                        "for(i=0;i <document.images.length;i++){" +
                        "myimg = document.images[i];" +
                        "myimg.setAttribute('style','max-width:100%;height:auto');" +
                        "}}</script>";
                wv_content.getSettings().setSupportZoom(true);
                // JavaScript must be enabled for the resize script to run.
                wv_content.getSettings().setJavaScriptEnabled(true);
                wv_content.getSettings().setBuiltInZoomControls(true);
                wv_content.getSettings().setDisplayZoomControls(false);
                wv_content.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                // A null notice loads only the script, so the page stays blank.
                wv_content.loadDataWithBaseURL(null, jsstr + (notice != null ? notice.getContent() : ""), "text/html", "utf-8", null);

                // The notice is marked read only after its content is shown, and only if it is
                // still unread.
                if (notice != null && !notice.getHasRead()) {
                    sendRequest(MCWebMCMSG.MCMSG_SETHASREAD, 0, 0);
                }
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_noticedetail);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.noticedetail_title);

        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);

        wv_content = (WebView) findViewById(R.id.wv_content);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        ID = getIntent().getIntExtra("ID", 0);
        // A missing extra yields the default 0, which is treated as bad data: the user sees a
        // toast and the screen finishes.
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
        // The notice is fetched on every start, with no progress dialog.
        sendRequest(MCWebMCMSG.MCMSG_GETNOTICEBYNOTICEIDJSON,0,0);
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
