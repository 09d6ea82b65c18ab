/*
 * Screens SOAP replies for fragments the way MYHttpActivity does, without the AES key handling. A
 * missing reply or an unreadable first property closes the progress dialog. Codes -1002 and -100
 * clear the shared AES key and IV and always send the user to LoginActivity, -101 shows a notice,
 * and anything else goes to HttpBaseFragment.ParseResponse.
 */
package com.telvolia.mydmapp.ui;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.activity.HttpBaseFragment;
import com.telvolia.mydmapp.R;

import org.ksoap2.serialization.SoapObject;

public abstract class MYHttpFragment extends HttpBaseFragment {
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
				Return=soap.getPropertyAsString(0);
			}
			catch(Exception ex){
				removeProgressDialog(requestCode);
				return;
			}
			if(Return.equals("anyType{}") || Return.equals("[]"))
			{
				removeProgressDialog(requestCode);
			}
			if (Return.equals("-1002")||Return.equals("-100"))//出错的错误代码 Authkey重新获取
			{
				MCApplication.getInstance().CryptAESKey=null;
				MCApplication.getInstance().CryptAESIV=null;
				removeProgressDialog(requestCode);
				showShortToast(getString(R.string.internet_relogin));
				openActivity(LoginActivity.class);
				MCApplication.getInstance().exit();
				return;
			}
			if(Return.equals("-101")){
				removeProgressDialog(requestCode);
				showShortToast(R.string.checking);
			}
			else
			{
				super.ParseResponse(requestCode, response);
			}
		}
	}
    @Override
    public void Error(int requestCode, Object exception) {
        // Unlike MYHttpActivity.Error, the dialog is removed without passing the request code.
        removeProgressDialog();
        showShortToast(exception.toString());
    }
}
