/*
 * Base for the app's activities that call the SOAP web services. onCreate prepares an RSA key
 * pair. getRequestContent can build a request that sends the public key to get an AES key.
 * ParseResponse screens every reply before passing it to HttpBaseActivity. Error codes -1002 and
 * -100 clear the shared AES key and IV and send the user to LoginActivity. A successful key
 * request has its AES key and IV decrypted with the RSA private key.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;

import com.google.gson.Gson;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.activity.HttpBaseActivity;
import com.telvolia.mcslibrary.encrypt.RSAProvider;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mcslibrary.utils.Tools;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;

import java.security.PrivateKey;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public abstract class MYHttpActivity extends HttpBaseActivity {
	protected Gson gson =new Gson();
	protected SharePreferenceUtil util;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Keys are generated only when no private key is held yet, and a failure is just printed
		// while onCreate goes on. Both this and the preferences helper are set up before
		// super.onCreate, so they exist by the time the base class's onCreate runs.
		try {
			if(RSAProvider.RSAKeys.RSAPrivateKey==null)
			{
				RSAProvider.initKey();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		util=new SharePreferenceUtil(this, "MCSPreferences");
		super.onCreate(savedInstanceState);
	}
	@Override
	public RemoteProcessCall getRequestContent(int requestCode) {
		RemoteProcessCall request = new RemoteProcessCall();
		request.Namespace="http://mmp.telvolia.com/DataInterface/";
		switch (requestCode)
		{
			case MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY:
				// 申请加密key
				request.Remote="http://203.0.113.35/RMIF/UserLogin.asmx";
				request.Method="ApplyAESEncryptKey";
				// Sends the device code with the public half of the RSA pair, so the server can
				// encrypt the AES key and IV that ParseResponse later decrypts with the private
				// half.
				Map<String, Object> Params1 = new HashMap<>();
				Params1.put("DeviceCode",Tools.getDeviceId(this));
				Params1.put("Modulus",RSAProvider.RSAKeys.Modulus);
				Params1.put("Exponent",RSAProvider.RSAKeys.Exponent);
				request.Params=Params1;
				
				
				break;
			default:
				// Other request codes are built by the base class, and the request created above
				// is discarded.
				request= super.getRequestContent(requestCode);
				break;
		} 
		return request;
	}
	
	@Override
	public void ParseResponse(int requestCode, Object response) {
		if (response == null)
		{
			removeProgressDialog(requestCode);
			showShortToast(getString(R.string.internet_missingconnect));
		}
		else
		{
			SoapObject soap = (SoapObject)response;
			String Return = "";
			try
			{
				// A reply whose first property cannot be read only closes the progress dialog and
				// shows nothing.
				Return=soap.getPropertyAsString(0);
			}
			catch(Exception ex){
				removeProgressDialog(requestCode);
				return;
			}
			if(Return.equals("anyType{}") || Return.equals("[]"))
				removeProgressDialog(requestCode);
			if (Return.equals("-1002")||Return.equals("-100"))//出错的错误代码 Authkey重新获取
			{
				// Clears the shared AES key and IV. Outside LoginActivity the user is sent to
				// login and the app exits. On the login screen itself the method does not return,
				// so the checks below still run.
				MCApplication.getInstance().CryptAESKey=null;
				MCApplication.getInstance().CryptAESIV=null;
				removeProgressDialog(requestCode);
				showShortToast(getString(R.string.internet_relogin));
				if(getLocalClassName().indexOf("LoginActivity")<0)
				{
					openActivity(LoginActivity.class);
					MCApplication.getInstance().exit();
					return;
				}
			}
			if(Return.equals("-101")){
				removeProgressDialog(requestCode);
				showShortToast(R.string.checking);
			}
			else
			{
				switch (requestCode)
				{
					case MCWebMCMSG.MCMSG_APPLYAESENCRYPTKEY:
						// The key request succeeded only when the first property is "0". The
						// CryptAESKey and CryptAESIV properties are then RSA-decrypted into
						// MCApplication, and any decryption error shows the connection toast.
						if(Return.equals("0"))
						{
							try {
								PrivateKey prik = RSAProvider.getPrivateKey(RSAProvider.RSAKeys.RSAPrivateKey);
								MCApplication.getInstance().CryptAESKey= RSAProvider.decryptByPrivateKey(prik,soap.getPropertyAsString("CryptAESKey"));
								MCApplication.getInstance().CryptAESIV=RSAProvider.decryptByPrivateKey(prik,soap.getPropertyAsString("CryptAESIV"));
								log("CryptAESKey and CryptAESIV received");
							} catch (Exception e) {
								e.printStackTrace();
								showShortToast(getString(R.string.internet_missingconnect));
							}
						}
						else
						{
							showShortToast(getString(R.string.internet_unknownerror)+Return);	
						}
						break;

				}
				// Reached for every request code, the key request included, unless -101 came back
				// or the auth-error path returned early.
				super.ParseResponse(requestCode, response);
				
			}
			
		}
		
	}

	@Override
	public void Error(int requestCode, Object exception) {
		removeProgressDialog(requestCode);
		showShortToast(exception.toString());
	}
}
