/*
 * Lists a retailer's point changes between two dates that the user picks in drop-down date
 * windows. showContent fills both date labels with one month ago and today, and builds the two
 * pickers, which rewrite the labels when a date is chosen. The check button calls search, which
 * shows a progress dialog and sends the request. Request reads the label text as the date range.
 * Response parses the returned JSON array into maps and binds them to the list through the from/to
 * mapping.
 */
package com.telvolia.mydmapp.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.widget.DatapicPopWindow;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.UserInfo;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class PointChangeHistory extends MYHttpActivity {

    private TextView tv_begindata;
    private TextView tv_enddata;
    private ListView lv_pointchangehistory;
    private UserInfo userInfo;
    /**
     * The year-month-day text this produces is also the text sent to the service, so changing the
     * pattern changes what the server receives.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private Calendar begincalendar = Calendar.getInstance();
    private Calendar endcalendar = Calendar.getInstance();
    /**
     * Shared scratch value for showContent and both picker callbacks; each caller sets its time
     * just before formatting, so nothing carries over between calls.
     */
    private Date date = new Date();
    private DatapicPopWindow begindatapicPopWindow;
    private DatapicPopWindow enddatapicPopWindow;
    /**
     * Map keys and row view ids, paired by index; both are filled in showContent before any
     * response is bound.
     */
    private String[] from;
    private int[] to;
    private ArrayList<Map<String, Object>> list = new ArrayList<>();

    /**
     * Builds the SOAP call for the list request and returns null for any other code. The date
     * range is whatever text the two labels show at the moment of sending.
     */
    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall mcsc = new RemoteProcessCall();
        mcsc.Namespace = "http://ws.vendor.example/DataInterface/";
        mcsc.Remote = "http://203.0.113.35/RMIF/RMIFService.asmx";

        HashMap<String, Object> mParams;
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETRETAILERACCOUNTCHANGEDETAILLISTJSON:
                mcsc.Method = "GetRetailerAccountChangeDetailListJson";
                mParams = new HashMap<>();
                mParams.put("AuthKey", MCApplication.getInstance().AuthKey);
                mParams.put("ClientID", userInfo.getClientID());
                mParams.put("BeginDate", tv_begindata.getText().toString());
                mParams.put("EndDate", tv_enddata.getText().toString());
                mcsc.Params = mParams;
                break;
            default:
                mcsc = null;
                break;
        }
        return mcsc;
    }

    /**
     * The reply's first property holds a JSON string. For the list request, the list is replaced
     * with the parsed maps, a new adapter is attached and the dialog opened in search is closed.
     */
    @Override
    public WSIResultPack Response(int requestCode, Object result) {
        SoapObject so = (SoapObject) result;
        String json = so.getProperty(0).toString();
        Type type;
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETRETAILERACCOUNTCHANGEDETAILLISTJSON:
                type = new TypeToken<ArrayList<Map<String, Object>>>() {
                }.getType();
                list = gson.fromJson(json, type);
                // The adapter copies the "Points", "ChangeTypeName" and "InsertTime" values into
                // the row views; getView only shortens the date text afterwards, so values of ten
                // characters or fewer pass through unchanged.
                lv_pointchangehistory.setAdapter(new SimpleAdapter(this, list, R.layout.list_pointchange_item, from, to) {
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        TextView tv_date = (TextView) v.findViewById(R.id.tv_date);
                        // keep only the date part of the timestamp
                        if (tv_date.getText().toString().length() > 10)
                            tv_date.setText(tv_date.getText().toString().substring(0, 10));
                        return v;
                    }
                });
                removeProgressDialog(MCWebMCMSG.MCMSG_GETRETAILERACCOUNTCHANGEDETAILLISTJSON);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pointchangehistory);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.pointchangehistory_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        tv_begindata = (TextView) findViewById((R.id.tv_begindata));
        tv_enddata = (TextView) findViewById(R.id.tv_enddata);
        lv_pointchangehistory = (ListView) findViewById(R.id.lv_pointchangehistory);
        findViewById(R.id.ll_begindata).setOnClickListener(this);
        findViewById(R.id.ll_enddata).setOnClickListener(this);
        findViewById(R.id.bt_check).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // The stored user's client id is sent with each list request.
        userInfo = (UserInfo) util.getObjectValue("UserInfo");
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        from = new String[]{"Points", "ChangeTypeName", "InsertTime"};
        to = new int[]{R.id.tv_point, R.id.tv_type, R.id.tv_date};
        // The start date is one month before now; Calendar.add clamps the day, so on the 31st,
        // when the previous month has 30 days, it lands on the 30th.
        begincalendar.setTimeInMillis(System.currentTimeMillis());
        begincalendar.add(Calendar.MONTH, -1);
        date.setTime(begincalendar.getTimeInMillis());
        tv_begindata.setText(sdf.format(date));

        endcalendar.setTimeInMillis(System.currentTimeMillis());
        date.setTime(endcalendar.getTimeInMillis());
        tv_enddata.setText(sdf.format(date));

        // Each picker gets its own Calendar; the callback formats the picked date into its label
        // and dismisses the window if it is still showing.
        begindatapicPopWindow = new DatapicPopWindow(this, begincalendar, new DatapicPopWindow.DatePickedListener() {
            @Override
            public void picked(Calendar calendar, DatapicPopWindow datapicPopWindow) {
                date.setTime(calendar.getTimeInMillis());
                tv_begindata.setText(sdf.format(date));
                if (datapicPopWindow.isShowing())
                    datapicPopWindow.dismiss();
            }
        });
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

    /**
     * The dialog is opened under the same request code that Response later uses to remove it.
     */
    private void search() {
        showProgressDialog(MCWebMCMSG.MCMSG_GETRETAILERACCOUNTCHANGEDETAILLISTJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_GETRETAILERACCOUNTCHANGEDETAILLISTJSON, 0, 0);
    }

    /**
     * A date row opens its picker just below itself, the check button runs the search and the back
     * image acts like the back key.
     */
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
                search();
                break;
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
        }
    }
}
