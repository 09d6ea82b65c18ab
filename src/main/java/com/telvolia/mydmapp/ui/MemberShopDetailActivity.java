/*
 * Shows one downstream client, chosen by the ID extra, and lets the user create a delivery with
 * it. onStart sends the info request each time the screen starts, and Response stores the parsed
 * CMClient and fills the views through show. The send and return buttons set mCode before sending
 * the delivery request. Request reads mCode to decide which of this client and the stored
 * userClient is the supplier and which is the client. A positive delivery ID in the reply opens
 * ScanActivity with that ID and the mode.
 */
package com.telvolia.mydmapp.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.utils.DateUtil;
import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.adapter.MemberOrderDetailAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.CMClient;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MemberShopDetailActivity extends MYHttpActivity {

	private TextView tv_name;
	private TextView tv_tel;
	private TextView tv_credit;
	private TextView tv_buy;
	private MCChlidListView  mclv_memberorderdetail;
	private CMClient client;
	private CMClient userClient;
	private int mCode;
	/**
	 * Client ID from the launching intent; 0 means it was missing.
	 */
	private int ID;
	
	
	
	@Override
	public RemoteProcessCall Request(int requestCode) {

		RemoteProcessCall remote = new RemoteProcessCall(); 
		remote.Namespace = "http://webservice.example/DataInterface/";
		remote.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
		switch (requestCode) {
		//获取信息
			case MCWebMCMSG.MCMSG_GETCLIENTINFOJSON:
				remote.Method = "Client_GetClientInfoJson";
				Map<String,Object>  params = new HashMap<>();
				params.put("AuthKey", MCApplication.getInstance().AuthKey);
				params.put("ClientID", ID);
				remote.Params = params;
				break;
		//建立物流单
			case MCWebMCMSG.MCMSG_LOADINGNOORDER:
				remote.Method = "Delivery_LoadingNoOrder";
				params = new HashMap<>();
				params.put("AuthKey", MCApplication.getInstance().AuthKey);
				params.put("PreArrivalDate", DateUtil.getShortDateTimeBefore(-7));
				// Click must set mCode before this request; for any other value only AuthKey and
				// PreArrivalDate are sent.
				switch (mCode) {
				//代发
				case MCode.MCODE_MemberShopsendbynoorder:
					// With Classify 1 the user's own client supplies and this client receives.
					// Each side uses the first entry of its warehouse list, so both lists need at
					// least one entry, and client must already be loaded.
					params.put("Classify", 1);
					params.put("Supplier", userClient.getID());
					params.put("SupplierWarehouse", userClient.getWareHouses().get(0).getID());
					params.put("Client", client.getID());
					params.put("ClientWarehouse", client.getWareHouses().get(0).getID());
					break;
				//退货
				case MCode.MCODE_MemberShopreturnbynoorder:
					// Classify 2 swaps the roles: this client supplies and the user's client
					// receives.
					params.put("Classify", 2);
					params.put("Supplier", client.getID());
					params.put("SupplierWarehouse", client.getWareHouses().get(0).getID());
					params.put("Client", userClient.getID());
					params.put("ClientWarehouse", userClient.getWareHouses().get(0).getID());
					break;
				}
				remote.Params = params;
				break;
			default:
				remote =null;
				break;
		}
		return remote;
	}

	@Override
	public WSIResultPack Response(int requestCode, Object result) {
		SoapObject resultD = (SoapObject) result;
		String jsonData = resultD.getProperty(0).toString();
		Type type = null;
		
		switch (requestCode) {
		//会员详情信息
		case MCWebMCMSG.MCMSG_GETCLIENTINFOJSON:
			type = new TypeToken<CMClient>() {
            }.getType();
            // A null parse leaves the views as they were, but the dialog is still removed below.
            client = gson.fromJson(jsonData, type);
            if (client != null) {
            	show();
			}
            removeProgressDialog(MCWebMCMSG.MCMSG_GETCLIENTINFOJSON);
            break;
        //物流单建立成功，跳转到扫描页面
		case MCWebMCMSG.MCMSG_LOADINGNOORDER:
			// The dialog is removed before parsing, so it closes even when the reply is not a
			// whole number and parseInt throws.
			removeProgressDialog(MCWebMCMSG.MCMSG_LOADINGNOORDER);
			int deliveryID = Integer.parseInt(jsonData);
			// An ID of zero or less means no delivery was made; nothing further happens and no
			// message is shown.
			if (deliveryID > 0) {
				Intent intent = new Intent(this, ScanActivity.class);
				intent.putExtra("mCode", mCode);
				intent.putExtra("deliveryID", deliveryID);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
		
		return null;
	}
	
	
	private void show(){
		tv_name.setText(client.getFullName());
		tv_tel.setText(client.getTeleNum());
		// Here tv_credit shows the client's address, not points as in the list screens.
		tv_credit.setText(client.getAddress());
		// Cuts the last-purchase text to 10 characters, so a yyyy-MM-dd HH:mm:ss value shows only
		// yyyy-MM-dd.
		if (client.getLastProductDate().length()>10) {
			tv_buy.setText(client.getLastProductDate().substring(0, 10));
		}else {
			tv_buy.setText(client.getLastProductDate());
		}
		
		
		/**
		 * 会员订单详情适配器
		 */
		MemberOrderDetailAdapter idAdapter = new MemberOrderDetailAdapter(this,client.getWareHouses(),R.layout.list_warehouse_item);
		mclv_memberorderdetail.setAdapter(idAdapter);
	}

	@Override
	public void setContent(Bundle bundle) {
		setContentView(R.layout.activity_membershopdetail);
	}

	@Override
	public void findViews(Bundle bundle) {
		((TextView)findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.membersd_title);
		findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
		findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_credit = (TextView) findViewById(R.id.tv_credit);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		mclv_memberorderdetail = (MCChlidListView) findViewById(R.id.mclv_memberorderdetail);
		findViewById(R.id.bt_sendbynoorder).setOnClickListener(this);
	    findViewById(R.id.bt_returnbynoorder).setOnClickListener(this);
	    findViewById(R.id.ll_call).setOnClickListener(this);
	}
	
	

	@Override
	public void getData(Bundle bundle) {
		ID = getIntent().getIntExtra("ID", 0);
		// Without a usable ID there is nothing to load, so the screen shows an error toast and
		// closes.
		if (ID == 0) {
			showShortToast(R.string.data_error);
			finish();
		}
		// The user's own client record, read from storage under the key CMClient; Request uses it
		// as the other party of a delivery.
		userClient = (CMClient) util.getObjectValue("CMClient");
	}

	@Override
	public void showContent(Bundle bundle) {	
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so the details reload when the user returns, for example from
		// ScanActivity.
		showProgressDialog(MCWebMCMSG.MCMSG_GETCLIENTINFOJSON, R.string.loading_data, false);
		sendRequest(MCWebMCMSG.MCMSG_GETCLIENTINFOJSON, 0, 0);
	}
	
	
	@Override
	public void Click(View v) {
		switch (v.getId()) {
		//电话
		case R.id.ll_call:
			// ACTION_DIAL only opens the dialer with the number filled in, and an empty number is
			// skipped.
			if (!tv_tel.getText().toString().trim().equals("")) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tv_tel.getText().toString().trim()));  
				startActivity(callIntent);
			}
			break;
		case R.id.bt_sendbynoorder:
			// Set before sending because Request reads mCode to pick the delivery direction.
			mCode = MCode.MCODE_MemberShopsendbynoorder;
			showProgressDialog(MCWebMCMSG.MCMSG_LOADINGNOORDER, R.string.loading_data, false);
			sendRequest(MCWebMCMSG.MCMSG_LOADINGNOORDER, 0, 0);
			break;
		case R.id.bt_returnbynoorder:
			mCode = MCode.MCODE_MemberShopreturnbynoorder;
			showProgressDialog(MCWebMCMSG.MCMSG_LOADINGNOORDER, R.string.loading_data, false);
			sendRequest(MCWebMCMSG.MCMSG_LOADINGNOORDER, 0, 0);
			break;
		//返回
		case R.id.iv_titlebarleftimg:
			finish();
			break;
		default:
			break;
		}
	}

}
