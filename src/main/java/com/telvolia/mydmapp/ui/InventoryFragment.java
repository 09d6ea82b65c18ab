/*
 * A settings-style fragment that shows whether a newer app version is cached, opens an update
 * dialog on demand, opens the dialer and two other screens, and logs the user out through a SOAP
 * call. Request builds the call for a request code, and Response handles the reply for the same
 * code; both are driven by sendRequest from the base class. The preferences object created in
 * getData is used by showContent, by the logout reply and, through the fields showContent fills,
 * by checkVersion, so getData must run first.
 */
package com.telvolia.mydmapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.dialog.APPUpdateDialog;
import com.telvolia.mcslibrary.entity.AppVersion;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.utils.MYMessageTools;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class InventoryFragment extends MYHttpFragment {
    private TextView tv_checkresult;
    /**
     * Kept as a field so the no-update callback created inside checkVersion can reach the dialog
     * it belongs to and dismiss it.
     */
    private APPUpdateDialog dialog;
    /**
     * Read from preferences in showContent and reused by checkVersion, so a check compares the
     * values loaded when the content was shown, not fresh ones.
     */
    private AppVersion appVersion;
    private int localVersion;
    private SharePreferenceUtil util;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://service.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.10/RMIF/UserLogin.asmx";
        switch (requestCode) {
            // Logout is the only request this fragment builds; any other code returns null.
            case MCWebMCMSG.MCMSG_LOGOUT:
                remoteProcessCall.Method = "Logout";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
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
        SoapObject soapObject = (SoapObject) result;
        // The reply's first property holds the status, and for logout "0" means success.
        String resultString = soapObject.getProperty(0).toString();


        switch (requestCode) {
            case MCWebMCMSG.MCMSG_LOGOUT:
                // On success the saved user name, password and auto-login flag are cleared so the
                // login screen will not refill or auto-submit them, then the application exits and
                // the login screen opens.
                if(resultString.equals("0")){
                    util.setStringValue("UserName", "");
                    util.setStringValue("PassWord", "");
                    util.setBooleanValue("IsAutoLogin", false);
                    MCApplication.getInstance().exit();
                    openActivity(LoginActivity.class);
                }
                // Runs for every logout reply, success or not, and closes the dialog opened under
                // the same code in Click.
                removeProgressDialog(MCWebMCMSG.MCMSG_LOGOUT);
                break;

            default:
                break;
        }
        return null;
    }

    @Override
    public void Error(int requestCode, Object exception) {
        super.Error(requestCode, exception);
    }

    @Override
    public int setContentID() {
        return R.layout.fragment_inventory;
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        tv_checkresult = (TextView) findViewById(R.id.tv_checkresult);

        findViewById(R.id.ll_call).setOnClickListener(this);
        findViewById(R.id.ll_modifypswd).setOnClickListener(this);
        findViewById(R.id.ll_aboutus).setOnClickListener(this);
        findViewById(R.id.ll_checkversion).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // Must run before showContent, which reads the version values through this object.
        util = new SharePreferenceUtil(getActivity(), "MCSPreferences");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        appVersion = (AppVersion) util.getObjectValue("ServerVersion");
        localVersion = util.getIntValue("LocalVersion");
        // Example: a server version of 5 against a local version of 4 gives the "update available"
        // text, while 4 against 4, or 3 against 4, gives the "up to date" text.
        if (appVersion.getCurrentVersion() <= localVersion) {
            tv_checkresult.setText(R.string.more_checkresult1);
        } else {
            tv_checkresult.setText(R.string.more_checkresult2);
        }
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.ll_call:
                // 用intent启动拨打电话
                Intent Callintent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                startActivity(Callintent);
                break;

            case R.id.ll_modifypswd:
                openActivity(PasswordModify.class);
                break;

            case R.id.ll_aboutus:
                openActivity(AboutUsActivity.class);
                break;

            case R.id.ll_checkversion:
                checkVersion();
                break;

            case R.id.bt_logout:
                // Logout asks for confirmation first; confirming opens a non-cancelable progress
                // dialog keyed to the logout code and sends the request, while cancelling just
                // closes the prompt.
                MYMessageTools.ShowmessageDialog(getActivity(), R.string.logout_title, R.string.logout_content, R.string.logout_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showProgressDialog(MCWebMCMSG.MCMSG_LOGOUT, R.string.logouting,false);
                        sendRequest(MCWebMCMSG.MCMSG_LOGOUT, 0, 0L);
                    }
                }, R.string.logout_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, null, true);
                break;
        }
    }



    private void checkVersion() {
        // Uses the same comparison as showContent, and the label is set again so it agrees with
        // what this check finds.
        if (appVersion.getCurrentVersion() > localVersion) {
            tv_checkresult.setText(R.string.more_checkresult2);
            dialog = new APPUpdateDialog(getActivity(), appVersion, new APPUpdateDialog.NoupdateListener() {
                @Override
                public void noupdate() {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            dialog.setButtonBackground(R.drawable.bg_defaultbutton_selector);
        } else {
            // With no newer version, a short toast gives feedback in addition to the label.
            showShortToast(R.string.more_checkresult1);
            tv_checkresult.setText(R.string.more_checkresult1);
        }
    }

}
