/*
 * Shows a client's delivery orders in five swipeable list tabs, in one of two modes chosen by the
 * integer extra "mCode": an order mode and a return-order mode. Each tab stands for one delivery
 * state. Selecting a tab stores that state in the shared state field and calls onStart, which
 * shows a progress dialog and sends the mode's request. Request builds the remote call from the
 * state, the client ID and the two date labels. Response parses the JSON reply into Delivery rows
 * and binds them to the list view that matches the current state. The date labels start at one
 * month ago and today, and two picker pop-ups change them.
 */
package com.telvolia.mydmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.pagertabstrip.MCPagerStrip;
import com.telvolia.mcslibrary.pagertabstrip.pagertabstripadapter.PagerTabAdapter;
import com.telvolia.mcslibrary.widget.DatapicPopWindow;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.Delivery;
import com.telvolia.mydmapp.entity.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderHistoryActivity extends MYHttpActivity {

	private int mCode;
	private UserInfo userInfo;
	private ViewPager vp_orderhistory;
	/**
	 * Pages of the pager, indexed by tab position; index i pairs with titleContainer[i] and with
	 * the state chosen for tab i in onPageSelected.
	 */
	private View[] viewContainter = new View[5];
	private String[] titleContainer = new String[5];
	private MCPagerStrip mcpts_orderhistory;
	/**
	 * Delivery state sent as the State parameter and used by Response to pick the target list; it
	 * starts at the first tab's state (3 in order mode, 1 in return mode) and changes on every
	 * page selection.
	 */
	private int state;
	private ListView lv_willreceive, lv_received, lv_prepar, lv_loading, lv_delivery;
	private ArrayList<Delivery> list;
	private SimpleAdapter adapter;
	/**
	 * Parallel to to: the map key at position i fills the row view with id to[i], so "ID" lands in
	 * tv_deliveryid, where the item click listener reads it back.
	 */
	private String[] from;
	private int[] to;
	private TextView tv_begindata;
	private TextView tv_enddata;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	private Calendar begincalendar = Calendar.getInstance();
	private Calendar endcalendar = Calendar.getInstance();
	/**
	 * Scratch Date shared by showContent and both picker callbacks only to format a calendar time
	 * with sdf; it holds no lasting value.
	 */
	private Date date = new Date();
	private DatapicPopWindow begindatapicPopWindow;
	private DatapicPopWindow enddatapicPopWindow;
	private TextView tv_title;

	@Override
	public void setContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_orderhistory);
	}

	@Override
	public void findViews(Bundle savedInstanceState) {
		tv_title = (TextView) findViewById(R.id.tv_titlebarmiddletext);
		findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
		findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
		
		vp_orderhistory = (ViewPager) findViewById(R.id.vp_orderhistory);
		mcpts_orderhistory = (MCPagerStrip) findViewById(R.id.mcpts_orderhistory);
		tv_begindata = (TextView) findViewById(R.id.tv_begindata);
		tv_enddata = (TextView) findViewById(R.id.tv_enddata);
		
		findViewById(R.id.ll_begindata).setOnClickListener(this);
		findViewById(R.id.ll_enddata).setOnClickListener(this);
		findViewById(R.id.bt_check).setOnClickListener(this);
	}

	@Override
	public void getData(Bundle savedInstanceState) {
		// When the extra is absent mCode is 0, and any value matching neither MCode case leaves
		// the tab titles unset and makes onStart send no request.
		mCode = getIntent().getIntExtra("mCode", 0);
		userInfo = (UserInfo) util.getObjectValue("UserInfo");
	}

	@Override
	public void showContent(Bundle savedInstanceState) {
		
		lv_willreceive = new ListView(this);
		lv_received = new ListView(this);
		lv_prepar = new ListView(this);
		lv_loading = new ListView(this);
		lv_delivery = new ListView(this);
		
		newListView(lv_willreceive);
		newListView(lv_received);
		newListView(lv_prepar);
		newListView(lv_loading);
		newListView(lv_delivery);
		
		viewContainter[0] = lv_willreceive;
		viewContainter[1] = lv_received;
		viewContainter[2] = lv_prepar;
		viewContainter[3] = lv_loading;
		viewContainter[4] = lv_delivery;
		// Needs tv_title from findViews and mCode from getData. Sets the title, the first tab's
		// state and the five tab captions for the mode; the state set here must agree with case 0
		// of onPageSelected so the first load fills page 0.
		switch (mCode) {
		case MCode.MCODE_ShopFragmentORDER:
			tv_title.setText(R.string.orderhistory_title);
			state=3;
			titleContainer[0] = getString(R.string.orderhistory_willreceive);
			titleContainer[1] = getString(R.string.orderhistory_received);
			titleContainer[2] = getString(R.string.orderhistory_prepar);
			titleContainer[3] = getString(R.string.orderhistory_loading);
			titleContainer[4] = getString(R.string.orderhistory_delivery);
			break;
		case MCode.MCODE_ShopFragmentRETURNORDER:
			tv_title.setText(R.string.orderhistory_title2);
			state=1;
			titleContainer[0] = getString(R.string.orderhistory_prepare);
			titleContainer[1] = getString(R.string.orderhistory_loading);
			titleContainer[2] = getString(R.string.orderhistory_on);
			titleContainer[3] = getString(R.string.orderhistory_arrived);
			titleContainer[4] = getString(R.string.orderhistory_cancel);
			break;
		default:
			break;
		}
		
		mcpts_orderhistory.setselColor(getResources().getColor(R.color.bg_defaultbutton));
		mcpts_orderhistory.setViewPager(vp_orderhistory, new PagerTabAdapter(titleContainer, viewContainter),listener);
		
		from = new String[] { "SheetCode", "ClientName", "State", "ID" };
		to = new int[] { R.id.tv_number, R.id.tv_custom, R.id.tv_state, R.id.tv_deliveryid };
		// Default range: begin is one month before now, end is now; both are shown as yyyy-MM-dd
		// and sent as they stand as BeginDate and EndDate.
		begincalendar.setTimeInMillis(System.currentTimeMillis());
		begincalendar.add(Calendar.MONTH, -1);
		date.setTime(begincalendar.getTimeInMillis());
		tv_begindata.setText(sdf.format(date));
		endcalendar.setTimeInMillis(System.currentTimeMillis());
		date.setTime(endcalendar.getTimeInMillis());
		tv_enddata.setText(sdf.format(date));
		
		begindatapicPopWindow = new DatapicPopWindow(this, begincalendar, new DatapicPopWindow.DatePickedListener() {

			@Override
			public void picked(Calendar selectedDate, DatapicPopWindow datapicPopWindow) {
				// Only the label changes; Request reads the dates from the labels, so a new range
				// takes effect on the next query, from the check button or a tab change.
				date.setTime(selectedDate.getTimeInMillis());
				tv_begindata.setText(sdf.format(date));
				if (datapicPopWindow.isShowing()) {
					datapicPopWindow.dismiss();
				}

			}
		});
		
		enddatapicPopWindow = new DatapicPopWindow(this, endcalendar, new DatapicPopWindow.DatePickedListener() {

			@Override
			public void picked(Calendar selectedDate, DatapicPopWindow datapicPopWindow) {
				// Same as the begin picker, but updates the end label.
				date.setTime(selectedDate.getTimeInMillis());
				tv_enddata.setText(sdf.format(date));
				if (datapicPopWindow.isShowing()) {
					datapicPopWindow.dismiss();
				}

			}
		});

	}

	@Override
	public void Click(View v) {
		switch (v.getId()) {
		case R.id.ll_begindata:
			begindatapicPopWindow.showAsDropDown(v, 0, 1);
			break;
		case R.id.ll_enddata:
			enddatapicPopWindow.showAsDropDown(v, 0, 1);
			break;
		case R.id.bt_check:
			// Re-runs the query for the current tab with the dates now on the labels.
			onStart();
			break;
			case R.id.iv_titlebarleftimg:
				onBackPressed();
				break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Also runs on every tab change and check button press, so each call issues a fresh
		// request for the current state; a progress dialog keyed by the request code is shown
		// first and removed in Response.
		switch (mCode) {
		case MCode.MCODE_ShopFragmentORDER:
			showProgressDialog(MCWebMCMSG.MCMSG_GETDELIVERYLISTBYSTATEJSON, R.string.loading_data, false);
			sendRequest(MCWebMCMSG.MCMSG_GETDELIVERYLISTBYSTATEJSON, 0, 0);
			break;
		case MCode.MCODE_ShopFragmentRETURNORDER:
			showProgressDialog(MCWebMCMSG.MCMSG_GETDELIVERYLISTBYCLASSIFYSTATEJSON, R.string.loading_data, false);
			sendRequest(MCWebMCMSG.MCMSG_GETDELIVERYLISTBYCLASSIFYSTATEJSON, 0, 0);
			break;

		default:
			break;
		}
	}

	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int scrollState) {
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		// Maps the selected tab to the delivery state to query, then reloads
		public void onPageSelected(int index) {
			// Example: in order mode, swiping to index 2 sets state 11, and Response then binds
			// the result to lv_prepar, the page at index 2; an index outside 0 to 4 keeps the
			// previous state.
			switch (mCode) {
			case MCode.MCODE_ShopFragmentORDER:
				switch (index) {
				case 0:
					state=3;
					break;
				case 1:
					state=4;
					break;
				case 2:
					state=11;
					break;
				case 3:
					state=12;
					break;
				case 4:
					state=13;
					break;

				default:
					break;
				}
				break;
			case MCode.MCODE_ShopFragmentRETURNORDER:
				switch (index) {
				case 0:
					state=1;
					break;
				case 1:
					state=2;
					break;
				case 2:
					state=3;
					break;
				case 3:
					state=4;
					break;
				case 4:
					state=9;
					break;

				default:
					break;
				}
				break;

			default:
				break;
			}
			// Reloads with the new state; the reply replaces only the adapter of the list matching
			// that state.
			onStart();

		}
	};

	@Override
	public RemoteProcessCall Request(int requestCode) {
		RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
		remoteProcessCall.Namespace = "http://service.example/DataInterface/";
		remoteProcessCall.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
		Map<String, Object> params;
		switch (requestCode) {
		case MCWebMCMSG.MCMSG_GETDELIVERYLISTBYSTATEJSON:
			remoteProcessCall.Method = "Delivery_GetDeliveryListByStateJson";
			params = new HashMap<String, Object>();
			params.put("AuthKey", MCApplication.getInstance().AuthKey);
			// ClientID comes from the UserInfo read in getData, so getData must have run before
			// any request is built.
			params.put("State", state);
			params.put("ClientID", userInfo.getClientID());
			params.put("BeginDate", tv_begindata.getText().toString());
			params.put("EndDate", tv_enddata.getText().toString());
			remoteProcessCall.Params = params;
			break;
		case MCWebMCMSG.MCMSG_GETDELIVERYLISTBYCLASSIFYSTATEJSON:
			remoteProcessCall.Method = "Delivery_GetDeliveryListByClassifyStateJson";
			params = new HashMap<String, Object>();
			params.put("AuthKey", MCApplication.getInstance().AuthKey);
			params.put("State", state);
			// The return-order query sends the same fields as the order query plus a fixed
			// Classify value of 2.
			params.put("Classify", 2);
			params.put("ClientID", userInfo.getClientID());
			params.put("BeginDate", tv_begindata.getText().toString());
			params.put("EndDate", tv_enddata.getText().toString());
			remoteProcessCall.Params = params;
			break;

		default:
			// Unknown request codes yield no call object.
			remoteProcessCall = null;
			break;
		}
		return remoteProcessCall;
	}

	@Override
	public WSIResultPack Response(int requestCode, Object response) {
		// The reply's first property is JSON array text that Gson turns into Delivery objects.
		String strResponse = ((SoapObject) response).getProperty(0).toString();
		list = gson.fromJson(strResponse, new TypeToken<ArrayList<Delivery>>() {
		}.getType());
		List<Map<String, String>> maplist;
		switch (requestCode) {
		case MCWebMCMSG.MCMSG_GETDELIVERYLISTBYSTATEJSON:
			maplist = new ArrayList<Map<String, String>>();
			for (Delivery delivery : list) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("SheetCode", delivery.getSheetCode());
				map.put("ClientName", delivery.getClientName());
				// States 1 to 4 get a text from resources; any other state is shown as its number,
				// so in order mode a delivery with state 11 shows "11".
				switch (delivery.getState()) {
				case 1:
					map.put("State", getString(R.string.expressorder_state1));
					break;
				case 2:
					map.put("State", getString(R.string.expressorder_state2));
					break;
				case 3:
					map.put("State", getString(R.string.expressorder_state3));
					break;
				case 4:
					map.put("State", getString(R.string.expressorder_state4));
					break;
				default:
					map.put("State", delivery.getState() + "");
					break;
				}
				// ID is stored as text because SimpleAdapter binds strings; the item click parses
				// it back to an int.
				map.put("ID", delivery.getID() + "");
				maplist.add(map);
			}
			adapter = new SimpleAdapter(OrderHistoryActivity.this, maplist, R.layout.list_myorder_item, from, to);
			
			// Routes the rows to the page whose tab maps to this state in onPageSelected: states
			// 3, 4, 11, 12, 13 go to pages 0 to 4.
			switch (state) {
			case 3:
				lv_willreceive.setAdapter(adapter);
				break;
			case 4:
				lv_received.setAdapter(adapter);
				break;
			case 11:
				lv_prepar.setAdapter(adapter);
				break;
			case 12:
				lv_loading.setAdapter(adapter);
				break;
			case 13:
				lv_delivery.setAdapter(adapter);
				break;

			default:
				break;
			}
			
			removeProgressDialog(MCWebMCMSG.MCMSG_GETDELIVERYLISTBYSTATEJSON);
			break;
		case MCWebMCMSG.MCMSG_GETDELIVERYLISTBYCLASSIFYSTATEJSON:
			maplist = new ArrayList<Map<String, String>>();
			for (Delivery delivery : list) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("SheetCode", delivery.getSheetCode());
				map.put("ClientName", delivery.getClientName());
				// Same mapping as the order branch plus state 9, the state of the return mode's
				// last tab.
				switch (delivery.getState()) {
				case 1:
					map.put("State", getString(R.string.expressorder_state1));
					break;
				case 2:
					map.put("State", getString(R.string.expressorder_state2));
					break;
				case 3:
					map.put("State", getString(R.string.expressorder_state3));
					break;
				case 4:
					map.put("State", getString(R.string.expressorder_state4));
					break;
				case 9:
				    map.put("State", getString(R.string.expressorder_state9));
				    break;
				default:
					map.put("State", delivery.getState() + "");
					break;
				}
				map.put("ID", delivery.getID() + "");
				maplist.add(map);
			}
			adapter = new SimpleAdapter(OrderHistoryActivity.this, maplist, R.layout.list_myorder_item, from, to);
			
			// Return-mode states 1, 2, 3, 4, 9 map to pages 0 to 4.
			switch (state) {
			case 1:
				lv_willreceive.setAdapter(adapter);
				break;
			case 2:
				lv_received.setAdapter(adapter);
				break;
			case 3:
				lv_prepar.setAdapter(adapter);
				break;
			case 4:
				lv_loading.setAdapter(adapter);
				break;
			case 9:
				lv_delivery.setAdapter(adapter);
				break;

			default:
				break;
			}
			
			removeProgressDialog(MCWebMCMSG.MCMSG_GETDELIVERYLISTBYCLASSIFYSTATEJSON);
			break;
		default:
			break;
		}
		// Always returns null; all results are applied to the views here.
		return null;
	}

	/**
	 * Gives a page list full width and the shared divider, plus a click handler that opens
	 * ProductOrderDetailActivity with the clicked row's delivery ID.
	 */
	private void newListView(ListView listView) {
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.setDivider(getResources().getDrawable(R.drawable.divider_listview));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv_deliveryid = (TextView) view.findViewById(R.id.tv_deliveryid);
				// Reads the ID from the row's tv_deliveryid text, which is filled from the "ID"
				// key; text that is not a number would throw NumberFormatException.
				int ID = Integer.parseInt(tv_deliveryid.getText().toString());
				Intent intent = new Intent(OrderHistoryActivity.this, ProductOrderDetailActivity.class);
				intent.putExtra("deliveryID", ID);
				startActivity(intent);
			}
		});
	}
}
