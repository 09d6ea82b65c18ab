/*
 * Shows one inventory check, chosen by the "ID" intent extra, and lets the user continue, cancel,
 * confirm or unconfirm it through a SOAP service. Each onStart shows a progress dialog and
 * requests the check as JSON. Response parses that JSON into checkInventory, fills the header
 * fields and the item list, and picks the visible button row from the check's state. For a state-1
 * check, a second request asks whether checking is allowed today and hides the check buttons if it
 * is not. Cancel, confirm and unconfirm each pass through a confirmation dialog, send their
 * request, toast the outcome and then call onStart to reload the check.
 */
package com.telvolia.mydmapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.adapter.CheckDetailAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.CheckInventory;
import com.telvolia.mydmapp.utils.MYMessageTools;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CheckDetaiActivity extends MYHttpActivity {

    /* 非static-findviewyid */

    private TextView tv_id;
    private TextView tv_whname;
    private TextView tv_confirmuser;
    private TextView tv_confirmdate;
    private TextView tv_state;
    private MCChlidListView mclv_checkdetail;

    /**
     * Sent as CheckID by every request except the can-check-today one. A value of 0 means the
     * extra was missing.
     */
    private int ID;
    /**
     * The last check loaded from the service. It is null until the first reply and is read by show
     * and by the confirm dialog's message.
     */
    private CheckInventory checkInventory;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        // All five codes share the namespace and endpoint; each case builds its own parameter map.
        RemoteProcessCall rpc = new RemoteProcessCall();
        rpc.Namespace = "http://dataservice.example/DataInterface/";
        rpc.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETCHECKJSON:
                rpc.Method = "CheckInventory_GetCheckJson";
                Map<String, Object> params1 = new HashMap<String, Object>();
                params1.put("AuthKey", MCApplication.getInstance().AuthKey);
                params1.put("CheckID", ID);
                rpc.Params = params1;
                break;
            case MCWebMCMSG.MCMSG_CHECKINVENTORYCANCEL:
                rpc.Method = "CheckInventory_Cancel";
                Map<String, Object> params2 = new HashMap<String, Object>();
                params2.put("AuthKey", MCApplication.getInstance().AuthKey);
                params2.put("CheckID", ID);
                rpc.Params = params2;
                break;
            case MCWebMCMSG.MCMSG_CHECKINVENTORYCONFIRM:
                rpc.Method = "CheckInventory_Confirm";
                Map<String, Object> params3 = new HashMap<String, Object>();
                params3.put("AuthKey", MCApplication.getInstance().AuthKey);
                params3.put("CheckID", ID);
                rpc.Params = params3;
                break;
            // Only AuthKey is sent here, with no CheckID, so the answer does not depend on which
            // check is shown.
            case MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY:
                rpc.Method = "CheckInventory_CanCheckToday";
                Map<String, Object> params4 = new HashMap<String, Object>();
                params4.put("AuthKey", MCApplication.getInstance().AuthKey);
                rpc.Params = params4;
                break;
            case MCWebMCMSG.MCMSG_CHECKINVENTORYUNCONFIRM:
                rpc.Method = "CheckInventory_UnConfirm";
                Map<String, Object> params5 = new HashMap<String, Object>();
                params5.put("AuthKey", MCApplication.getInstance().AuthKey);
                params5.put("CheckID", ID);
                rpc.Params = params5;
                break;
            default:
                rpc = null;
                break;
        }
        return rpc;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        SoapObject so = (SoapObject) response;
        // The first property is read as text for every code: it is the JSON body for
        // MCMSG_GETCHECKJSON and the status value for the other codes.
        String result = so.getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_GETCHECKJSON:
                Type type = new TypeToken<CheckInventory>() {
                }.getType();
                // If parsing yields null, the fields and buttons keep whatever they showed before.
                checkInventory = gson.fromJson(result, type);
                if (checkInventory != null) {
                    show();
                }
                // State 1 is the only state that shows the check buttons, so only then is today's
                // permission asked. The second progress dialog opens before the first one is
                // removed.
                if (checkInventory != null && checkInventory.getState() == 1) {
                    showProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY, R.string.loading_data, false);
                    sendRequest(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY, 0, 0);
                }
                removeProgressDialog(MCWebMCMSG.MCMSG_GETCHECKJSON);
                break;
            case MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY:
                // "0" means checking is allowed. Any other value puts the reason in the second
                // property and hides the check buttons that show had just made visible.
                if (!result.equals("0")) {
                    showShortToast(so.getProperty(1).toString());
                    findViewById(R.id.ll_checkbuttons).setVisibility(View.GONE);
                }
                removeProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY);
                break;
            // The confirm and cancel cases have no break, so execution falls into the cases below.
            // A confirm reply removes all three action dialogs, a cancel reply removes the cancel
            // and unconfirm dialogs, and all three share the toast and the reload below.
            case MCWebMCMSG.MCMSG_CHECKINVENTORYCONFIRM:
                removeProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYCONFIRM);
            case MCWebMCMSG.MCMSG_CHECKINVENTORYCANCEL:
                removeProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCEL);
            case MCWebMCMSG.MCMSG_CHECKINVENTORYUNCONFIRM:
                removeProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYUNCONFIRM);
                // The status is parsed as an integer; zero or more means success. Example: "0"
                // shows checkdetail_success, while "-1" shows the service's message from the
                // second property.
                if (Integer.parseInt(result) >= 0) {
                    showShortToast(R.string.checkdetail_success);
                } else {
                    showShortToast(so.getProperty(1).toString());
                }
                // Calling onStart runs the override above, which requests the check again so the
                // shown state and buttons follow the change.
                onStart();
                break;
            default:
                break;
        }
        return null;
    }

    private void show() {
        // State 1 shows ll_checkbuttons and state 2 shows ll_unconfirmbuttons. State 3 and any
        // other value hide both rows.
        switch (checkInventory.getState()) {
            case 1:
                findViewById(R.id.ll_checkbuttons).setVisibility(View.VISIBLE);
                findViewById(R.id.ll_unconfirmbuttons).setVisibility(View.GONE);
                break;
            case 2:
                findViewById(R.id.ll_checkbuttons).setVisibility(View.GONE);
                findViewById(R.id.ll_unconfirmbuttons).setVisibility(View.VISIBLE);
                break;
            case 3:
            default:
                findViewById(R.id.ll_checkbuttons).setVisibility(View.GONE);
                findViewById(R.id.ll_unconfirmbuttons).setVisibility(View.GONE);
                break;
        }
        // Appending "" turns the int into text; a bare int passed to setText would be taken as a
        // string resource id.
        tv_id.setText(checkInventory.getID() + "");
        tv_whname.setText(checkInventory.getWareHouseName());
        tv_confirmuser.setText(checkInventory.getConfirmUserName());
        tv_confirmdate.setText(checkInventory.getInsertTime());
        tv_state.setText(checkInventory.getStateName());
        // A new adapter is built on each load from the check's current item list.
        mclv_checkdetail.setAdapter(new CheckDetailAdapter(this, checkInventory.getItems(), R.layout.list_checkdetail_item));
    }

    /* 重写系统方法-onCreate */

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_checkdetail);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.checkdetail_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        tv_id = (TextView) findViewById(R.id.tv_id);
        tv_whname = (TextView) findViewById(R.id.tv_whname);
        tv_confirmuser = (TextView) findViewById(R.id.tv_confirmuser);
        tv_confirmdate = (TextView) findViewById(R.id.tv_confirmdate);
        tv_state = (TextView) findViewById(R.id.tv_state);
        mclv_checkdetail = (MCChlidListView) findViewById(R.id.mclv_checkdetail);
        findViewById(R.id.bt_continuecheck).setOnClickListener(this);
        findViewById(R.id.bt_cancelcheck).setOnClickListener(this);
        findViewById(R.id.bt_confirmcheck).setOnClickListener(this);
        findViewById(R.id.bt_unconfirmcheck).setOnClickListener(this);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // A missing extra yields the default 0. The screen then shows data_error and finishes.
        ID = getIntent().getIntExtra("ID", 0);
        if (ID == 0) {
            showShortToast(R.string.data_error);
            finish();
        }
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because the request is made in onStart, the check reloads each time the screen becomes
        // visible again, for example after returning from ScanInventoryActivity.
        showProgressDialog(MCWebMCMSG.MCMSG_GETCHECKJSON, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_GETCHECKJSON, 0, 0);
    }

    /* findviewyid-click */

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.bt_continuecheck:
                // The scanning screen receives the same check ID under the same "ID" key.
                Intent intent = new Intent(this, ScanInventoryActivity.class);
                intent.putExtra("ID", ID);
                startActivity(intent);
                break;
            case R.id.bt_confirmcheck:
                // The message places checkInventory.getDifference() between two strings, so this
                // button relies on a check already being loaded. The positive button sends the
                // confirm request under a progress dialog keyed by the code that Response removes.
                MYMessageTools.ShowmessageDialog(this, getString(R.string.productod_dialogtitle),
                        getString(R.string.checkdetail_dialogconfirmcheck1) + checkInventory.getDifference()
                                + getString(R.string.checkdetail_dialogconfirmcheck2),
                        getString(R.string.checkdetail_dialogsure),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYCONFIRM, R.string.loading_data, false);
                                sendRequest(MCWebMCMSG.MCMSG_CHECKINVENTORYCONFIRM, 0, 0);
                                // The dialog closes after the request is sent; the negative button
                                // only closes it.
                                dialog.cancel();
                            }
                        }, getString(R.string.checkdetail_dialogcancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, null, true);
                break;
            case R.id.bt_cancelcheck:
                // Cancel and unconfirm follow the same dialog pattern as confirm, but pass
                // resource ids instead of built strings.
                MYMessageTools.ShowmessageDialog(this, R.string.productod_dialogtitle, R.string.checkdetail_dialogcancelcheck, R.string.checkdetail_dialogsure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCEL, R.string.loading_data, false);
                                sendRequest(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCEL, 0, 0);
                                dialog.cancel();
                            }
                        }, R.string.checkdetail_dialogcancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, null, true);
                break;
            case R.id.bt_unconfirmcheck:
                // Unconfirm is reachable from ll_unconfirmbuttons, which show makes visible only
                // for a state-2 check.
                MYMessageTools.ShowmessageDialog(this, R.string.productod_dialogtitle, R.string.checkdetail_dialogunconfirmcheck, R.string.checkdetail_dialogsure,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYUNCONFIRM, R.string.loading_data, false);
                                sendRequest(MCWebMCMSG.MCMSG_CHECKINVENTORYUNCONFIRM, 0, 0);
                                dialog.cancel();
                            }
                        }, R.string.checkdetail_dialogcancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, null, true);
                break;
            case R.id.iv_titlebarleftimg:
                // The back arrow in the title bar behaves like the system back key.
                onBackPressed();
                break;
            default:
                break;
        }
    }
}
