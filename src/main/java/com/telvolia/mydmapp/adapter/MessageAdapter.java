/*
 * Binds a list of Message entities to rows of list_message_item, in list order. getView caches
 * each row's four TextViews in a ViewHolder stored as the row's tag and refills them on every
 * bind, typeface included. A null list means no rows.
 */
package com.telvolia.mydmapp.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.entity.Message;

import java.util.ArrayList;

/**
 * Message rows in list order: subject (bold while unread), send date, sender and content.
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Message> list;

	public MessageAdapter(Context mContext, ArrayList<Message> mlist) {
		this.context = mContext;
		this.list = mlist;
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
			view = LayoutInflater.from(context).inflate(R.layout.list_message_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_keyvalue = (TextView) view.findViewById(R.id.tv_keyvalue);
			viewHolder.tv_sendtime = (TextView) view.findViewById(R.id.tv_sendtime);
			viewHolder.tv_sender = (TextView) view.findViewById(R.id.tv_sender);
			viewHolder.tv_content = (TextView) view.findViewById(R.id.tv_content);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Message message = list.get(index);
		viewHolder.tv_keyvalue.setText(message.getKeyValue());
		// Only the exact value "N" marks a message unread; null or any other value shows normal
		// text. The typeface is set on every bind because a recycled row keeps the style from its
		// last message.
		viewHolder.tv_keyvalue.setTypeface(null, "N".equals(message.getIsRead()) ? Typeface.BOLD : Typeface.NORMAL);
		viewHolder.tv_sendtime.setText(message.getSendTime());
		viewHolder.tv_sender.setText(message.getSenderRealName());
		viewHolder.tv_content.setText(message.getContent());
		return view;
	}

	static class ViewHolder {
		TextView tv_keyvalue, tv_sendtime, tv_sender, tv_content;
	}
}
