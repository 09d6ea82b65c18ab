/*
 * Binds a list of DeliveryDetail entries to a ListView, one row per entry showing the product
 * name, the delivered quantity and the signed-in quantity. The row layout is passed in, so any
 * layout that holds the three TextView ids can be used. Rows are recycled through a ViewHolder
 * kept as the view's tag, so the id lookups run only when a row is first inflated.
 */
package com.telvolia.mydmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.entity.DeliveryDetail;

import java.util.List;

/**
 * Delivery lines: product, delivered and signed-in quantities (cases and pieces). Serves both
 * list_orderdetail_item and list_productorderdetail_item, which share these ids.
 */
public class ProductOrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<DeliveryDetail> list;
	/**
	 * Layout inflated for each new row; it must contain tv_productname, tv_deliveryquantity and
	 * tv_signinquantity, or setting their text fails.
	 */
	private int resource;

	public ProductOrderDetailAdapter(Context mContext, List<DeliveryDetail> mlist, int resource) {
		this.context = mContext;
		this.list = mlist;
		this.resource = resource;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView shows no rows.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int index) {
		return list.get(index);
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the row id.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup viewGroup) {
		ViewHolder viewHolder;
		// A null view means there is no recycled row: inflate one and cache its three TextViews.
		// Otherwise reuse the holder stored in the tag.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(resource, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_productname = (TextView) view.findViewById(R.id.tv_productname);
			viewHolder.tv_deliveryquantity = (TextView) view.findViewById(R.id.tv_deliveryquantity);
			viewHolder.tv_signinquantity = (TextView) view.findViewById(R.id.tv_signinquantity);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		DeliveryDetail detail = list.get(index);
		// Concatenating with an empty string turns the name into a String for setText, whatever
		// type getProductName returns.
		viewHolder.tv_productname.setText("" + detail.getProductName());
		viewHolder.tv_deliveryquantity.setText(detail.getDeliveryQuantity());
		viewHolder.tv_signinquantity.setText(detail.getSignInQuantity());
		return view;
	}

	/**
	 * Caches a row's three TextViews so that recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_productname, tv_deliveryquantity, tv_signinquantity;
	}
}
