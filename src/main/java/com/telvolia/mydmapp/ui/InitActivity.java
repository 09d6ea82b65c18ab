/*
 * Startup screen that checks for an app update, tries automatic login with saved credentials, then
 * loads the user and client records before opening the main screen. Each step is a SOAP request,
 * and its reply in Response triggers the next: version info, encryption key, login, current user,
 * an optional location check, then client info. Refused logins, users without permission, failed
 * location checks and request errors send the user to LoginActivity and finish this screen. A
 * bound location service writes each new location into a field, and a handler polls that field
 * when the user needs location authentication.
 */
package com.telvolia.mydmapp.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.dialog.APPUpdateDialog;
import com.telvolia.mcslibrary.entity.AppVersion;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.service.LocationService;
import com.telvolia.mcslibrary.utils.Tools;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.CMClient;
import com.telvolia.mydmapp.entity.UserInfo;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class InitActivity extends MYHttpActivity {
    /**
     * Set when the service connects and cleared when it disconnects.
     */
    private LocationService locationService;
    /**
     * username and password come from preferences in login and are sent by the login request;
     * AuthKey holds the key taken from the login reply.
     */
    private String password, username, AuthKey = "";
    private UserInfo userInfo;
    /**
     * Remaining polls for the handler. Each retry decrements it, so starting from 5 the checks run
     * at about 0 to 4 seconds, and the next message, with the count at 0, fails.
     */
    private int maxTimes = 5;
    /**
     * Latest location from the service listener; it stays null until the first fix arrives.
     */
    private AMapLocation aMapLocation;
    // Polls once per second until a location is available, giving up after maxTimes tries
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (maxTimes > 0) {
                // Needs both a location and the user. The check is a substring test: the address,
                // with a fixed prefix, must contain the user's official city name.
                if (aMapLocation != null && userInfo != null) {
                    String MyPlace = "中国" + aMapLocation.getAddress();
                    if (MyPlace.contains(userInfo.getOfficialCityName())) {
                        // Saves the user only after the location check passes, then continues to
                        // client info, as the path without location checking does.
                        util.setObjectValue("UserInfo", userInfo);
                        sendRequest(MCWebMCMSG.MCMSG_GETCLIENTINFOJSON, 0, 0);
                    } else {
                        showShortToast("当前位置不允许登录！");
                        openActivity(LoginActivity.class);
                        finish();
                    }
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                    maxTimes--;
                }
            } else {
                showShortToast("定位失败！请寻找开阔地带重试");
                openActivity(LoginActivity.class);
                finish();
            }
        }
    };
    /**
     * Posted with a one-second delay when automatic login is not possible, so the startup screen
     * stays briefly before the login screen opens.
     */
    Runnable r = new Runnable() {
        public void run() {
            openActivity(LoginActivity.class);
            finish();
        }
    };

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_init);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {

    }

    @Override
    public void getData(Bundle savedInstanceState) {

    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        // The version check runs first and the login chain starts from its reply; the location
        // service is bound at the same time, so a fix may already exist when the handler first
        // polls.
        sendRequest(MCWebMCMSG.MCMSG_GETLASTVERSIONINFOJSON, 0, 0);
        bindLocationSerivces();
    }

    @Override
    public void Click(View v) {

    }

    @Override
    public RemoteProcessCall Request(int RequestCode) {
        RemoteProcessCall mRemoteProcessCall = new RemoteProcessCall();
        mRemoteProcessCall.Namespace = "http://dataservice.example/DataInterface/";
        mRemoteProcessCall.Remote = "http://203.0.113.10/RMIF/UserLogin.asmx";
        switch (RequestCode) {
            case MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY:
                // Clears the stored AES key and IV before the key request, so Response can tell
                // whether a new pair has been filled in; this case sets no method or parameters.
                MCApplication.getInstance().CryptAESKey = "";
                MCApplication.getInstance().CryptAESIV = "";
                break;
            case MCWebMCMSG.MCMSG_LOGIN:
                mRemoteProcessCall.Method = "Login1";
                Map<String, Object> params = new HashMap<String, Object>();
                // The login request sends the device ID together with the saved credentials and an
                // empty ExtParams.
                params.put("DeviceCode", Tools.getDeviceId(this));
                params.put("UserName", username);
                params.put("Password", password);
                params.put("ExtParams", "");
                mRemoteProcessCall.Params = params;
                break;
            case MCWebMCMSG.MCMSG_GETCURRENTUSERJSON:
                mRemoteProcessCall.Remote = "http://203.0.113.10/RMIF/UserLogin.asmx";
                mRemoteProcessCall.Method = "Login_GetCurrentUserJson";
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("AuthKey", MCApplication.getInstance().AuthKey);
                mRemoteProcessCall.Params = params1;
                break;
            case MCWebMCMSG.MCMSG_GETCLIENTINFOJSON:
                mRemoteProcessCall.Remote = "http://203.0.113.10/RMIF/EBMIFService.asmx";
                mRemoteProcessCall.Method = "Client_GetClientInfoJson";
                Map<String, Object> params2 = new HashMap<String, Object>();
                params2.put("AuthKey", MCApplication.getInstance().AuthKey);
                // Reads userInfo, so this request is sent only after the current-user reply has
                // been parsed.
                params2.put("ClientID", userInfo.getClientID());
                mRemoteProcessCall.Params = params2;
                break;
            case MCWebMCMSG.MCMSG_GETLASTVERSIONINFOJSON:
                mRemoteProcessCall.Remote = "http://203.0.113.10/RMIF/AppUpdateService.asmx";
                mRemoteProcessCall.Method = "GetLastVersionInfoJson";
                Map<String, Object> params3 = new HashMap<String, Object>();
                // Fixed app code that selects which application's version record the service
                // returns.
                params3.put("AppCode", "MYDMAPP");
                mRemoteProcessCall.Params = params3;
                break;
            default:
                mRemoteProcessCall = null;
                break;
        }
        return mRemoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int RequestCode, Object response) {
        SoapObject so = (SoapObject) response;
        String Return = so.getPropertyAsString(0);
        switch (RequestCode) {
            case MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY:
                // Login goes ahead only when both the key and the IV are non-empty after the key
                // request.
                if (!MCApplication.getInstance().CryptAESKey.equals("") && !MCApplication.getInstance().CryptAESIV.equals("")) {
                    sendRequest(MCWebMCMSG.MCMSG_LOGIN, 0, 0);
                }
                break;
            case MCWebMCMSG.MCMSG_LOGIN:
                // "0" means success: the credentials and the auto-login flag are saved for the
                // next start, and the AuthKey property becomes the global key used by later
                // requests.
                if (Return.equals("0")) {
                    util.setStringValue("UserName", username);
                    util.setStringValue("PassWord", password);
                    util.setBooleanValue("IsAutoLogin", true);
                    try {
                        // If reading the property throws, the trace is printed and AuthKey keeps
                        // its earlier value, which is then stored.
                        AuthKey = so.getPropertyAsString("AuthKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    util.setStringValue("AuthKey", AuthKey);
                    MCApplication.getInstance().AuthKey = AuthKey;
                    sendRequest(MCWebMCMSG.MCMSG_GETCURRENTUSERJSON, 0, 0);
                } else {
                    // -2 and -1002 each have their own message, -3, -5, -10 and -1004 share the
                    // permission message, and any other code shows the unknown-error message with
                    // the request code appended; every failure then returns to login.
                    if (Return.equals("-2")) {
                        showShortToast(getString(R.string.internet_pswderror));
                    } else if (Return.equals("-1002")) {
                        showShortToast(getString(R.string.internet_keyerror));
                    } else if (Return.equals("-3") || Return.equals("-5") || Return.equals("-10")) {
                        showShortToast(getString(R.string.internet_userpermissionerror));
                    } else if (Return.equals("-1004")) {
                        showShortToast(getString(R.string.internet_userpermissionerror));
                    } else {
                        showShortToast(getString(R.string.internet_unknownerror) + RequestCode);
                    }
                    openActivity(LoginActivity.class);
                    finish();
                }
                break;
            case MCWebMCMSG.MCMSG_GETCURRENTUSERJSON:
                Type usertypeToken = new TypeToken<UserInfo>() {
                }.getType();
                userInfo = gson.fromJson(Return, usertypeToken);
                // Only client type 2 may continue; a null parse or any other type goes back to
                // login. Users with location authentication 1 go through the handler's city check,
                // and others go straight to client info.
                if (userInfo == null || userInfo.getClientType() != 2) {
                    showShortToast(R.string.login_nopermission);
                    openActivity(LoginActivity.class);
                    finish();
                } else {
                    if (userInfo.getLocationAuthentication() == 1) {
                        handler.sendEmptyMessage(0);
                    } else {
                        util.setObjectValue("UserInfo", userInfo);
                        sendRequest(MCWebMCMSG.MCMSG_GETCLIENTINFOJSON, 0, 0);
                    }
                }
                break;
            case MCWebMCMSG.MCMSG_GETCLIENTINFOJSON:
                Type clienttypeToken = new TypeToken<CMClient>() {
                }.getType();
                CMClient client = gson.fromJson(Return, clienttypeToken);
                // Caches the client under "CMClient", the key the home fragment reads, then opens
                // the main screen.
                util.setObjectValue("CMClient", client);
                openActivity(MainTableActivity.class);
                finish();
                break;
            case MCWebMCMSG.MCMSG_GETLASTVERSIONINFOJSON:
                Type typeToken = new TypeToken<AppVersion>() {
                }.getType();
                final AppVersion appVersion = gson.fromJson(Return, typeToken);
                // Stores the server version and the installed versionCode. A server version of 12
                // against a local 11 shows the update dialog, and login then continues only from
                // the dialog's no-update callback; equal or older versions log in directly.
                util.setObjectValue("ServerVersion", appVersion);
                PackageInfo packageInfo = null;
                try {
                    packageInfo = getApplicationContext()
                            .getPackageManager()
                            .getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int localVersion = packageInfo.versionCode;
                util.setIntValue("LocalVersion", localVersion);
                if (appVersion.getCurrentVersion() > localVersion) {
                    APPUpdateDialog dialog = new APPUpdateDialog(this, appVersion, new APPUpdateDialog.NoupdateListener() {
                        @Override
                        public void noupdate() {
                            login();
                        }
                    });
                    dialog.show();
                    dialog.setButtonBackground(R.drawable.bg_defaultbutton_selector);
                } else {
                    login();
                }
                break;
        }
        return null;
    }

    /**
     * Reads the saved credentials. Without the auto-login flag, or with a blank name or password,
     * it opens the login screen after one second; otherwise it starts the key request that leads
     * to login.
     */
    protected void login() {
        username = util.getStringValue("UserName");
        password = util.getStringValue("PassWord");
        boolean isAutoLogin = util.getBooleanValue("IsAutoLogin", false);
        if (!isAutoLogin || username == null || password == null || username.trim().equals("") || password.trim().equals("")) {
            new Handler().postDelayed(r, 1000);
        } else {
            sendRequest(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY, 0, 0);
        }
    }

    @Override
    public void Error(int RequestCode, Object exception) {
        super.Error(RequestCode, exception);
        openActivity(LoginActivity.class);
        finish();
    }

    private void bindLocationSerivces() {
        // BIND_AUTO_CREATE creates the service if needed; the binding lasts until onDestroy.
        Intent intent = new Intent(this, LocationService.class);
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casts the binder to the service's local binder; the listener only stores each
            // location for the handler to read.
            locationService = ((LocationService.LocalBinder) service).getService();
            if (locationService != null) {
                locationService.getLocation(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        InitActivity.this.aMapLocation = aMapLocation;
                    }
                });
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(conn);
    }
}
