/*
 * Shows the about page: a title bar with a back arrow, the installed app's version name, and an
 * about text fetched from a SOAP web service. showContent fills the version locally and then sends
 * MCMSG_GETAPPABOUTINFO. Request maps that same code to the remote method and its parameters.
 * Response receives the reply under that code and writes its text into tv_about.
 */
package com.telvolia.mydmapp.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class AboutUsActivity extends MYHttpActivity {

    /* 非static-findviewyid */

    private TextView tv_about;
    private TextView tv_version;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        // Only MCMSG_GETAPPABOUTINFO produces a call description; any other code returns null, so
        // no remote method exists for it.
        RemoteProcessCall rpc = new RemoteProcessCall();
        rpc.Namespace = "http://dataservice.example/DataInterface/";
        rpc.Remote = "http://203.0.113.35/RMIF/RMIFService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETAPPABOUTINFO:
                rpc.Method = "GetAppAboutInfo";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                rpc.Params = params;
                break;
            default:
                rpc = null;
                break;
        }
        return rpc;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        // The reply's first property holds the about text. It is read before the switch, so the
        // cast and read happen for every request code.
        SoapObject so = (SoapObject) response;
        String result = so.getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETAPPABOUTINFO:
                tv_about.setText(result);
                break;
            default:
                break;
        }
        return null;
    }

    /* 重写系统方法-onCreate */

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_aboutus);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.aboutus_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        // Both text views are kept in fields because Response and showContent fill them after
        // findViews has run.
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_version = (TextView) findViewById(R.id.tv_version);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        try {
            // Flag 0 asks for no extra package details; only versionName is used. If the lookup of
            // the app's own package fails, the exception is only printed and tv_version keeps the
            // text from the layout.
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getPackageName(), 0);
            tv_version.setText("Version " + packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        sendRequest(MCWebMCMSG.MCMSG_GETAPPABOUTINFO, 0, 0);
    }

    /* findviewyid-click */

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.iv_titlebarleftimg:
                // The back arrow in the title bar behaves like the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
