/*
 * A login screen that checks the typed credentials, waits for a device location fix, and then runs
 * a chain of SOAP calls in which each reply handler sends the next request: key exchange, login,
 * current-user lookup, client-info lookup, and finally the main screen. One progress dialog,
 * opened and removed under the key-exchange code, covers the whole chain, so every failure branch
 * removes it under that code. A bound location service writes the latest fix into a field that
 * both the pre-login check and the city check read. Saved credentials prefill the fields, and a
 * successful login saves them again along with the auth key, the user info and the client info.
 */
package com.telvolia.mydmapp.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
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

/**
 * @ClassName: LoginActivity
 * @Description:登录响应类
 */
public class LoginActivity extends MYHttpActivity implements TextWatcher {
    private EditText et_username;
    private EditText et_password;

    private ImageView iv_clearuser;
    private ImageView iv_clearpswd;
    private Button bt_login;

    private UserInfo userInfo;
    /**
     * Starts empty and keeps its previous value if the login reply has no AuthKey property; that
     * value is then still saved and used.
     */
    private String AuthKey="";
    /**
     * Captured when the login request is built, so the reply handler saves exactly what was sent
     * even if the fields change while the call is in flight.
     */
    private String username;
    private String password;
    /**
     * Stays null until the location service reports a first fix, and doLogin refuses to start
     * while it is null. Each later fix replaces it.
     */
    private AMapLocation aMapLocation;
    private LocationService locationService;
    /**
     * On connect, asks the service for location updates whose listener writes each fix into this
     * activity's field; on disconnect, drops the service reference.
     */
    ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            locationService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            locationService = ((LocationService.LocalBinder)service).getService();
            if(locationService != null) {
                locationService.getLocation(new AMapLocationListener() {
                    @Override
                    public void onLocationChanged(AMapLocation aMapLocation) {
                        LoginActivity.this.aMapLocation = aMapLocation;
                    }
                });
            }
        }
    };

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(getString(R.string.login));

        et_username = (EditText) findViewById(R.id.et_username);
        et_username.addTextChangedListener(this);
        et_password = (EditText) findViewById(R.id.et_password);
        et_password.addTextChangedListener(this);

        iv_clearuser = (ImageView) findViewById(R.id.iv_clearuser);
        iv_clearuser.setOnClickListener(this);
        iv_clearpswd = (ImageView) findViewById(R.id.iv_clearpswd);
        iv_clearpswd.setOnClickListener(this);

        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
        findViewById(R.id.tv_forgetpswd).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {

    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        iv_clearuser.setVisibility(View.INVISIBLE);
        iv_clearpswd.setVisibility(View.INVISIBLE);
        // Both fields already have this activity as their TextWatcher, so setting the saved text
        // triggers afterTextChanged, which shows the clear icons again for non-empty values;
        // hiding them first covers the empty case.
        et_username.setText(util.getStringValue("UserName"));
        et_password.setText(util.getStringValue("PassWord"));
        // Bound here and unbound in onDestroy, so each bind is paired with one unbind.
        bindLocationSerivces();
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.iv_clearuser:
                et_username.setText("");
                break;
            case R.id.iv_clearpswd:
                et_password.setText("");
                break;
            case R.id.bt_login:
                doLogin();
                break;
            case R.id.tv_forgetpswd:
                showShortToast("developing...");
                break;
        }

    }

    private void doLogin() {
        // Whitespace-only input counts as empty, matching the trimming done when the login request
        // is built.
        if (et_username.getText().toString().trim().equals("")) {
            showShortToast(R.string.login_pleasefillinusername);
        } else if (et_password.getText().toString().trim().equals("")) {
            showShortToast(R.string.login_pleasefillinpassword);
        } else if (aMapLocation == null) {
            showShortToast("请稍等，定位中...");
        } else {
            // The dialog is non-cancelable and stays up across all four requests; every exit from
            // the chain removes it under this same code.
            showProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY, R.string.loading_data,false);
            sendRequest(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY, 0, 0L);
        }
    }

    private void bindLocationSerivces() {
        Intent intent = new Intent(this, LocationService.class);
        this.bindService(intent, conn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unbindService(conn);
    }

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://service.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.10/RMIF/UserLogin.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY:
                // Clears the stored AES key and IV so the reply check passes only on values set
                // during this attempt, not on leftovers from an earlier one.
                MCApplication.getInstance().CryptAESKey = "";
                MCApplication.getInstance().CryptAESIV = "";

                break;
            case MCWebMCMSG.MCMSG_LOGIN:
                remoteProcessCall.Method = "Login1";
                username = et_username.getText().toString().trim();
                password = et_password.getText().toString().trim();
                Map<String, Object> params = new HashMap<String, Object>();
                // The device ID is sent together with the trimmed user name and password.
                params.put("DeviceCode", Tools.getDeviceId(this));
                params.put("UserName", username);
                params.put("Password", password);
                params.put("ExtParams", "");
                remoteProcessCall.Params = params;
                break;

            case MCWebMCMSG.MCMSG_GETCURRENTUSERJSON:
                remoteProcessCall.Method = "Login_GetCurrentUserJson";
                Map<String, Object> params2 = new HashMap<String, Object>();
                params2.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = params2;
                break;

            case MCWebMCMSG.MCMSG_GETCLIENTINFOJSON:
                // Client info comes from a different service, so the endpoint is replaced for this
                // call only; each call starts from a new object with the default endpoint.
                remoteProcessCall.Remote = "http://203.0.113.10/RMIF/EBMIFService.asmx";
                remoteProcessCall.Method = "Client_GetClientInfoJson";
                Map<String, Object> params3 = new HashMap<String, Object>();
                params3.put("AuthKey", MCApplication.getInstance().AuthKey);
                // Needs userInfo, which only the current-user reply sets, so this request must
                // come after that one.
                params3.put("ClientID", userInfo.getClientID());
                remoteProcessCall.Params = params3;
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
        // The first property is the status code for the login reply and the JSON body for the two
        // lookup replies.
        String Return = soapObject.getPropertyAsString(0);

        switch (requestCode) {


            case MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY:
                // An empty key or IV ends the chain quietly: the dialog closes and no message is
                // shown.
                if (MCApplication.getInstance().CryptAESKey.equals("") || MCApplication.getInstance().CryptAESIV.equals("")) {
                    removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                } else {
                    sendRequest(MCWebMCMSG.MCMSG_LOGIN, 0, 0L);
                }
                break;

            case MCWebMCMSG.MCMSG_LOGIN:
                // "0" is the only success code; the credentials and the auto-login flag are saved
                // so the next start can refill the form.
                if (Return.equals("0")) {
                    util.setStringValue("UserName", username);
                    util.setStringValue("PassWord", password);
                    util.setBooleanValue("IsAutoLogin", true);
                    try {
                        // A missing AuthKey property throws; the stack trace is printed and the
                        // field's previous value is saved and used instead.
                        AuthKey = soapObject.getPropertyAsString("AuthKey");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    util.setStringValue("AuthKey", AuthKey);
                    // Stored both in preferences and in the application object, which the later
                    // requests read for their AuthKey parameter.
                    MCApplication.getInstance().AuthKey = AuthKey;
                    sendRequest(MCWebMCMSG.MCMSG_GETCURRENTUSERJSON, 0, 0L);
                } else if (Return.equals("-2")) {
                    showShortToast(getString(R.string.internet_pswderror));
                    removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                } else if (Return.equals("-1002")) {
                    showShortToast(getString(R.string.internet_keyerror));
                    removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                } else if (Return.equals("-3") || Return.equals("-5") || Return.equals("-10")) {
                    showShortToast(getString(R.string.internet_userpermissionerror));
                    removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                } else if (Return.equals("-1004")) {
                    showShortToast(getString(R.string.internet_userpermissionerror));
                    removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                }
                else {
                    // Any other code shows the generic error text followed by the request code,
                    // not by the returned status.
                    showShortToast(getString(R.string.internet_unknownerror) + requestCode);
                    removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                }
                break;

            case MCWebMCMSG.MCMSG_GETCURRENTUSERJSON:
                Type usertypeToken = new TypeToken<UserInfo>() {
                }.getType();
                userInfo = gson.fromJson(Return, usertypeToken);
                // Only client type 2 may log in; a null parse result, such as from an empty body,
                // also ends in the no-permission branch.
                if (userInfo != null && userInfo.getClientType() == 2) {
                    if (userInfo.getLocationAuthentication() == 1) {
                        // When location authentication is 1, the fixed prefix plus the device
                        // address must contain the user's official city name, so an address naming
                        // that city passes; for any other value the location is not checked.
                        if(userInfo != null && aMapLocation != null && ("中国"+aMapLocation.getAddress()).contains(userInfo.getOfficialCityName())) {
                            // The user info is saved before the client request so that later
                            // screens can read it from preferences.
                            util.setObjectValue("UserInfo", userInfo);
                            sendRequest(MCWebMCMSG.MCMSG_GETCLIENTINFOJSON, 0, 0L);
                        } else {
                            removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                            showShortToast("当前位置不允许登录！");
                        }
                    } else {
                        util.setObjectValue("UserInfo", userInfo);
                        sendRequest(MCWebMCMSG.MCMSG_GETCLIENTINFOJSON, 0, 0L);
                    }
                } else {
                    removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                    showShortToast(R.string.login_nopermission);
                }
                break;

            case MCWebMCMSG.MCMSG_GETCLIENTINFOJSON:
                Type clienttypeToken = new TypeToken<CMClient>() {
                }.getType();
                CMClient cmClient = gson.fromJson(Return, clienttypeToken);
                util.setObjectValue("CMClient", cmClient);    //客户信息写到本地
                removeProgressDialog(MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY);
                // Finishing removes the login screen, so pressing back on the main screen does not
                // return here.
                openActivity(MainTableActivity.class);
                finish();
                break;

        }

        return null;
    }

    @Override
    public void afterTextChanged(Editable s) {
        // One watcher serves both fields, so each change rechecks both clear icons instead of
        // working out which field changed.
        if (et_username.getText().toString().equals("")) {
            iv_clearuser.setVisibility(View.INVISIBLE);
        } else {
            iv_clearuser.setVisibility(View.VISIBLE);
        }
        if (et_password.getText().toString().equals("")) {
            iv_clearpswd.setVisibility(View.INVISIBLE);
        } else {
            iv_clearpswd.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

}
