/*
 * Binds a list of WareHouse entities to rows inflated from the layout resource given to the
 * constructor. That layout must contain the four ids looked up in getView. The first bind of a row
 * stores its TextViews in a ViewHolder tag. Recycled rows reuse those views and get every field
 * set again. A null list shows no rows.
 */
package com.telvolia.mydmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.entity.WareHouse;

import java.util.ArrayList;

/**
 * A member shop's warehouses: name, keeper, address and phone (mobile, else the fixed line).
 */
public class MemberOrderDetailAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<WareHouse> list;
	private int resource;

	public MemberOrderDetailAdapter(Context mContext, ArrayList<WareHouse> mlist, int resource) {
		this.context = mContext;
		this.list = mlist;
		this.resource = resource;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position serves as the id.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_whname = (TextView) view.findViewById(R.id.tv_whname);
			viewHolder.tv_keeper = (TextView) view.findViewById(R.id.tv_keeper);
			viewHolder.tv_address = (TextView) view.findViewById(R.id.tv_address);
			viewHolder.tv_mobile = (TextView) view.findViewById(R.id.tv_mobile);
			view.setTag(viewHolder);
		} else {
			// Recycled rows already carry their holder, so no lookups are repeated.
			viewHolder = (ViewHolder) view.getTag();
		}
		WareHouse wareHouse = list.get(index);
		String mobile = wareHouse.getMobile();
		viewHolder.tv_whname.setText(wareHouse.getName());
		viewHolder.tv_keeper.setText(wareHouse.getKeeper());
		viewHolder.tv_address.setText(wareHouse.getAddress());
		// A null or empty mobile falls back to the fixed line, which is shown as it is, even if it
		// is empty too.
		viewHolder.tv_mobile.setText(mobile == null || mobile.equals("") ? wareHouse.getTeleNum() : mobile);
		return view;
	}

	static class ViewHolder {
		TextView tv_whname, tv_keeper, tv_address, tv_mobile;
	}
}
