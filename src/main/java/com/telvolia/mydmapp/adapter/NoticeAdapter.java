/*
 * Binds a list of Notice entities to rows of list_notice_item. A ViewHolder saved in each row's
 * tag keeps its four TextViews, so recycled rows are refilled without new lookups. A null list
 * shows no rows.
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
import com.telvolia.mydmapp.entity.Notice;

import java.util.ArrayList;

/**
 * Notice rows: topic (bold while unread), date, abstract, and the notice ID in the hidden tv_id.
 */
public class NoticeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Notice> list;

	public NoticeAdapter(Context mContext, ArrayList<Notice> mlist) {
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
			view = LayoutInflater.from(context).inflate(R.layout.list_notice_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tv_topic = (TextView) view.findViewById(R.id.tv_topic);
			viewHolder.tv_inserttime = (TextView) view.findViewById(R.id.tv_inserttime);
			viewHolder.tv_abstract = (TextView) view.findViewById(R.id.tv_abstract);
			viewHolder.tv_id = (TextView) view.findViewById(R.id.tv_id);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Notice notice = list.get(index);
		viewHolder.tv_topic.setText(notice.getTopic());
		// Set on every bind, both ways, because a recycled row keeps the style from the notice it
		// showed before.
		viewHolder.tv_topic.setTypeface(null, notice.getHasRead() ? Typeface.NORMAL : Typeface.BOLD);
		viewHolder.tv_inserttime.setText(notice.getInsertTime());
		viewHolder.tv_abstract.setText(notice.getAbstract());
		// Stored as text so code holding only the row view can read the notice ID from it.
		viewHolder.tv_id.setText(String.valueOf(notice.getID()));
		return view;
	}

	static class ViewHolder {
		TextView tv_topic, tv_inserttime, tv_abstract, tv_id;
	}
}
