/*
 * Binds OrderDetail lines to rows inflated from the layout resource the caller gives. That layout
 * must hold the five ids looked up in getView. Each row's TextViews are cached in a ViewHolder in
 * its tag. Every bind sets all five fields again, so recycled rows never show an earlier line's
 * values. A null list shows no rows.
 */
package com.telvolia.mydmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.entity.OrderDetail;

import java.util.List;

/**
 * Order lines: product, booked, confirmed and delivered quantities (cases and pieces), unit price.
 */
public class OrderDetailAdapter extends BaseAdapter {
	private Context context;
	private List<OrderDetail> list;
	private int resource;

	public OrderDetailAdapter(Context mContext, List<OrderDetail> mlist, int resource) {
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
			viewHolder.tv_productname = (TextView) view.findViewById(R.id.tv_productname);
			viewHolder.tv_bookquantity = (TextView) view.findViewById(R.id.tv_bookquantity);
			viewHolder.tv_confirmquantity = (TextView) view.findViewById(R.id.tv_confirmquantity);
			viewHolder.tv_deliveredquantity = (TextView) view.findViewById(R.id.tv_deliveredquantity);
			viewHolder.tv_price = (TextView) view.findViewById(R.id.tv_price);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		OrderDetail detail = list.get(index);
		// Concatenating with "" turns a null name into the text "null" instead of passing null.
		viewHolder.tv_productname.setText("" + detail.getProductName());
		viewHolder.tv_bookquantity.setText(detail.getBookQuantity());
		viewHolder.tv_confirmquantity.setText(detail.getConfirmQuantity());
		viewHolder.tv_deliveredquantity.setText(detail.getDeliveredQuantity());
		// Two decimals in the default locale: 12.5 becomes "12.50", or "12,50" where the comma is
		// the decimal mark; getPrice must give a float, double or BigDecimal for %.2f.
		viewHolder.tv_price.setText(String.format("%.2f", detail.getPrice()));
		return view;
	}

	static class ViewHolder {
		TextView tv_productname, tv_bookquantity, tv_confirmquantity, tv_deliveredquantity, tv_price;
	}
}
