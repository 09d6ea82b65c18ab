/*
 * Popup window with three side-by-side lists for year, month and day that edits one Calendar and
 * reports it when a day is tapped. The constructor fills a row list for each column and wraps each
 * list in a SimpleAdapter whose getView marks the row matching the Calendar. It then scrolls each
 * list near its current value. Tapping a year or month changes the shared Calendar and refreshes
 * the adapters. The month adapter's notifyDataSetChanged rebuilds the day rows, which the day
 * adapter shares, for the new month length. Tapping a day sets it and hands the Calendar to the
 * listener.
 */
package com.telvolia.mcslibrary.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvolia.mcslibrary.R;
import com.telvolia.mcslibrary.utils.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatapicPopWindow extends PopupWindow
{
	public interface DatePickedListener
	{
		void picked(Calendar c, DatapicPopWindow popwindow);
	}

	private DatePickedListener mDatePickedListener;
	private ListView lv_date, lv_month, lv_year;
	private SimpleAdapter dateAdapter, monthAdapter, yearAdapter;
	/**
	 * The Calendar every column reads and writes; when a non-null one is passed in, it is the
	 * caller's own object, so each pick changes it directly.
	 */
	private Calendar mCalendar;
	private List<Map<String, Object>> yearList, monthList, dateList;

	public DatapicPopWindow(final Context context, Calendar c, DatePickedListener listener)
	{
		this.mCalendar = c;
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_datapic_window, null);
		this.mDatePickedListener = listener;
		lv_year = (ListView) contentView.findViewById(R.id.lv_year);
		lv_month = (ListView) contentView.findViewById(R.id.lv_month);
		lv_date = (ListView) contentView.findViewById(R.id.lv_date);
		if (mCalendar == null)
		{
			mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(System.currentTimeMillis());
		}
		// 初始化年适配器
		yearList = new ArrayList<Map<String, Object>>();
		// Years 1970 to 2049 inclusive, so a row's index equals its year minus 1970.
		for (int i = 1970; i < 2050; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("YEAR", i);
			yearList.add(map);
		}

		// 初始化月适配器
		monthList = new ArrayList<Map<String, Object>>();
		for (int i = 1; i < 13; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("MONTH", i);
			monthList.add(map);
		}
		// 初始化日适配器
		dateList = new ArrayList<Map<String, Object>>();
		// Day count for the starting month, e.g. 29 for February in a leap year.
		int temp = mCalendar.getActualMaximum(Calendar.DATE);
		for (int i = 1; i < temp + 1; i++)
		{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("DATE", i);
			dateList.add(map);
		}
		yearAdapter = new SimpleAdapter(context, yearList, R.layout.list_datapic_item, new String[] { "YEAR" }, new int[] { R.id.tv_1 }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
				TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
				view.findViewById(R.id.tv_select).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
				tv_2.setText(R.string.datapic_year);
				// The row is matched by its displayed text, since SimpleAdapter bound the number
				// to tv_1 as a string.
				if (tv_1.getText().toString().equals(mCalendar.get(Calendar.YEAR) + ""))
					view.setBackgroundColor(0xffe9e9e9);
				else
					view.setBackgroundColor(Color.WHITE);
				return view;
			}
		};
		monthAdapter = new SimpleAdapter(context, monthList, R.layout.list_datapic_item, new String[] { "MONTH" }, new int[] { R.id.tv_1 }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
				TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
				view.findViewById(R.id.tv_select).setVisibility(View.INVISIBLE);
				view.findViewById(R.id.iv_right).setVisibility(View.VISIBLE);
				tv_2.setText(R.string.datapic_month);
				// MONTH is zero-based, so 1 is added before comparing with the 1-to-12 row text.
				if (tv_1.getText().toString().equals((mCalendar.get(Calendar.MONTH) + 1) + ""))
					view.setBackgroundColor(0xffd9d9d9);
				else
					view.setBackgroundColor(0xffe9e9e9);
				return view;
			}

			// Rebuilding dateList here keeps the day column at the current month's length; click
			// handlers call this before dateAdapter.notifyDataSetChanged so the day list then
			// redraws the rebuilt rows.
			@Override
			public void notifyDataSetChanged()
			{
				dateList.clear();
				int temp = mCalendar.getActualMaximum(Calendar.DATE);
				for (int i = 1; i < temp + 1; i++)
				{
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("DATE", i);
					dateList.add(map);
				}
				super.notifyDataSetChanged();
			}
		};
		dateAdapter = new SimpleAdapter(context, dateList, R.layout.list_datapic_item, new String[] { "DATE" }, new int[] { R.id.tv_1 })
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = super.getView(position, convertView, parent);
				TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
				TextView tv_2 = (TextView) view.findViewById(R.id.tv_2);
				view.findViewById(R.id.iv_right).setVisibility(View.INVISIBLE);
				tv_2.setText(R.string.datapic_date);
				// Only the tv_select marker distinguishes the chosen day; every day row gets the
				// same background.
				if (tv_1.getText().toString().equals(mCalendar.get(Calendar.DAY_OF_MONTH) + ""))
				{
					view.findViewById(R.id.tv_select).setVisibility(View.VISIBLE);
					view.setBackgroundColor(0xffd9d9d9);
				}
				else
				{
					view.findViewById(R.id.tv_select).setVisibility(View.INVISIBLE);
					view.setBackgroundColor(0xffd9d9d9);
				}
				return view;
			}
		};
		lv_year.setAdapter(yearAdapter);
		// Scrolls so the current year sits two rows below the top: 2024 is index 54, and selection
		// 52 puts 2022 first.
		lv_year.setSelection(this.mCalendar.get(Calendar.YEAR) - 1970 - 2);
		lv_month.setAdapter(monthAdapter);
		// MONTH equals the current month's row index, so this puts the row five above it at the
		// top; for July (MONTH 6) the selection is 1, showing February first.
		lv_month.setSelection(this.mCalendar.get(Calendar.MONTH) - 5);
		lv_date.setAdapter(dateAdapter);
		// Day d sits at index d - 1, so the 15th gives selection 12 and the 13th is shown first.
		lv_date.setSelection(this.mCalendar.get(Calendar.DAY_OF_MONTH) - 1 - 2);

		lv_year.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
				// The day is kept within the new month, so Feb 29 becomes Feb 28 in a common year.
				int day = mCalendar.get(Calendar.DAY_OF_MONTH);
				// Dropping to day 1 before setting the year stops a day that the new year's month
				// lacks from rolling into the next month when fields are recomputed.
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				mCalendar.set(Calendar.YEAR, Integer.parseInt(tv_1.getText().toString()));
				mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				// monthAdapter's refresh rebuilds the day rows for the new year, which changes
				// February's length; it must run before dateAdapter's refresh.
				yearAdapter.notifyDataSetChanged();
				monthAdapter.notifyDataSetChanged();
				dateAdapter.notifyDataSetChanged();
			}
		});
		lv_month.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
				// The day is kept within the new month, so the 31st becomes the 30th in June.
				int day = mCalendar.get(Calendar.DAY_OF_MONTH);
				mCalendar.set(Calendar.DAY_OF_MONTH, 1);
				mCalendar.set(Calendar.MONTH, (Integer.parseInt(tv_1.getText().toString()) - 1));
				mCalendar.set(Calendar.DAY_OF_MONTH, Math.min(day, mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
				monthAdapter.notifyDataSetChanged();
				dateAdapter.notifyDataSetChanged();
			}
		});
		lv_date.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				TextView tv_1 = (TextView) view.findViewById(R.id.tv_1);
				mCalendar.set(Calendar.DAY_OF_MONTH, (Integer.parseInt(tv_1.getText().toString())));
				dateAdapter.notifyDataSetChanged();
				// The listener gets the same Calendar instance, together with this window.
				mDatePickedListener.picked(mCalendar, DatapicPopWindow.this);
			}
		});
		DisplayMetrics display = Tools.GetMetrics(context);
		this.setContentView(contentView);
		this.setWidth(display.widthPixels);
		// Full screen width and two fifths of the height, e.g. 768 pixels on a 1920-pixel-tall
		// display.
		this.setHeight(display.heightPixels*2/5);
		this.setFocusable(true);
	}
}
