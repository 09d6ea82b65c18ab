/*
 * Lets the user find a downstream client by name. Each start fetches the full client list.
 * Response stores it as CMClient objects, builds an adapter over the shared string-map list and
 * runs search, which fills that list with the clients whose names contain the entered text. The
 * search button repeats the filter locally without a new request. A tapped row opens the inventory
 * search for that client's first warehouse when the screen was entered with the inventory search
 * code, and the client detail screen otherwise.
 */
package com.telvolia.mydmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.CMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class MemberShopSearchActivity extends MYHttpActivity {

	private int mCode;
	private EditText et_membershopname;
	private ListView lv_membershop;
	private String[] from;
	private int[] to;
	private SimpleAdapter simpleAdapter;
	/**
	 * The unfiltered reply, which search reads each time it runs.
	 */
	private ArrayList<CMClient> resultList;
	/**
	 * The adapter's backing data; search clears and refills this same object, so the adapter sees
	 * the changes after notifyDataSetChanged.
	 */
	private ArrayList<Map<String, String>> list = new ArrayList<>();
	
	@Override
	public RemoteProcessCall Request(int requestCode) {

		RemoteProcessCall remote = new RemoteProcessCall(); 
		remote.Namespace = "http://webservice.example/DataInterface/";
		remote.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
		switch (requestCode) {
				
		//会员查询
			case MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON:
				remote.Method = "Client_GetDownStreamClientsJson";
				Map<String,Object>  params = new HashMap<>();
				params.put("AuthKey", MCApplication.getInstance().AuthKey);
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
		// Parsed before the switch, so a reply to any request code replaces resultList.
		resultList = gson.fromJson(jsonData, new TypeToken<ArrayList<CMClient>>() {
        }.getType());
		
		switch (requestCode) {
		//会员查询
		case MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON:
			// A new adapter over the same list for each reply; like the list screen, it cuts the
			// last-purchase text to 10 characters.
			simpleAdapter = new SimpleAdapter(this, list, R.layout.list_membershop_item, from, to) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView dataView = (TextView) v.findViewById(R.id.tv_buy);
					if (dataView.getText().toString().trim().length() > 10) {
						dataView.setText(dataView.getText().toString().trim().substring(0,10));
					}
					return v;
				}
			};
			lv_membershop.setAdapter(simpleAdapter);
			// Applies whatever text is already entered, so the list shows filtered results as soon
			// as it loads.
			search();
			removeProgressDialog(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON);
			break;
		default:
			break;
		}
		return null;
		
		
	}
	
	/**
	 * search needs a completed reply, since it reads resultList and notifies simpleAdapter, and
	 * only Response sets them.
	 */
	private void search(){
		//按名称筛选
		list.clear();
		for (int i = 0; i < resultList.size(); i++) {
			// Case-sensitive substring match on the trimmed input; an empty input matches every
			// name, so the whole list shows.
			if (resultList.get(i).getFullName().contains(et_membershopname.getText().toString().trim())) {
				Map<String, String> map = new HashMap<>();
				map.put("FullName", resultList.get(i).getFullName());
				map.put("TeleNum", resultList.get(i).getTeleNum());
				map.put("Points", resultList.get(i).getPoints()+"");
				map.put("LastProductDate", resultList.get(i).getLastProductDate());
				map.put("ID", resultList.get(i).getID()+"");
				// Only the first warehouse is kept, so each client needs at least one warehouse
				// entry.
				map.put("WareHouse", resultList.get(i).getWareHouses().get(0).getID()+"");
				list.add(map);
			}
		}
		simpleAdapter.notifyDataSetChanged();
	}
	
	
	@Override
	public void setContent(Bundle bundle) {
		setContentView(R.layout.activity_membershopsearch);
	}

	@Override
	public void findViews(Bundle bundle) {
		((TextView)findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.members_searchtitle);
		findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
		findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
		et_membershopname = (EditText)findViewById(R.id.et_membershopname);
		lv_membershop = (ListView) findViewById(R.id.lv_membershop);
		findViewById(R.id.bt_search).setOnClickListener(this);
		findViewById(R.id.iv_clearmembershop).setOnClickListener(this);
	}

	@Override
	public void getData(Bundle bundle) {
		mCode = getIntent().getIntExtra("mCode", 0);
	}

	@Override
	public void showContent(Bundle bundle) {
		// WareHouse adds tv_warehouse, whose text the click handler reads to pass a warehouse ID.
		from = new String[] { "FullName", "TeleNum", "Points", "LastProductDate" ,"ID","WareHouse"};
		to = new int[] { R.id.tv_name, R.id.tv_tel, R.id.tv_credit, R.id.tv_buy ,R.id.tv_id,R.id.tv_warehouse};
		lv_membershop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
				TextView tv_warehouse = (TextView) view.findViewById(R.id.tv_warehouse);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				Intent intent;
				//库存查询入口：跳转到该会员仓库的库存
				if (mCode == MCode.MCODE_InventoryFragmentSERACHMEMBER) {
					intent = new Intent(MemberShopSearchActivity.this,InventorySearchActivity.class);
					intent.putExtra("mCode", MCode.MCODE_InventoryFragmentSERACHMEMBER);
					intent.putExtra("FullName", tv_name.getText().toString());
					// parseDouble reads the stored text, for example "12", and the cast gives 12.
					intent.putExtra("ID", (int)Double.parseDouble(tv_warehouse.getText().toString()));
					
				}else {
					intent = new Intent(MemberShopSearchActivity.this,MemberShopDetailActivity.class);
					intent.putExtra("ID", (int)Double.parseDouble(tv_id.getText().toString()));
				}
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every start, so the list is fetched again when the user comes back.
		showProgressDialog(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON, R.string.loading_data, false);
		sendRequest(MCWebMCMSG.MCMSG_GETDOWNSTREAMCLIENTSJSON, 0, 0);
	}


	@Override
	public void Click(View v) {
		switch (v.getId()) {
		case R.id.iv_clearmembershop:
			// Clearing the text does not filter the list again; the list changes only when search
			// runs.
			et_membershopname.setText("");
			break;
		case R.id.bt_search:
			search();
			break;
		//返回
		case R.id.iv_titlebarleftimg:
			onBackPressed();
			break;
		default:
			break;
		}
		
	}

}
