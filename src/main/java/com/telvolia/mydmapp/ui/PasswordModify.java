/*
 * Lets a logged-in user change their password. confirm checks the three text fields locally and,
 * only if every check passes, shows a progress dialog and sends a ChangePassword call. Request
 * sends the auth key with the old and new passwords. Response reads the reply text, where "0"
 * means success, after which the application is exited and the login screen opened.
 */
package com.telvolia.mydmapp.ui;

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

public class PasswordModify extends MYHttpActivity {

	private TextView tv_oldpswd;
	private TextView tv_newpswd;
	private TextView tv_confirmnewpswd;

	@Override
	public void setContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_passwordmodify);
	}

	@Override
	public void findViews(Bundle savedInstanceState) {
		((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.pswdmodify_title);
		findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
		findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
		tv_oldpswd = (TextView) findViewById(R.id.tv_oldpswd);
		tv_newpswd = (TextView) findViewById(R.id.tv_newpswd);
		tv_confirmnewpswd = (TextView) findViewById(R.id.tv_confirmnewpswd);
		findViewById(R.id.bt_confirm).setOnClickListener(this);
	}

	@Override
	public void getData(Bundle savedInstanceState) {
	}

	@Override
	public void showContent(Bundle savedInstanceState) {
		
	}

	/**
	 * Checks run in order and stop at the first failure, each with its own toast: any field empty,
	 * new and confirm differing, new equal to old, then new length outside 6 to 32. Example: a
	 * 5-character new password fails, 6 and 32 characters pass, 33 fails.
	 */
	private void confirm() {
		if (tv_oldpswd.getText().toString().equals("")) {
			showShortToast(R.string.pswdmodify_oldpswdnull);
			return;
		}
		if (tv_newpswd.getText().toString().equals("")) {
			showShortToast(R.string.pswdmodify_newpswdnull);
			return;
		}
		if (tv_confirmnewpswd.getText().toString().equals("")) {
			showShortToast(R.string.pswdmodify_confrimnewpswdnull);
			return;
		}

		// The confirm field is used only for this local check and is never sent.
		if (!tv_newpswd.getText().toString().equals(tv_confirmnewpswd.getText().toString())) {
			showShortToast(R.string.pswdmodify_different);
			return;
		}
		
		if (tv_newpswd.getText().toString().equals(tv_oldpswd.getText().toString())) {
			showShortToast(R.string.pswdmodify_like);
			return;
		}

		if (tv_newpswd.getText().toString().length() < 6 || tv_newpswd.getText().toString().length() > 32) {
			showShortToast(R.string.pswdmodify_pswdlength);
			return;
		}

		showProgressDialog(MCWebMCMSG.MCMSG_CHANGEPASSWORD, R.string.loading_data, false);
		sendRequest(MCWebMCMSG.MCMSG_CHANGEPASSWORD, 0, 0);
	}

	@Override
	public void Click(View v) {
		switch (v.getId()) {
		case R.id.bt_confirm:
			confirm();
			break;
		case R.id.iv_titlebarleftimg:
			onBackPressed();
			break;

		default:
			break;
		}

	}
	
	@Override
	public RemoteProcessCall Request(int requestCode) {
		RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.Namespace = "http://service.example/DataInterface/";
		remoteProcessCall.Remote = "http://203.0.113.35/RMIF/UserLogin.asmx";
		Map<String, Object> params;
		switch (requestCode) {
		case MCWebMCMSG.MCMSG_CHANGEPASSWORD:
			remoteProcessCall.Method = "ChangePassword";
			params = new HashMap<String, Object>();
			params.put("AuthKey", MCApplication.getInstance().AuthKey);
			// The fields are read again when the call is built, so they carry whatever text they
			// hold at send time.
			params.put("OldPassword", tv_oldpswd.getText().toString());
			params.put("NewPassword", tv_newpswd.getText().toString());
			remoteProcessCall.Params = params;
			break;
		default:
			remoteProcessCall = null;
			break;
		}
		return remoteProcessCall;
	}

	@Override
	public WSIResultPack Response(int requestCode, Object response) {
		String strResponse = ((SoapObject) response).getProperty(0).toString();
		switch (requestCode) {
		case MCWebMCMSG.MCMSG_CHANGEPASSWORD:
			// Only the exact string "0" counts as success; any other reply text, including other
			// numbers, shows the failure toast.
			if (strResponse.equals("0")) {
				showShortToast(R.string.pswdmodify_success);
				// The application exit runs before LoginActivity opens, so the user lands on the
				// login screen.
				MCApplication.getInstance().exit();
				openActivity(LoginActivity.class);

			} else {
				showShortToast(R.string.pswdmodify_failed);
			}
			// Dismissed on both outcomes.
			removeProgressDialog(MCWebMCMSG.MCMSG_CHANGEPASSWORD);
			break;

		default:
			break;
		}
		return null;
		
	}
}
