/*
 * Shows delivery orders in five swipeable tabs (all, to ship, shipped, awaiting sign-in, signed)
 * and opens an order's detail when a row is tapped. Selecting a page runs search, which shows a
 * progress dialog and calls sendRequest with that tab's request code. Request turns the code into
 * a SOAP call that carries only the AuthKey, and Response parses the JSON reply into row maps and
 * binds them to that code's list. The to-ship tab needs two calls in a fixed order, preparing then
 * loading, whose rows are joined in the shared load list. The mCode extra chooses the first tab
 * shown.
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
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.Delivery;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends MYHttpActivity {

    private MCPagerStrip mcpts_myorder;
    private ViewPager vp_myorder;

    private ListView lv_all;
    private ListView lv_departing;
    private ListView lv_willsend;
    private ListView lv_willreceive;
    private ListView lv_received;
    /**
     * Pages and titles are paired by index: viewContainter[i] is shown under titleContainer[i],
     * and positions 0 to 4 are the values search switches on.
     */
    private View[] viewContainter = new View[5];
    private String[] titleContainer = new String[5];

    /**
     * Tab requested by the launching intent's mCode extra; defaults to 0 when the extra is
     * missing.
     */
    private int mCode;
    /**
     * Page index last reported by onPageSelected; search reads it to choose the request.
     */
    private int curPage;
    /**
     * Deliveries from the latest reply of any tab; each Response overwrites it.
     */
    private ArrayList<Delivery> list;
    private SimpleAdapter adapter;
    /**
     * Row map keys and the row view IDs they fill, paired by index. They are set in showContent
     * and needed by every adapter that Response builds.
     */
    private String[] from;
    private int[] to;
    /**
     * Rows for the to-ship tab, filled across two replies: the preparing reply clears and fills
     * it, then the loading reply appends to it.
     */
    private List<Map<String, String>> load = new ArrayList<>();

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://mmp.dataservice.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETTOTALDELIVERYLISTJSON:
                remoteProcessCall.Method = "Delivery_GetTotalDeliveryListJson";
                Map<String, Object> getmap = new HashMap<>();
                getmap.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = getmap;
                break;
            case MCWebMCMSG.MCMSG_GETLOADINGJSON:
                remoteProcessCall.Method = "Delivery_GetLoadingJson";
                Map<String, Object> getmap9 = new HashMap<>();
                getmap9.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = getmap9;
                break;
            case MCWebMCMSG.MCMSG_GETPREPARINGJSON:
                //待发货
                remoteProcessCall.Method = "Delivery_GetPreparingJson";
                Map<String, Object> getmap2 = new HashMap<>();
                getmap2.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = getmap2;
                break;
            case MCWebMCMSG.MCMSG_GETDEPARTINGJSON:
                //已发货
                remoteProcessCall.Method = "Delivery_GetDepartingJson";
                Map<String, Object> getmap3 = new HashMap<>();
                getmap3.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = getmap3;
                break;
            case MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON:
                //已发货未签收
                remoteProcessCall.Method = "Delivery_GetNeedSignInJson";
                Map<String, Object> getmap4 = new HashMap<>();
                getmap4.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = getmap4;
                break;
            case MCWebMCMSG.MCMSG_GETSIGNINJSON:
                //已签收
                remoteProcessCall.Method = "Delivery_GetSignInJson";
                Map<String, Object> getmap5 = new HashMap<>();
                getmap5.put("AuthKey", MCApplication.getInstance().AuthKey);
                remoteProcessCall.Params = getmap5;
                break;
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        // The reply's first property holds the JSON text, which is parsed as a list of deliveries.
        String result = ((SoapObject) response).getProperty(0).toString();
        Type type = new TypeToken<ArrayList<Delivery>>() {
        }.getType();
        list = gson.fromJson(result, type);

        List<Map<String, String>> maplist = new ArrayList<>();
        for (Delivery de : list) {
            Map<String, String> map = new HashMap<>();
            map.put("SheetCode", de.getSheetCode());
            map.put("ClientName", de.getClientName());
            // Numeric states 1 to 4 become localized labels; any other value is shown as its
            // number, so state 7 displays as "7".
            switch (de.getState()) {
                case 1:
                    map.put("State", getString(R.string.expressorder_state1));
                    break;
                case 2:
                    map.put("State", getString(R.string.expressorder_state2));
                    break;
                case 3:
                    map.put("State", getString(R.string.expressorder_state3));
                    break;
                case 4:
                    map.put("State", getString(R.string.expressorder_state4));
                    break;
                default:
                    map.put("State", "" + de.getState());
                    break;
            }
            // The ID is kept as text in the row so that the click handler in newListView can read
            // it back from tv_deliveryid and parse it.
            map.put("ID", de.getID() + "");
            maplist.add(map);
        }
        // One adapter is built for every reply, and the request code then decides which tab's list
        // receives it; the to-ship replies bind load instead.
        adapter = new SimpleAdapter(MyOrderActivity.this, maplist, R.layout.list_myorder_item, from, to);
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETTOTALDELIVERYLISTJSON:
                lv_all.setAdapter(adapter);
                removeProgressDialog(MCWebMCMSG.MCMSG_GETTOTALDELIVERYLISTJSON);
                break;
            case MCWebMCMSG.MCMSG_GETPREPARINGJSON:
                // The "to ship" tab combines preparing and loading deliveries
                load.clear();
                load.addAll(maplist);
                // The loading call is sent only from here, so the two replies form one chain and
                // the tab is bound only when the second reply comes back.
                sendRequest(MCWebMCMSG.MCMSG_GETLOADINGJSON, 0, 0);
                break;
            case MCWebMCMSG.MCMSG_GETLOADINGJSON:
                // Appends to the preparing rows. For example, 3 preparing and 2 loading deliveries
                // give 5 rows in the to-ship tab.
                load.addAll(maplist);
                SimpleAdapter adapter2 = new SimpleAdapter(MyOrderActivity.this, load, R.layout.list_myorder_item, from, to);
                lv_willsend.setAdapter(adapter2);
                // search opened the dialog under the preparing code, so it is removed with that
                // code once the second reply arrives.
                removeProgressDialog(MCWebMCMSG.MCMSG_GETPREPARINGJSON);
                break;
            case MCWebMCMSG.MCMSG_GETDEPARTINGJSON:
                lv_departing.setAdapter(adapter);
                removeProgressDialog(MCWebMCMSG.MCMSG_GETDEPARTINGJSON);
                break;
            case MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON:
                lv_willreceive.setAdapter(adapter);
                removeProgressDialog(MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON);
                break;
            case MCWebMCMSG.MCMSG_GETSIGNINJSON:
                lv_received.setAdapter(adapter);
                removeProgressDialog(MCWebMCMSG.MCMSG_GETSIGNINJSON);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_myorder);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.myorder_title);

        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);

        vp_myorder = (ViewPager) findViewById(R.id.vp_myorder);
        mcpts_myorder = (MCPagerStrip) findViewById(R.id.mcpts_myorder);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // Read here so that showContent can pick the starting tab from it.
        mCode = getIntent().getIntExtra("mCode", 0);
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        // The lists are created in code rather than found in the layout, and each one reaches the
        // pager through viewContainter.
        lv_all = new ListView(this);
        lv_willsend = new ListView(this);
        lv_departing = new ListView(this);
        lv_willreceive = new ListView(this);
        lv_received = new ListView(this);
        newListView(lv_all);
        newListView(lv_willsend);
        newListView(lv_departing);
        newListView(lv_willreceive);
        newListView(lv_received);

        viewContainter[0] = lv_all;
        viewContainter[1] = lv_willsend;
        viewContainter[2] = lv_departing;
        viewContainter[3] = lv_willreceive;
        viewContainter[4] = lv_received;

        titleContainer[0] = getString(R.string.myorder_all);
        titleContainer[1] = getString(R.string.myorder_willsend);
        titleContainer[2] = getString(R.string.myorder_departing);
        titleContainer[3] = getString(R.string.myorder_willreceive);
        titleContainer[4] = getString(R.string.myorder_received);
        mcpts_myorder.setselColor(getResources().getColor(R.color.bg_defaultbutton));
        // listener is handed to the strip together with the pager; its onPageSelected is what
        // drives search.
        mcpts_myorder.setViewPager(vp_myorder,new PagerTabAdapter(titleContainer, viewContainter),listener);

        // from and to are assigned before any request in this method, because Response needs them
        // to build adapters.
        from = new String[]{"SheetCode", "ClientName", "State", "ID"};
        to = new int[]{R.id.tv_number, R.id.tv_custom, R.id.tv_state, R.id.tv_deliveryid};
        switch (mCode) {
            case MCode.MCODE_HomeFragmentALL:
                // Page 0 is already current, so no page change happens here; the request for the
                // all tab is sent directly instead.
                vp_myorder.setCurrentItem(0);
                showProgressDialog(MCWebMCMSG.MCMSG_GETTOTALDELIVERYLISTJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETTOTALDELIVERYLISTJSON, 0, 0);
                break;
            case MCode.MCODE_HomeFragmentWILLSEND:
                // Moving to another page leaves the loading to the page-change path through
                // listener and search.
                vp_myorder.setCurrentItem(1);
                break;
            case MCode.MCODE_HomeFragmentDEPARTING:
                vp_myorder.setCurrentItem(2);
                break;
            case MCode.MCODE_HomeFragmentWILLRECEIVE:
                vp_myorder.setCurrentItem(3);
                break;
            case MCode.MCODE_HomeFragmentRECEIVED:
                vp_myorder.setCurrentItem(4);
                break;
            // Any other mCode leaves page 0 showing and sends no request.
            default:
                break;
        }
    }

    @Override
    public void Click(View v) {
        // Only the title bar's back image is handled, and it acts like the system back button.
        switch (v.getId()) {
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * Gives a list full width, the shared divider, and a click handler that opens the tapped
     * delivery's detail.
     */
    private void newListView(ListView listView) {
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setDivider(getResources().getDrawable(R.drawable.divider_listview));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView tv_deliveryid = (TextView) view.findViewById(R.id.tv_deliveryid);
                // Reads the delivery ID from the row's tv_deliveryid text, which Response filled
                // from the ID key, and passes it as the deliveryID extra.
                int ID = Integer.parseInt(tv_deliveryid.getText().toString());
                Intent intent = new Intent(MyOrderActivity.this, ProductOrderDetailActivity.class);
                intent.putExtra("deliveryID", ID);
                startActivity(intent);

            }
        });
    }

    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // The page is recorded before search so that search requests that page's data; each
            // selection reloads the tab.
            curPage = position;
            search();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Maps the current page to its request code and shows a progress dialog under the same code,
     * which Response removes later. Tab 1 starts the preparing-then-loading chain.
     */
    private void search() {
        switch (curPage) {
            case 0:
                showProgressDialog(MCWebMCMSG.MCMSG_GETTOTALDELIVERYLISTJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETTOTALDELIVERYLISTJSON, 0, 0);
                break;
            case 1:
                showProgressDialog(MCWebMCMSG.MCMSG_GETPREPARINGJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETPREPARINGJSON, 0, 0);
                break;
            case 2:
                showProgressDialog(MCWebMCMSG.MCMSG_GETDEPARTINGJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETDEPARTINGJSON, 0, 0);
                break;
            case 3:
                showProgressDialog(MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETNEEDSIGNINJSON, 0, 0);
                break;
            case 4:
                showProgressDialog(MCWebMCMSG.MCMSG_GETSIGNINJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_GETSIGNINJSON, 0, 0);
                break;
            default:
                break;
        }
    }
}
