/*
 * Lists Delivery records. Each row shows the sheet code, supplier, client, id and a state label,
 * and the delivery's items appear in a nested MCChlidListView. getView reuses a recycled row
 * through the ViewHolder kept in its tag. It then rebinds every field from the delivery at that
 * position and gives the nested list a fresh ProductOrderDetailAdapter over that delivery's items.
 */
package com.telvolia.mydmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.entity.Delivery;

import java.util.ArrayList;

public class ExpressOrderAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Delivery> deliverylist;

    public ExpressOrderAdapter(Context mContext, ArrayList<Delivery> deliverylist) {
        this.context = mContext;
        this.deliverylist = deliverylist;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return deliverylist == null ? 0 : deliverylist.size();
    }

    @Override
    public Object getItem(int index) {
        return deliverylist.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // The row layout is fixed here, while the nested detail adapter is given its row
            // layout as a constructor argument.
            view = LayoutInflater.from(context).inflate(R.layout.list_express_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_sheetcode = (TextView) view.findViewById(R.id.tv_sheetcode);
            viewHolder.tv_suppliername = (TextView) view.findViewById(R.id.tv_suppliername);
            viewHolder.tv_clientname = (TextView) view.findViewById(R.id.tv_clientname);
            viewHolder.tv_state = (TextView) view.findViewById(R.id.tv_state);
            viewHolder.tv_deliveryid = (TextView) view.findViewById(R.id.tv_deliveryid);
            viewHolder.mclv_orderdetail = (MCChlidListView) view.findViewById(R.id.mclv_orderdetail);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Only a non-null entry is bound; the row view is returned either way.
        Delivery dy = deliverylist.get(index);
        if (dy != null) {
            viewHolder.tv_sheetcode.setText(dy.getSheetCode());
            viewHolder.tv_suppliername.setText(dy.getSupplierName());
            viewHolder.tv_clientname.setText(dy.getClientName());
            // The empty-string prefix makes the id a String, so setText shows it as text instead
            // of reading a number as a string resource id.
            viewHolder.tv_deliveryid.setText("" + dy.getID());

            // States 1 to 4 map to string resources. Any other value is shown as its number, so a
            // state of 7 displays as "7".
            switch (dy.getState()) {
                case 1:
                    viewHolder.tv_state.setText(R.string.expressorder_state1);
                    break;
                case 2:
                    viewHolder.tv_state.setText(R.string.expressorder_state2);
                    break;
                case 3:
                    viewHolder.tv_state.setText(R.string.expressorder_state3);
                    break;
                case 4:
                    viewHolder.tv_state.setText(R.string.expressorder_state4);
                    break;
                default:
                    viewHolder.tv_state.setText("" + dy.getState());
                    break;
            }

            // A new detail adapter is built on every bind, so a recycled row takes its nested
            // items from the current delivery instead of keeping the previous one's.
            ProductOrderDetailAdapter adapter = new ProductOrderDetailAdapter(context, dy.getItems(), R.layout.list_orderdetail_item);
            viewHolder.mclv_orderdetail.setAdapter(adapter);
        }

        return view;
    }

    private static class ViewHolder {
        TextView tv_sheetcode, tv_suppliername, tv_clientname, tv_state, tv_deliveryid;
        MCChlidListView mclv_orderdetail;
    }

}
