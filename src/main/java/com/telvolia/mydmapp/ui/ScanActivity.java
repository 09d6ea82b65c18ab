/*
 * Collects product codes for one delivery, from the camera scanner or from newline-terminated text
 * typed into et_code, and sends the ones not yet submitted to a SOAP web service for batch sign-in
 * or batch loading. It then drives the loading, depart and sign-all steps. Request builds a
 * RemoteProcessCall for each MCWebMCMSG code. Response parses the reply for the same code and can
 * start the next step through sendRequest. The codes live in putINCodes, which is shared by the
 * list adapter, the batch reply handler and the back handler. Unsubmitted codes are kept in a
 * "Codes" preference store under the delivery ID, so they are restored the next time this delivery
 * is opened.
 */
package com.telvolia.mydmapp.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mcslibrary.utils.UniversalInterface;
import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.adapter.PutInCodesViewAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.common.MCode;
import com.telvolia.mydmapp.entity.PutINCode;
import com.telvolia.mydmapp.utils.MYMessageTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ScanActivity extends MYHttpActivity {
    private TextView tv_title;
    private EditText et_code;
    private MCChlidListView mclv_sacncode;
    private PutInCodesViewAdapter adapter;
    /**
     * Read from the "deliveryID" intent extra. A value of 0 is treated as missing and closes the
     * screen. Its string form is the key for the saved code list in codeUtil.
     */
    private int deliveryID;
    /**
     * Chosen by the caller through the "mCode" extra. It selects the title and the visible button
     * row, and whether a successful depart is followed by a sign-all request.
     */
    private int mCode;
    /**
     * Preference store named "Codes". Each entry maps a delivery ID string to the list of codes
     * that were still unsubmitted when the screen was left.
     */
    private SharePreferenceUtil codeUtil;
    /**
     * Scanned codes in the order they were added. AddCode keeps each ProductCode unique, and
     * IsSubmit marks codes already sent in a batch.
     */
    private List<PutINCode> putINCodes = new ArrayList<PutINCode>();
    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall call =new RemoteProcessCall();
        call.Namespace="http://dataservice.example/DataInterface/";
        call.Remote="http://203.0.113.35/RMIF/EBMIFService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_BATSIGNINBYCODEJSON: {
                call.Method = "Delivery_BatSignInByCodeJson";
                Map<String, Object> params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("DeliveryID", deliveryID);
                // For example, unsubmitted codes A1 and B2 are sent as ["A1","B2"].
                params.put("Codes", gson.toJson(getnonSubmitCodes()));
                call.Params = params;
            }
            break;
            case MCWebMCMSG.MCMSG_BATLOADINGBYCODEJSON: {
                call.Method = "Delivery_BatLoadingByCodeJson";
                Map<String, Object> params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("DeliveryID", deliveryID);
                params.put("Codes", gson.toJson(getnonSubmitCodes()));
                call.Params = params;
            }
            break;
            case MCWebMCMSG.MCMSG_LOADING: {
                call.Method = "Delivery_Loading";
                Map<String, Object> params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("DeliveryID", deliveryID);
                call.Params = params;
            }
            break;
            case MCWebMCMSG.MCMSG_DEPART: {
                call.Method = "Delivery_Depart";
                Map<String, Object> params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("DeliveryID", deliveryID);
                call.Params = params;
            }
            break;
            case MCWebMCMSG.MCMSG_SIGNALL: {
                call.Method = "Delivery_SignAll";
                Map<String, Object> params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("DeliveryID", deliveryID);
                call.Params = params;
            }
            break;
            default:
                call = null;
                break;
        }
        return call;
    }


    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        // The reply's property 0 is a numeric string. Property 1 holds either the per-code JSON
        // list for batch calls or a message shown on failure.
        SoapObject result=(SoapObject)response;
        String rs = result.getProperty(0).toString();
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_BATSIGNINBYCODEJSON:
            case MCWebMCMSG.MCMSG_BATLOADINGBYCODEJSON:
                // integer part is the package count, the first three decimals the tin count
                int noorder = (int) Double.parseDouble(rs);
                // Worked example: rs "3.012" gives noorder 3, and (3.012 - 3) * 1000 is about 12,
                // rounded to 12 tins. Math.round absorbs floating error such as 11.9999. A
                // negative rs such as "-1" or "-0.5" makes one part negative and takes the error
                // path.
                int nocarton = (int) Math.round((Double.parseDouble(rs) - noorder) * 1000);
                if (noorder >= 0&&nocarton>= 0) {
                    String title = getString(R.string.scan_batsuccess) + "：" + noorder + getString(R.string.scan_package)+nocarton+getString(R.string.scan_tin)+"！";
                    final ListView lv_batresult = new ListView(this);
                    lv_batresult.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lv_batresult.setDivider(getResources().getDrawable(R.drawable.divider_listview));
                    Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    // Each entry must hold a code and a result separated by a space. The first
                    // token is matched against ProductCode and the second becomes that code's
                    // Result.
                    ArrayList<String> rcodes = gson.fromJson(result.getProperty(1).toString(), type);
                    List<Map<String, String>> listItems = new ArrayList<Map<String, String>>();
                    // Rows already submitted show their stored Result. Every unsubmitted row is
                    // marked submitted here, whether or not the reply lists it, so it is not sent
                    // again.
                    for (int i = 0; i < putINCodes.size(); i++) {
                        Map<String, String> listItem = new HashMap<String, String>();
                        if (putINCodes.get(i).IsSubmit) {
                            listItem.put("Sortid", (i + 1) + "");
                            listItem.put("Code", putINCodes.get(i).ProductCode);
                            listItem.put("Result", putINCodes.get(i).Result);
                        } else {
                            putINCodes.get(i).IsSubmit = true;
                            listItem.put("Sortid", (i + 1) + "");
                            listItem.put("Code", putINCodes.get(i).ProductCode);
                            for (int j = 0; j < rcodes.size(); j++) {
                                if (putINCodes.get(i).ProductCode.equals(rcodes.get(j).split(" ")[0])) {
                                    putINCodes.get(i).Result = rcodes.get(j).split(" ")[1];
                                }
                            }
                            // A code not named in rcodes still has an empty Result and is shown
                            // with the batch-success text.
                            if (putINCodes.get(i).Result.equals("")) {
                                putINCodes.get(i).Result = getString(R.string.scan_batsuccess);
                            }
                            listItem.put("Result", putINCodes.get(i).Result);
                        }
                        listItems.add(listItem);
                    }
                    // The three map keys fill tv_sortid, tv_code and tv_result in
                    // list_batresult_item, so the key names must match the ones put above.
                    SimpleAdapter adapter = new SimpleAdapter(this, listItems, R.layout.list_batresult_item, new String[]{"Sortid", "Code", "Result"}, new int[]{R.id.tv_sortid, R.id.tv_code, R.id.tv_result});
                    lv_batresult.setAdapter(adapter);
                    MYMessageTools.ShowmessageDialog(this, title, null, null, null, null, null, lv_batresult, true);
                    // This case serves both batch requests, so the progress dialogs for both are
                    // cleared.
                    removeProgressDialog(MCWebMCMSG.MCMSG_BATSIGNINBYCODEJSON);
                    removeProgressDialog(MCWebMCMSG.MCMSG_BATLOADINGBYCODEJSON);
                }else{
                    removeProgressDialog(requestCode);
                    showShortToast(R.string.bat_error);
                }
                break;
            case MCWebMCMSG.MCMSG_LOADING:
                // A successful loading starts depart at once. The depart progress dialog is shown
                // before the loading dialog is removed, so progress stays visible throughout.
                if (Integer.parseInt(rs) >= 0) {
                    showProgressDialog(MCWebMCMSG.MCMSG_DEPART, R.string.loading_data, false);
                    sendRequest(MCWebMCMSG.MCMSG_DEPART, 0, 0);
                    showShortToast(R.string.scan_success);
                } else {
                    showShortToast(result.getProperty(1).toString());
                }
                removeProgressDialog(MCWebMCMSG.MCMSG_LOADING);
                break;
            case MCWebMCMSG.MCMSG_DEPART:
                if (Integer.parseInt(rs) >= 0) {
                    // Only the return-without-order mode follows depart with sign-all.
                    if(mCode==MCode.MCODE_MemberShopreturnbynoorder) {
                        showProgressDialog(MCWebMCMSG.MCMSG_SIGNALL, R.string.loading_data, false);
                        sendRequest(MCWebMCMSG.MCMSG_SIGNALL, 0, 0);
                    }
                    showShortToast(R.string.scan_success);
                } else {
                    showShortToast(result.getProperty(1).toString());
                }
                removeProgressDialog(MCWebMCMSG.MCMSG_DEPART);
                break;
            case MCWebMCMSG.MCMSG_SIGNALL:
                if (Integer.parseInt(rs) >= 0) {
                    showShortToast(R.string.scan_success);
                } else {
                    showShortToast(result.getProperty(1).toString());
                }
                removeProgressDialog(MCWebMCMSG.MCMSG_SIGNALL);
                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan);
        // Must be created before showContent reads the saved codes.
        codeUtil = new SharePreferenceUtil(this, "Codes");

    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        tv_title = (TextView) findViewById(R.id.tv_titlebarmiddletext);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        et_code = (EditText) findViewById(R.id.et_code);
        mclv_sacncode = (MCChlidListView) findViewById(R.id.mclv_sacncode);
        findViewById(R.id.bt_scancode).setOnClickListener(this);
        findViewById(R.id.iv_clearcode).setOnClickListener(this);
        findViewById(R.id.bt_confirmsignin).setOnClickListener(this);
        findViewById(R.id.bt_batcode).setOnClickListener(this);
        findViewById(R.id.bt_confirmdelivery).setOnClickListener(this);
        findViewById(R.id.bt_returnbatcode).setOnClickListener(this);
        findViewById(R.id.bt_returnconfirmdelivery).setOnClickListener(this);

        // Text from a keyboard-style scanner reaches AddCode through this watcher.
        et_code.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        mCode = getIntent().getIntExtra("mCode", 0);
        deliveryID = getIntent().getIntExtra("deliveryID", 0);
        // Without a delivery ID no request can be built, so the screen ends here.
        if(deliveryID==0){
            showShortToast(R.string.data_error);
            finish();
        }
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        switch (mCode) {
            case MCode.MCODE_ProductOrderDetailActivitySIGN:
                tv_title.setText(R.string.scan_titlesignin);
                findViewById(R.id.ll_signinbuttons).setVisibility(View.VISIBLE);
                break;
            case MCode.MCODE_ProductOrderDetailActivitySEND:
                tv_title.setText(R.string.scan_titlesend);
                findViewById(R.id.ll_sendbuttons).setVisibility(View.VISIBLE);
                break;
            case MCode.MCODE_MemberShopsendbynoorder:
                tv_title.setText(R.string.scan_titlesendbynoorder);
                findViewById(R.id.ll_sendbuttons).setVisibility(View.VISIBLE);
                break;
            case MCode.MCODE_MemberShopreturnbynoorder:
                tv_title.setText(R.string.scan_titlereturnbynoorder);
                findViewById(R.id.ll_returnbuttons).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        // Called by the adapter with the code to delete. Because codes are unique, at most one
        // entry matches. The stored list is rewritten right away so a saved copy never brings back
        // a deleted code.
        adapter = new PutInCodesViewAdapter(this, putINCodes, new UniversalInterface<Void, String>() {
            @Override
            public Void todo(String s) {
                for (int i = 0; i < putINCodes.size(); i++) {
                    if (putINCodes.get(i).ProductCode.equals(s)) {
                        putINCodes.remove(i);
                        codeUtil.setObjectValue(deliveryID+"", getnonSubmitCodes());
                        adapter.notifyDataSetChanged();
                    }
                }
                return null;
            }
        });
        // Restores codes saved by onBackPressed. They pass through AddCode again, so duplicates
        // are rejected. The adapter is attached only when something was restored; otherwise the
        // first added code attaches it.
        ArrayList<String> saveCodes = (ArrayList<String>) codeUtil.getObjectValue(deliveryID+"");
        if (saveCodes != null && saveCodes.size() > 0) {
            for (String code : saveCodes) {
                AddCode(code);
            }
            mclv_sacncode.setAdapter(adapter);
        }
    }

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.iv_clearcode:
                et_code.setText("");
                break;
            case R.id.bt_scancode:
               // Each returned code goes through AddCode. Re-setting the adapter afterwards
               // redraws the list with the new entries.
               scanQcode(1, 6, new ScanQcodeResult() {
                    @Override
                    public void result(int requestedCode, ArrayList<String> codes, Bitmap bitmap) {
                        if(codes!=null) {
                            for (String code : codes) {
                                AddCode(code);
                            }
                            mclv_sacncode.setAdapter(adapter);
                        }

                    }
                });
                break;
            case R.id.bt_confirmsignin:
                // Sign-in needs at least one unsubmitted code, otherwise the user is asked to add
                // codes first.
                if (getnonSubmitCodes().size() == 0) {
                    showShortToast(R.string.scan_addcodefrist);
                } else {
                    showProgressDialog(MCWebMCMSG.MCMSG_BATSIGNINBYCODEJSON, R.string.loading_data, false);
                    sendRequest(MCWebMCMSG.MCMSG_BATSIGNINBYCODEJSON, 0, 0);
                }
                break;
            case R.id.bt_batcode:
            case R.id.bt_returnbatcode:
                if (getnonSubmitCodes().size() == 0) {
                    showShortToast(R.string.scan_addcodefrist);
                } else {
                    showProgressDialog(MCWebMCMSG.MCMSG_BATLOADINGBYCODEJSON, R.string.loading_data, false);
                    sendRequest(MCWebMCMSG.MCMSG_BATLOADINGBYCODEJSON, 0, 0);
                }
                break;
            case R.id.bt_confirmdelivery:
            case R.id.bt_returnconfirmdelivery:

                // Delivery can be confirmed only after every code has been sent in a batch. The
                // toast starts with the count still pending.
                if (getnonSubmitCodes().size() > 0) {
                    showShortToast(getnonSubmitCodes().size() + getString(R.string.scan_batcodefrist));
                } else {

                    switch (mCode) {
                        case MCode.MCODE_MemberShopsendbynoorder:
                        case MCode.MCODE_MemberShopreturnbynoorder:
                            showProgressDialog(MCWebMCMSG.MCMSG_DEPART, R.string.loading_data, false);
                            sendRequest(MCWebMCMSG.MCMSG_DEPART, 0, 0);
                            break;
                        default: {
                            // With a "State" extra of 2 the loading step is skipped and depart is
                            // sent directly. Otherwise loading is sent, and its success reply
                            // starts depart in Response.
                            if(getIntent().getIntExtra("State", 0)==2){
                                showProgressDialog(MCWebMCMSG.MCMSG_DEPART, R.string.loading_data, false);
                                sendRequest(MCWebMCMSG.MCMSG_DEPART, 0, 0);
                            }else{
                            showProgressDialog(MCWebMCMSG.MCMSG_LOADING, R.string.loading_data, false);
                            sendRequest(MCWebMCMSG.MCMSG_LOADING, 0, 0);}
                        }
                        break;
                    }

                }
                break;
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
            default:
                break;

        }
    }

    /**
     * Rejects an empty code and a code already in the list, each with a toast. It neither redraws
     * nor saves, so callers re-set the adapter and persistence happens only on delete or exit.
     */
    private void AddCode(String c) {
        if (!c.equals("")) {
            for (PutINCode m : putINCodes) {
                if (m.ProductCode.equals(c)) {
                    showShortToast(R.string.scan_codehassacned);
                    return;
                }
            }
            PutINCode mm = new PutINCode();
            mm.ProductCode = c;
            putINCodes.add(mm);
        } else {
            showShortToast(R.string.scan_addcodefrist);
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            Log.d("scanwatch", "onTextChanged is: " + "s is " + s + "," + "start is " + start + "," + "before is " + before + "," + "count is " + count);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            Log.d("scanwatch", "beforeTextChanged is: " + "s is " + s + "," + "start is " + start + "," + "count is " + count + "," + "after is " + after);

        }

        @Override
        public void afterTextChanged(Editable s) {
            String code = s.toString();
            // a newline ends one scanner input; URL-style codes keep only the part after "=" or the last "/"
            if (code.contains("\n")) {
                code = code.replaceAll("\n", "");
                if (code.contains("="))
                    code = code.split("=", -1)[1];
                if (code.contains("/"))
                    code = code.substring(code.lastIndexOf("/") + 1);
                AddCode(code);
                mclv_sacncode.setAdapter(adapter);
                // Clearing the field fires afterTextChanged again with empty text. That text has
                // no newline, so the watcher does not loop.
                et_code.setText("");
            }
        }
    };

    /**
     * Builds a new list on each call, in putINCodes order, with only codes whose IsSubmit is
     * false.
     */
    private List<String> getnonSubmitCodes() {
        List<String> codes = new ArrayList<String>();
        for (PutINCode c : putINCodes) {
            if (!c.IsSubmit)
                codes.add(c.ProductCode);
        }
        return codes;
    }

    @Override
    public void onBackPressed() {
        // With nothing pending, any saved list for this delivery is dropped. Otherwise the dialog
        // shows how many codes are pending and offers three choices.
        if (getnonSubmitCodes().size() == 0) {
            codeUtil.remove(deliveryID+"");
            this.finish();
        } else {
            MYMessageTools.ShowmessageDialog(ScanActivity.this, getString(R.string.scaninventory_dialogtitle), getString(R.string.scaninventory_dialogcontext1) + getnonSubmitCodes().size() + getString(R.string.scaninventory_dialogcontext2), getString(R.string.scaninventory_dialogsaveexit), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Save and exit stores only the unsubmitted codes, the same list the next
                    // showContent restores.
                    codeUtil.setObjectValue(deliveryID+"", getnonSubmitCodes());
                    finish();
                }
            }, getString(R.string.scaninventory_dialogcalcelexit), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // Exit without saving drops the stored list, so those codes are lost.
                    codeUtil.remove(deliveryID+"");
                    finish();
                }
            }, getString(R.string.scaninventory_dialogcalcel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            }, null, true);

        }
    }


}
