/*
 * Lists put-in product codes, each row with a running number and a clear icon. Tapping the icon
 * passes that row's ProductCode to the caller's removeInterface, which decides what removal means;
 * the adapter does not change its own list. Rows are recycled through a ViewHolder kept in the
 * view's tag. getView rebinds the number, the code and the click listener on every call.
 */
package com.telvolia.mydmapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvolia.mcslibrary.utils.UniversalInterface;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.entity.PutINCode;

import java.util.List;

public class PutInCodesViewAdapter extends BaseAdapter {
    private List<PutINCode> listProduct;
    private Context context;
    /**
     * Receives the product code string when a row's clear icon is tapped; its Void result is not
     * used.
     */
    private UniversalInterface<Void, String> removeInterface;

    public PutInCodesViewAdapter(Context mContext, List<PutINCode> listProduct, UniversalInterface<Void, String> removeInterface) {
        this.context = mContext;
        this.removeInterface = removeInterface;
        this.listProduct = listProduct;
    }

    @Override
    public View getView(final int position, View mView, ViewGroup mViewGroup) {
        ViewHolder holder;
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (mView == null) {
            holder = new ViewHolder();
            mView = mInflater.inflate(R.layout.list_codes_item, null);
            holder.tv_code = (TextView) mView.findViewById(R.id.tv_code);
            holder.iv_clearitem = (ImageView) mView.findViewById(R.id.iv_clearitem);
            holder.tv_sortid = (TextView) mView.findViewById(R.id.tv_sortid);
            mView.setTag(holder);
        } else {
            holder = (ViewHolder) mView.getTag();
        }

        // Numbering is one-based: position 0 shows "1", position 4 shows "5".
        holder.tv_sortid.setText(String.valueOf(position + 1));
        holder.tv_code.setText(listProduct.get(position).ProductCode);
        // A new listener is set on each bind, so a recycled view reports the code at its current
        // position and not the one it was first built for. The code is read from the list at click
        // time.
        holder.iv_clearitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeInterface.todo(listProduct.get(position).ProductCode);
            }
        });

        return mView;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return listProduct == null ? 0 : listProduct.size();
    }

    @Override
    public Object getItem(int position) {
        return listProduct.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        public TextView tv_code, tv_sortid;
        public ImageView iv_clearitem;
    }


}
