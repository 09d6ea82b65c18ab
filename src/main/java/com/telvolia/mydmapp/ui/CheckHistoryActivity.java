/*
 * Shows a four-tab history of inventory checks, with one ListView per tab, filtered by a state
 * code and a begin/end date range. Selecting a tab maps its index to a state code (0→1, 1→2, 2→8,
 * 3→9) and sends an MCMSG_ALLCHECKINVENTORYJSON request. The same request is also sent by the
 * check button and by onStart. Request builds its parameters from the shared state field and the
 * text of the two date labels. Response parses the first SOAP property as a JSON list of maps into
 * list, and setAdapter binds it to the ListView of the current state. Tapping a row opens
 * CheckDetaiActivity with that row's ID.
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

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CheckHistoryActivity extends MYHttpActivity {
    private MCPagerStrip mcpts_checkhistory;
    private ViewPager vp_checkhistory;
    /**
     * Pager pages indexed by tab position; they must keep the same length and order as
     * titleContainer, since both arrays go into one PagerTabAdapter.
     */
    private View[] viewContainter = new View[4];
    private String[] titleContainer = new String[4];


    /**
     * Server state code, sent as the State parameter and used to pick the target list and row
     * label; only 1, 2, 8 and 9 are ever set, and it starts at 1 to match the first tab.
     */
    private int state = 1;
    /**
     * Writes both date labels as yyyy-MM-dd, and Request sends the label text unchanged, so this
     * pattern is also the request's date format.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Calendar begincalendar = Calendar.getInstance();
    private Calendar endcalendar = Calendar.getInstance();
    /**
     * A single Date shared by every formatting step; its time is overwritten right before each
     * format call, so its value at any other moment carries no meaning.
     */
    private Date date = new Date();
    private TextView tv_begindata;
    private TextView tv_enddata;
    /**
     * Rows of the last parsed response; every Response replaces it and setAdapter reads it.
     */
    private ArrayList<Map<String, Object>> list;

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_checkhistory);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.checkhistory_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        vp_checkhistory = (ViewPager) findViewById(R.id.vp_checkhistory);
        mcpts_checkhistory = (MCPagerStrip) findViewById(R.id.mcpts_checkhistory);
        tv_begindata = (TextView) findViewById(R.id.tv_begindata);
        tv_enddata = (TextView) findViewById(R.id.tv_enddata);
        findViewById(R.id.ll_begindata).setOnClickListener(this);
        findViewById(R.id.ll_enddata).setOnClickListener(this);
        findViewById(R.id.bt_check).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        // The lists must exist before newListView configures them and before they are placed in
        // viewContainter for the pager adapter.
        lv_checking = new ListView(this);
        lv_confirmed = new ListView(this);
        lv_revoked = new ListView(this);
        lv_canceled = new ListView(this);
        newListView(lv_checking);
        newListView(lv_confirmed);
        newListView(lv_revoked);
        newListView(lv_canceled);
        viewContainter[0] = lv_checking;
        viewContainter[1] = lv_confirmed;
        viewContainter[2] = lv_revoked;
        viewContainter[3] = lv_canceled;
        titleContainer[0] = getString(R.string.checkhistory_checking);
        titleContainer[1] = getString(R.string.checkhistory_confirmed);
        titleContainer[2] = getString(R.string.checkhistory_revoked);
        titleContainer[3] = getString(R.string.checkhistory_canceled);
        mcpts_checkhistory.setselColor(getResources().getColor(R.color.bg_defaultbutton));
        mcpts_checkhistory.setViewPager(vp_checkhistory, new PagerTabAdapter(titleContainer, viewContainter), listener);

        // Keys of each row map, paired by index with item view ids, so for example the InsertTime
        // value is written into tv_confirmdate.
        from = new String[]{"ID", "WareHouseName", "InsertTime", "State"};
        to = new int[]{R.id.tv_id, R.id.tv_warehouse, R.id.tv_confirmdate, R.id.tv_state};


        // The default range runs from one month back to today; Calendar.add clamps the day, so
        // starting on day 31 gives a begin date on the last day of a shorter previous month.
        begincalendar.setTimeInMillis(System.currentTimeMillis());
        begincalendar.add(Calendar.MONTH, -1);
        date.setTime(begincalendar.getTimeInMillis());
        tv_begindata.setText(sdf.format(date));
        endcalendar.setTimeInMillis(System.currentTimeMillis());
        date.setTime(endcalendar.getTimeInMillis());
        tv_enddata.setText(sdf.format(date));

        // The picker receives begincalendar itself, but the callback only updates the label, and
        // the request reads the label text rather than the calendar.
        begindatapicPopWindow = new DatapicPopWindow(this, begincalendar, new DatapicPopWindow.DatePickedListener() {
            @Override
            public void picked(Calendar calendar, DatapicPopWindow datapicPopWindow) {
                date.setTime(calendar.getTimeInMillis());
                tv_begindata.setText(sdf.format(date));
                if (datapicPopWindow.isShowing())
                    datapicPopWindow.dismiss();
            }
        });

        // Same as the begin picker, but bound to endcalendar and the end label.
        enddatapicPopWindow = new DatapicPopWindow(this, endcalendar, new DatapicPopWindow.DatePickedListener() {
            @Override
            public void picked(Calendar calendar, DatapicPopWindow datapicPopWindow) {
                date.setTime(calendar.getTimeInMillis());
                tv_enddata.setText(sdf.format(date));
                if (datapicPopWindow.isShowing())
                    datapicPopWindow.dismiss();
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
                // Re-queries using the current tab's state and whatever dates the labels show at
                // that moment.
                showProgressDialog(MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON, 0, 0L);
                break;
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
        }
    }

    private DatapicPopWindow begindatapicPopWindow;
    private DatapicPopWindow enddatapicPopWindow;

    ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int arg0) {
            // Maps the tab index to a server state code; an index outside 0 to 3 leaves state
            // unchanged, but a request is still sent.
            switch (arg0) {
                case 0:
                    state = 1;
                    break;
                case 1:
                    state = 2;
                    break;
                case 2:
                    state = 8;
                    break;
                case 3:
                    state = 9;
                    break;

            }
            showProgressDialog(MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON, R.string.loading_data, false);
            sendRequest(MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON, 0, 0L);
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://dataservice.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        // Any code other than MCMSG_ALLCHECKINVENTORYJSON yields null.
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON:
                remoteProcessCall.Method = "CheckInventory_AllCheckInventoryJson";
                Map<String, Object> params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("State", state);
                // Both dates are taken from the label text in sdf's yyyy-MM-dd form, so picking a
                // date changes the request only through its label.
                params.put("BeginDate", tv_begindata.getText().toString());
                params.put("EndDate", tv_enddata.getText().toString());
                remoteProcessCall.Params = params;
                break;
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        // The first SOAP property is read as a JSON array of objects, which Gson turns into a list
        // of string-keyed maps.
        SoapObject soapObject = (SoapObject) response;
        String resultString = soapObject.getProperty(0).toString();
        Type type = new TypeToken<ArrayList<Map<String, Object>>>() {
        }.getType();
        // list is replaced before the request code is checked, so it changes even for codes the
        // switch ignores.
        list = gson.fromJson(resultString, type);
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON:
                // Binds the rows to the list of the current state, then closes the dialog opened
                // under the same request code.
                setAdapter();
                removeProgressDialog(MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON);
                break;
        }
        return null;
    }

    private ListView lv_checking;//审核中
    private ListView lv_confirmed;//已确认
    private ListView lv_revoked;//被撤回
    private ListView lv_canceled;//被取消
    private String[] from;
    private int[] to;

    private void setAdapter() {
        // A new adapter is built for each response; getView lets the default binding fill the row,
        // then rewrites three of its fields.
        SimpleAdapter simpleAdapter = new SimpleAdapter(this, list, R.layout.list_checkhistory_item, from, to){

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position,convertView,parent);
                // After the default binding, the ID text is the Gson double as text, e.g. 12.0; it
                // is rewritten below to 12, which the row click handler then parses with
                // Integer.parseInt.
                TextView tv_id = (TextView) view.findViewById(R.id.tv_id);
                TextView tv_confirmdate = (TextView) view.findViewById(R.id.tv_confirmdate);
                TextView tv_state = (TextView) view.findViewById(R.id.tv_state);
                // Date text longer than nine characters is cut to its first ten, so a value that
                // starts with yyyy-MM-dd keeps only that date part.
                if (tv_confirmdate.getText().toString().length() > 9)
                    tv_confirmdate.setText(tv_confirmdate.getText().toString().subSequence(0, 10));

                // Gson parses numbers as doubles; show the ID as a whole number
                tv_id.setText("" + (int) Double.parseDouble(tv_id.getText().toString()));

                // The label comes from the activity's current state, not from the row's State
                // value, so every row in a list shows its tab's name.
                switch (state) {
                    case 1:
                        tv_state.setText(R.string.checkhistory_checking);
                        break;
                    case 2:
                        tv_state.setText(R.string.checkhistory_confirmed);
                        break;
                    case 8:
                        tv_state.setText(R.string.checkhistory_revoked);
                        break;
                    case 9:
                        tv_state.setText(R.string.checkhistory_canceled);
                        break;
                }
                return view;
            }
        };


        // The target list is chosen by state at the time the response is handled, not at the time
        // the request was sent.
        switch (state) {
            case 1:
                lv_checking.setAdapter(simpleAdapter);
                break;
            case 2:
                lv_confirmed.setAdapter(simpleAdapter);
                break;
            case 8:
                lv_revoked.setAdapter(simpleAdapter);
                break;
            case 9:
                lv_canceled.setAdapter(simpleAdapter);
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loads the current tab each time the activity starts, including when it returns from the
        // detail screen.
        showProgressDialog(MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_ALLCHECKINVENTORYJSON, 0, 0L);
    }

    /**
     * Gives each tab list full width, wrap-content height and the shared divider, and makes a row
     * tap open the detail screen.
     */
    private void newListView(final ListView listView) {
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.setDivider(getResources().getDrawable(R.drawable.divider_listview));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The ID is read from the row's displayed text, which getView has already
                // rewritten to an integer string.
                String ID = ((TextView) view.findViewById(R.id.tv_id)).getText().toString();
                Intent intent = new Intent(CheckHistoryActivity.this, CheckDetaiActivity.class);
                intent.putExtra("ID", Integer.parseInt(ID));
                startActivity(intent);
            }
        });
    }
}
