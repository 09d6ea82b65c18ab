/*
 * Shows downstream clients in three swipeable list pages: all, added this month and active.
 * Changing the page goes through the listener, which sends the request code for that page. Request
 * builds a SOAP call for that code carrying only the AuthKey. Response parses the JSON reply and
 * puts a fresh ShopSimpleAdapter on the matching list. The entry code read in getData picks the
 * first page shown, and showContent must run before any reply so that the list views and the
 * from/to mapping exist. Tapping a row opens MemberShopDetailActivity with the ID bound into that
 * row.
 */
package com.telvolia.mydmapp.ui;

import android.content.Context;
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
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MemberShopActivity extends MYHttpActivity {
	
	private MCPagerStrip mcpts_members;
	private ViewPager vp_members;
	/**
	 * The index is the page position: 0 holds the all list, 1 the new list and 2 the active list,
	 * the same positions onPageSelected switches on.
	 */
	private View[] viewContainter = new View[3];
	private String[] titleContainer = new String[3]; 
	
	private int mCode;
	
	private ListView lv_all;
	private ListView lv_newadd;
	private ListView lv_active;
	
	/**
	 * Each reply replaces this list outright, so every adapter keeps the list it was built with
	 * rather than sharing one.
	 */
	private ArrayList<Map<String, Object>> list = new ArrayList<>();
	private String[] from;
	private int[] to;
	
	
	@Override
	public RemoteProcessCall Request(int requestCode) {
		
		RemoteProcessCall remote = new RemoteProcessCall(); 
		remote.Namespace = "http://webservice.example/DataInterface/";
		remote.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
		// All three codes call the same endpoint with only AuthKey and differ only in the method
		// name.
		switch (requestCode) {
		//获取所有下游客户
			case MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON:
				remote.Method = "Client_GetDownStreamClientsJson";
				Map<String,Object>  params = new HashMap<>();
				params.put("AuthKey", MCApplication.getInstance().AuthKey);
				remote.Params = params;
				break;
		//获取渠道新增下游客户
			case MCWebMCMSG.MCMSG_GETDOWNADDMONTHCLIENTSJSON:
				remote.Method = "Client_GetDownAddMonthClientsJson";
				 params = new HashMap<>();
				params.put("AuthKey", MCApplication.getInstance().AuthKey);
				remote.Params = params;
				break;
	    //获取渠道活跃下游客户
			case MCWebMCMSG.MCMSG_GETDOWNACTIVECLIENTSJSON:
				remote.Method = "Client_GetDownActiveClientsJson";
				 params = new HashMap<>();
				params.put("AuthKey", MCApplication.getInstance().AuthKey);
				remote.Params = params;
				break;
			default:
				// Any other code yields no call object.
				remote =null;
				break;
		}
		return remote;
	}

	@SuppressWarnings("unchecked")
	@Override
	public WSIResultPack Response(int requestCode, Object result) {
		
		SoapObject resultD = (SoapObject) result;
		// The JSON text is taken from the first property of the SOAP result.
		String jsonData = resultD.getProperty(0).toString();
		java.lang.reflect.Type type = new TypeToken<ArrayList<Map<String, Object>>>() {
        }.getType();
		
		
		// Gson reads each JSON object into a map and stores numbers as Double, so an ID of 12
		// becomes 12.0 and is bound as the text "12.0".
		list = gson.fromJson(jsonData, type);
		
		// The request code alone decides which page receives the data; a code not listed still
		// parses the reply but shows nothing.
		switch (requestCode) {
		case MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON:
			lv_all.setAdapter(new ShopSimpleAdapter(this, list, R.layout.list_membershop_item, from, to));
			break;
		case MCWebMCMSG.MCMSG_GETDOWNADDMONTHCLIENTSJSON:
			lv_newadd.setAdapter(new ShopSimpleAdapter(this, list, R.layout.list_membershop_item, from, to));
			break;
		case MCWebMCMSG.MCMSG_GETDOWNACTIVECLIENTSJSON:
			lv_active.setAdapter(new ShopSimpleAdapter(this, list, R.layout.list_membershop_item, from, to));
			break;
		default:
			break;
		}
		
		
		return null;
	}
	
	@Override
	public void setContent(Bundle bundle) {
		setContentView(R.layout.activity_membershop);
	}

	@Override
	public void findViews(Bundle bundle) {
		((TextView)findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.members_title);
		findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
		findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
		
		vp_members = (ViewPager)findViewById(R.id.vp_members);
		mcpts_members = (MCPagerStrip)findViewById(R.id.mcpts_members);
	}

	@Override
	public void getData(Bundle bundle) {
		mCode = getIntent().getIntExtra("mCode", 0);
	}

	@Override
	public void showContent(Bundle bundle) {
		lv_all = new ListView(this);
		lv_newadd = new ListView(this);
		lv_active = new ListView(this);
		newListView(lv_all);
		newListView(lv_newadd);
		newListView(lv_active);
		
		viewContainter[0] = lv_all;
		viewContainter[1] = lv_newadd;
		viewContainter[2] = lv_active;
		
		//init the titles
		titleContainer[0] = getString(R.string.members_all);
		titleContainer[1] = getString(R.string.members_newadd);
		titleContainer[2] = getString(R.string.members_active);
		mcpts_members.setselColor(getResources().getColor(R.color.bg_defaultbutton));
		mcpts_members.setViewPager(vp_members, new PagerTabAdapter(titleContainer, viewContainter), listener);
		
		// Keys and view ids pair by position, so FullName fills tv_name and ID fills tv_id, which
		// the row click handler reads back. These arrays must be set before the first reply builds
		// an adapter.
		from = new String[] { "FullName", "TeleNum", "Points", "LastProductDate" ,"ID"};
		to = new int[] { R.id.tv_name, R.id.tv_tel, R.id.tv_credit, R.id.tv_buy ,R.id.tv_id};
		
		//根据入口代码选择初始页面
		switch (mCode) {
		case MCode.MCODE_MemberFragmentALL:
			sendRequest(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON, 0,0);
			vp_members.setCurrentItem(0);
			break;
		case MCode.MCODE_MemberFragmentREGIST:
			sendRequest(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON, 0,0);
			vp_members.setCurrentItem(0);
			break;
		case MCode.MCODE_MemberFragmentNEWADD:
			vp_members.setCurrentItem(1);
			break;
		case MCode.MCODE_MemberFragmentACTIVE:
			vp_members.setCurrentItem(2);
			break;
			
		default:
			break;
		}
		
		
	}
	
 
	
	@Override
	public void Click(View v) {
		switch (v.getId()) {
		//返回
		case R.id.iv_titlebarleftimg:
			onBackPressed();
			break;

		default:
			break;
		}
		
	}
	
	
	
	/**
	 * Each selection fetches again, so returning to a page reloads it and replaces its adapter.
	 */
	ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int arg0) {
			switch (arg0) {
			case 0:
				sendRequest(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON, 0,0);
				break;
			case 1:
				sendRequest(MCWebMCMSG.MCMSG_GETDOWNADDMONTHCLIENTSJSON, 0,0);
				break;
			case 2:
				sendRequest(MCWebMCMSG.MCMSG_GETDOWNACTIVECLIENTSJSON, 0,0);
				break;

			default:
				break;
			}
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};
	
	
	
	/**
	 * SimpleAdapter that cuts the last-purchase text in each row to its first 10 characters, so a
	 * value shaped like yyyy-MM-dd HH:mm:ss shows as yyyy-MM-dd.
	 */
	class ShopSimpleAdapter extends SimpleAdapter {
		public ShopSimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource, String[] from,
				int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			TextView dataView = (TextView) v.findViewById(R.id.tv_buy);
			// The text is trimmed before it is measured; a value of 10 characters or fewer keeps
			// the text the base adapter bound, without trimming.
			if (dataView.getText().toString().trim().length() > 10) {
				dataView.setText(dataView.getText().toString().trim().substring(0,10));
			}
			return v;
		}

	}
	
	
	/**
	 * Gives each of the three lists the same full width, divider and row click behaviour.
	 */
	private void newListView(ListView lv){
		lv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lv.setDivider(getResources().getDrawable(R.drawable.divider_listview));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				Intent intent = new Intent(MemberShopActivity.this,MemberShopDetailActivity.class);
				// parseDouble accepts the "12.0" form Gson produces for numbers, and the cast
				// drops the fraction to give 12.
				intent.putExtra("ID", (int)Double.parseDouble(tv_id.getText().toString()));
				startActivity(intent);
			}
		});

	}
	
	
}
