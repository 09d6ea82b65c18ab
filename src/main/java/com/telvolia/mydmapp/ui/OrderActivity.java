/*
 * Shows the signed-in client's orders on five swipeable tabs, one per order status, between a
 * begin and an end date, and opens a detail screen for a tapped order. showContent builds the five
 * lists, the tab strip and two date pickers. Each call to onStart, whether from the activity
 * lifecycle, a tab change or the query button, sends one order-list request built by Request from
 * the current state, client ID and the two date texts. Response parses the JSON reply and binds it
 * to the list that matches state. Tapping a row passes that order's ID to OrderDetailActivity.
 */
package com.telvolia.mydmapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.pagertabstrip.MCPagerStrip;
import com.telvolia.mcslibrary.pagertabstrip.pagertabstripadapter.PagerTabAdapter;
import com.telvolia.mcslibrary.widget.DatapicPopWindow;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.CMClient;
import com.telvolia.mydmapp.entity.Order;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class OrderActivity extends MYHttpActivity {
    //state 2提交、3客户确认、4发货中、5完成、8取消

    private ViewPager vp_order;
    private MCPagerStrip mcpts_order;
    private TextView tv_begindata, tv_enddata;
    /**
     * These two arrays are paired by index, so entry i of each is the view and the title of tab i.
     * Both are filled in showContent before they reach the pager adapter.
     */
    private View[] viewContainter = new View[5];
    private String[] titleContainer = new String[5];
    private ListView lv_submit, lv_confirm, lv_delivery, lv_deliveried, lv_cancel;
    /**
     * Sent as the State request parameter. It starts at 2 to match tab 0, which the pager shows
     * first, and onPageSelected keeps it in step with the selected tab.
     */
    private int state = 2;
    /**
     * from and to are paired by index: the value under map key from[i] in each row map is shown in
     * view to[i] of the row layout.
     */
    private String[] from;
    private int[] to;
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Calendar begincalendar = Calendar.getInstance(), endcalendar = Calendar.getInstance();
    /**
     * Used only as scratch for formatting. Callers set its time and format it at once, so it holds
     * no lasting value.
     */
    private Date date = new Date();
    private DatapicPopWindow begindatapicPopWindow, enddatapicPopWindow;
    private CMClient client;
    private ArrayList<Order> list;
    private SimpleAdapter adapter;

    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int arg0) {
            // Maps tab index to status code, for example tab 2 gives state 4. Any other index
            // leaves state as it was.
            switch (arg0) {
                case 0:
                    state = 2;
                    break;
                case 1:
                    state = 3;
                    break;
                case 2:
                    state = 4;
                    break;
                case 3:
                    state = 5;
                    break;
                case 4:
                    state = 8;
                    break;
            }
            // Runs the same load path as an activity start, so the new tab's orders are requested
            // with the new state and the current dates.
            onStart();
        }
    };

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.order_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        vp_order = (ViewPager) findViewById(R.id.vp_order);
        mcpts_order = (MCPagerStrip) findViewById(R.id.mcpts_order);
        tv_begindata = (TextView) findViewById(R.id.tv_begindata);
        tv_enddata = (TextView) findViewById(R.id.tv_enddata);
        findViewById(R.id.ll_begindata).setOnClickListener(this);
        findViewById(R.id.ll_enddata).setOnClickListener(this);
        findViewById(R.id.bt_check).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // Request reads client.getID() for every request, so this stored client must be present
        // before the first onStart.
        client = (CMClient) util.getObjectValue("CMClient");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        lv_submit = new ListView(this);
        lv_confirm = new ListView(this);
        lv_delivery = new ListView(this);
        lv_deliveried = new ListView(this);
        lv_cancel = new ListView(this);
        newListView(lv_submit);
        newListView(lv_confirm);
        newListView(lv_delivery);
        newListView(lv_deliveried);
        newListView(lv_cancel);
        viewContainter[0] = lv_submit;
        viewContainter[1] = lv_confirm;
        viewContainter[2] = lv_delivery;
        viewContainter[3] = lv_deliveried;
        viewContainter[4] = lv_cancel;
        titleContainer[0] = getString(R.string.order_submit);
        titleContainer[1] = getString(R.string.order_confirm);
        titleContainer[2] = getString(R.string.order_deliverying);
        titleContainer[3] = getString(R.string.order_deliveried);
        titleContainer[4] = getString(R.string.order_cancel);
        mcpts_order.setselColor(getResources().getColor(R.color.bg_defaultbutton));
        // The listener is attached here, so every tab change from now on triggers a reload.
        mcpts_order.setViewPager(vp_order, new PagerTabAdapter(titleContainer, viewContainter), listener);
        from = new String[]{"SheetCode", "ClientName", "State", "ID"};
        to = new int[]{R.id.tv_number, R.id.tv_custom, R.id.tv_state, R.id.tv_id};
        begincalendar.setTimeInMillis(System.currentTimeMillis());
        // The default range is the past month. Calendar clamps the day, so from the 31st of a
        // month it lands on the 30th if the previous month has 30 days.
        begincalendar.add(Calendar.MONTH, -1);
        date.setTime(begincalendar.getTimeInMillis());
        tv_begindata.setText(sdf.format(date));
        endcalendar.setTimeInMillis(System.currentTimeMillis());
        date.setTime(endcalendar.getTimeInMillis());
        tv_enddata.setText(sdf.format(date));
        // The pickers only rewrite the date text. Request reads that text, so a picked date takes
        // effect at the next load.
        begindatapicPopWindow = new DatapicPopWindow(this, begincalendar, new DatapicPopWindow.DatePickedListener() {
            @Override
            public void picked(Calendar selectedDate, DatapicPopWindow window) {
                date.setTime(selectedDate.getTimeInMillis());
                tv_begindata.setText(sdf.format(date));
                if (window.isShowing())
                    window.dismiss();
            }
        });
        enddatapicPopWindow = new DatapicPopWindow(this, endcalendar, new DatapicPopWindow.DatePickedListener() {
            @Override
            public void picked(Calendar selectedDate, DatapicPopWindow window) {
                date.setTime(selectedDate.getTimeInMillis());
                tv_enddata.setText(sdf.format(date));
                if (window.isShowing())
                    window.dismiss();
            }
        });
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.ll_begindata:
                begindatapicPopWindow.showAsDropDown(v, 0, 1);
                break;
            case R.id.ll_enddata:
                enddatapicPopWindow.showAsDropDown(v, 0, 1);
                break;
            case R.id.bt_check:
                // Reloads with the dates now shown and the status of the current tab.
                onStart();
                break;
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog uses the same message key as the request so that Response can close it by
        // that key.
        showProgressDialog(MCWebMCMSG.MCMSG_GETORDERLISTBYSTATEJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_GETORDERLISTBYSTATEJSON, 0, 0L);
    }

    @Override
    public RemoteProcessCall Request(int key) {
        //获取订单列表
        RemoteProcessCall call = new RemoteProcessCall();
        call.Namespace = "http://api.example/DataInterface/";
        call.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        switch (key) {
            case MCWebMCMSG.MCMSG_GETORDERLISTBYSTATEJSON:
                call.Method = "Order_GetOrderListByStateJson";
                Map<String, Object> map = new HashMap<>();
                map.put("AuthKey", MCApplication.getInstance().AuthKey);
                map.put("State", state);
                map.put("ClientID", client.getID());
                // Both dates are sent as the displayed yyyy-MM-dd strings, not as calendar values.
                map.put("BeginDate", tv_begindata.getText().toString());
                map.put("EndDate", tv_enddata.getText().toString());
                call.Params = map;
                break;
            default:
                // A null call is returned for any key this screen does not handle.
                call = null;
                break;
        }
        return call;
    }

    @Override
    public WSIResultPack Response(int key, Object response) {
        // The first property of the SOAP result holds the JSON text of the reply.
        String rs = ((SoapObject) response).getProperty(0).toString();
        switch (key) {
            case MCWebMCMSG.MCMSG_GETORDERLISTBYSTATEJSON:
                Type type = new TypeToken<ArrayList<Order>>() {
                }.getType();
                // The reply is read as a JSON array of orders, and list keeps the last one parsed.
                list = gson.fromJson(rs, type);
                List<Map<String, String>> maplist = new ArrayList<>();
                for (Order order : list) {
                    Map<String, String> map = new HashMap<>();
                    map.put("SheetCode", order.getSheetCode());
                    map.put("ClientName", order.getClientName());
                    map.put("State", order.getStateName());
                    // The ID goes into the hidden tv_id view as text, and the row click listener
                    // parses it back.
                    map.put("ID", order.getID() + "");
                    maplist.add(map);
                }
                // A new adapter is built on every reply, so a reload replaces the list's old rows.
                adapter = new SimpleAdapter(this, maplist, R.layout.list_order_item, from, to);
                // The target list depends on state at the moment the reply is handled, so the rows
                // go to whichever tab's status is current then.
                switch (state) {
                    case 2:
                        lv_submit.setAdapter(adapter);
                        break;
                    case 3:
                        lv_confirm.setAdapter(adapter);
                        break;
                    case 4:
                        lv_delivery.setAdapter(adapter);
                        break;
                    case 5:
                        lv_deliveried.setAdapter(adapter);
                        break;
                    case 8:
                        lv_cancel.setAdapter(adapter);
                        break;
                }
                // The progress dialog is closed only in this branch, after the rows are bound.
                removeProgressDialog(MCWebMCMSG.MCMSG_GETORDERLISTBYSTATEJSON);
                break;
        }
        // Returns null for every key.
        return null;
    }

    private void newListView(ListView lv) {
        lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // All five lists share the same divider and the same click behaviour.
        lv.setDivider(getResources().getDrawable(R.drawable.divider_listview));
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                // Reads back the ID that Response wrote as text, for example "1024" becomes 1024,
                // and sends it as the ID extra that OrderDetailActivity expects.
                int ID = Integer.parseInt(tv_id.getText().toString());
                Intent intent = new Intent(OrderActivity.this, OrderDetailActivity.class);
                intent.putExtra("ID", ID);
                startActivity(intent);
            }
        });
    }
}
