/*
 * Offers account actions: dialing a support number, opening the password change and about screens,
 * checking for an app update, and logging out. The update check compares a server version object
 * and a local version number, both read from stored values in showContent. checkVersion therefore
 * makes no request and uses the values cached then. Logout asks for confirmation and then sends
 * the Logout call. On a "0" reply it clears stored credentials, exits through MCApplication and
 * opens LoginActivity.
 */
package com.telvolia.mydmapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.dialog.APPUpdateDialog;
import com.telvolia.mcslibrary.entity.AppVersion;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.utils.MYMessageTools;

import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MoreActivity extends MYHttpActivity {
    private TextView tv_checkresult;
    /**
     * Kept in a field so the no-update callback can dismiss the same dialog it belongs to.
     */
    private APPUpdateDialog dialog;
    private AppVersion appVersion;
    /**
     * Compared with the server's current version; a server value equal to or lower than this one
     * counts as up to date.
     */
    private int localVersion;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://mmp.telvolia.com/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.10/RMIF/UserLogin.asmx";
        Map<String, Object> params = new HashMap<String, Object>();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_LOGOUT:
                remoteProcessCall.Method = "Logout";
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = params;
                break;
            // Logout is the only call this screen builds; any other code gives null.
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object result) {
        SoapObject rootRequest = (SoapObject) result;
        String successString = rootRequest.getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_LOGOUT://注销
                // Only status "0" clears the saved user name and password and turns off
                // auto-login. On any other reply the stored credentials stay and only the dialog
                // is removed.
                if (successString.equals("0")) {
                    util.setStringValue("UserName", "");
                    util.setStringValue("PassWord", "");
                    util.setBooleanValue("IsAutoLogin", false);
                    MCApplication.getInstance().exit();
                    openActivity(LoginActivity.class);
                }
                // Removed whatever the status, so a failed logout does not leave the progress
                // dialog showing.
                removeProgressDialog(MCWebMCMSG.MCMSG_LOGOUT);
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_more);

    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.more_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);

        tv_checkresult = (TextView) findViewById(R.id.tv_checkresult);
        findViewById(R.id.ll_call).setOnClickListener(this);
        findViewById(R.id.ll_modifypswd).setOnClickListener(this);
        findViewById(R.id.ll_aboutus).setOnClickListener(this);
        findViewById(R.id.ll_checkversion).setOnClickListener(this);
        findViewById(R.id.bt_logout).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {

    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        appVersion = (AppVersion) util.getObjectValue("ServerVersion");
        localVersion = util.getIntValue("LocalVersion");
        // With a server version of 12 and a local one of 12 the first message shows; a server
        // version of 13 against a local 12 shows the second.
        if (appVersion.getCurrentVersion() <= localVersion) {
            tv_checkresult.setText(R.string.more_checkresult1);
        } else {
            tv_checkresult.setText(R.string.more_checkresult2);
        }

    }


    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.ll_call://拨打电话

                // ACTION_DIAL only opens the dialer with the number filled in; the user still
                // places the call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + "4000000000"));
                startActivity(callIntent);
                break;
            case R.id.ll_modifypswd://修改密码
                openActivity(PasswordModify.class);
                break;
            case R.id.ll_aboutus://关于我们
                openActivity(AboutUsActivity.class);
                break;
            case R.id.ll_checkversion://检测更新
                checkVersion();
                break;
            case R.id.bt_logout://注销
                // Nothing is sent until the confirm button is pressed. Its handler shows the
                // progress dialog that Response later removes, and the cancel button only closes
                // the prompt.
                MYMessageTools.ShowmessageDialog(MoreActivity.this, R.string.logout_title, R.string.logout_content,
                        R.string.logout_sure, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(MCWebMCMSG.MCMSG_LOGOUT, R.string.logouting, false);
                                sendRequest(MCWebMCMSG.MCMSG_LOGOUT, 0, 0L);
                            }
                        }, R.string.logout_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, null, true);
                break;
            case R.id.iv_titlebarleftimg:
                this.onBackPressed();
                break;
        }
    }

    /**
     * Repeats the comparison from showContent on the cached values. When already current it also
     * shows a toast; otherwise it opens APPUpdateDialog for the stored server version.
     */
    private void checkVersion() {

        if (appVersion.getCurrentVersion() <= localVersion) {
            showShortToast(R.string.more_checkresult1);
            tv_checkresult.setText(R.string.more_checkresult1);
        } else {
            tv_checkresult.setText(R.string.more_checkresult2);
            dialog = new APPUpdateDialog(this, appVersion, new APPUpdateDialog.NoupdateListener() {
                @Override
                public void noupdate() {
                    // The check means the callback does nothing when the dialog is missing or
                    // already hidden.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            dialog.setButtonBackground(R.drawable.bg_defaultbutton_selector);
        }
    }
}
