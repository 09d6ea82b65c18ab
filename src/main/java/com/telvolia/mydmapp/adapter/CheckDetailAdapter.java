/*
 * Binds a list of CheckInventoryDetail records to rows of a layout chosen by the caller, one row
 * per record, with text for the product name, the book quantity, the actual checked quantity and
 * the difference. The ListView drives it through getCount and getView. getView inflates a row only
 * when no recycled view is offered and keeps the four text views in a ViewHolder stored as the
 * view's tag, so later calls only rebind text.
 */
package com.telvolia.mydmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.entity.CheckInventoryDetail;

import java.util.List;

public class CheckDetailAdapter extends BaseAdapter {
    private Context context;
    private List<CheckInventoryDetail> list;
    /**
     * Layout inflated for each new row; it must contain the four text view ids looked up in
     * getView, otherwise findViewById leaves the holder fields null.
     */
    private int resource;

    public CheckDetailAdapter(Context mContext, List<CheckInventoryDetail> mlist, int resource) {
        this.context = mContext;
        this.list = mlist;
        this.resource = resource;
    }


    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of calling into a
        // missing list.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        // The position doubles as the id, so ids shift whenever the list changes.
        return index;
    }

    @Override
    public View getView(final int index, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(resource, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_productname = (TextView) view.findViewById(R.id.tv_productname);
            viewHolder.tv_bookquantity = (TextView) view.findViewById(R.id.tv_bookquantity);
            viewHolder.tv_actcheckquantity = (TextView) view.findViewById(R.id.tv_actcheckquantity);
            viewHolder.tv_lossquantity = (TextView) view.findViewById(R.id.tv_lossquantity);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // The empty-string prefix turns the name into a String, so the CharSequence overload of
        // setText is used.
        viewHolder.tv_productname.setText("" + list.get(index).getProductName());
        // Each quantity text joins the _T quantity and its packing name, then the _P quantity and
        // its packing name, with no separator between them.
        viewHolder.tv_bookquantity.setText(list.get(index).getBookQuantity_T() + list.get(index).getPackingName_T() + list.get(index).getBookQuantity_P() + list.get(index).getPackingName_P());
        viewHolder.tv_actcheckquantity.setText(list.get(index).getActCheckQuantity_T() + list.get(index).getPackingName_T() + list.get(index).getActCheckQuantity_P() + list.get(index).getPackingName_P());
        viewHolder.tv_lossquantity.setText(list.get(index).getDifference() +list.get(index).getPackingName_P());
        return view;
    }

    static class ViewHolder {
        TextView tv_productname, tv_bookquantity, tv_actcheckquantity, tv_lossquantity;
    }

}
