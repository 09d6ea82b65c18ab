/*
 * Runs a stock-check screen where product codes are collected by typing, by a scan callback or
 * from a saved draft, then sent in one batch for the check whose ID the Intent carries. On start,
 * a remote call asks whether checking is allowed today and closes the screen if not. Codes live in
 * putINCodes, which backs the list adapter and is filtered by getnonSubmitCodes so that only
 * unsent codes go into each batch. The batch reply marks those codes as submitted and attaches a
 * per-code result shown in a dialog. Unsent codes can be saved to shared preferences under the
 * check ID and restored on the next visit.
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
import com.telvolia.mcslibrary.activity.BaseActivity;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mcslibrary.utils.UniversalInterface;
import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.adapter.PutInCodesViewAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.PutINCode;
import com.telvolia.mydmapp.utils.MYMessageTools;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

/**
 * @ClassName: ScanInventoryActivity
 * @Description: 扫码盘点
 */
public class ScanInventoryActivity extends MYHttpActivity {
    /**
     * Check ID from the Intent; 0 means it is missing. Its decimal string is also the preference
     * key for the saved draft.
     */
    private int ID;
    private EditText et_code;
    private MCChlidListView mclv_sacncode;
    private PutInCodesViewAdapter adapter;
    /**
     * Scanned codes in the order they were added, both sent and unsent; the same list instance is
     * handed to the adapter, so edits here show after notifyDataSetChanged or setAdapter.
     */
    private List<PutINCode> putINCodes = new ArrayList<>();
    /**
     * Preference store named "Codes" that holds the unsent code list per check ID.
     */
    private SharePreferenceUtil codeUtil;
    @Override
    public RemoteProcessCall Request(int RequestCode) {
        // Builds the SOAP call for a request code; any code not handled below yields null.
        RemoteProcessCall rpc = new RemoteProcessCall();
        rpc.Namespace = "http://mmp.example/DataInterface/";
        rpc.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        switch (RequestCode) {
            case MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY:
                rpc.Method = "CheckInventory_CanCheckToday";
                HashMap<String, Object> params1 = new HashMap<>();
                params1.put("AuthKey", MCApplication.getInstance().AuthKey);
                rpc.Params = params1;
                break;
            case MCWebMCMSG.MCMSG_BATCHECKBYCODEJSON:
                rpc.Method = "CheckInventory_BatCheckByCodeJson";
                HashMap<String, Object> params2 = new HashMap<>();
                params2.put("AuthKey", MCApplication.getInstance().AuthKey);
                params2.put("CheckID", ID);
                // Only codes not yet submitted are serialised as a JSON string array, so a second
                // batch does not resend codes already checked.
                params2.put("Codes", gson.toJson(getnonSubmitCodes()));
                rpc.Params = params2;
                break;
            default:
                rpc = null;
                break;
        }
        return rpc;
    }

    @Override
    public WSIResultPack Response(int RequestCode, Object ResultObject) {
        // Property 0 is a status string that each branch interprets differently; property 1
        // carries a message or a JSON payload.
        SoapObject so = (SoapObject) ResultObject;
        String result = so.getProperty(0).toString();
        switch (RequestCode) {
            case MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY:
                removeProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY);
                // "0" means checking is allowed; any other status shows the server message and
                // closes the screen.
                if (!result.equals("0")) {
                    showShortToast(so.getProperty(1).toString());
                    finish();
                }
                break;
            case MCWebMCMSG.MCMSG_BATCHECKBYCODEJSON:
                // The reply packs two counts into one decimal: the integer part is the number
                // succeeded and the first three fractional digits the number failed. For "12.003",
                // success is 12 and faile is round(0.003 × 1000) = 3.
                int success = (int) Double.parseDouble(result);
                int faile = (int) Math.round((Double.parseDouble(result) - success) * 1000);
                // A negative part is read as a failed batch and only an error toast is shown.
                if (success >= 0 && faile >= 0) {
                    String Message = getString(R.string.scan_batsuccess) + "：" + success + getString(R.string.scan_package) + faile + getString(R.string.scan_tin) + "！";
                    ListView lv_batresult = new ListView(this);
                    lv_batresult.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    lv_batresult.setDivider(getResources().getDrawable(R.drawable.divider_listview));
                    Type type = new TypeToken<ArrayList<String>>() {}.getType();
                    // Property 1 is a JSON array of strings, each read as "<code> <result>".
                    ArrayList<String> list = gson.fromJson(so.getProperty(1).toString(), type);
                    List<Map<String, String>> data = new ArrayList<>();
                    // Rows cover every code, including ones from earlier batches; Sortid is the
                    // 1-based position in putINCodes.
                    for (int i = 0; i < putINCodes.size(); i++) {
                        Map<String, String> map = new HashMap<>();
                        if (putINCodes.get(i).IsSubmit) {
                            map.put("Sortid", "" + (i + 1));
                            map.put("Code", putINCodes.get(i).ProductCode);
                            map.put("Result", putINCodes.get(i).Result);
                        } else {
                            // Marking the code submitted removes it from getnonSubmitCodes, so
                            // later batches and the back-press prompt skip it.
                            putINCodes.get(i).IsSubmit = true;
                            map.put("Sortid", "" + (i + 1));
                            map.put("Code", putINCodes.get(i).ProductCode);
                            for (int j = 0; j < list.size(); j++) {
                                // The first space-separated token is matched against the code and
                                // the second becomes its result, e.g. "AB12 duplicate" sets Result
                                // to "duplicate" for code AB12.
                                if (putINCodes.get(i).ProductCode.equals(list.get(j).split(" ")[0])) {
                                    putINCodes.get(i).Result = list.get(j).split(" ")[1];
                                }
                            }
                            // A code with no matching entry keeps an empty Result and is shown as
                            // a success.
                            if (putINCodes.get(i).Result.equals(""))
                                putINCodes.get(i).Result = getString(R.string.scan_batsuccess);
                            map.put("Result", putINCodes.get(i).Result);
                        }
                        data.add(map);
                    }
                    lv_batresult.setAdapter(new SimpleAdapter(this, data, R.layout.list_batresult_item,
                            new String[]{"Sortid", "Code", "Result"}, new int[]{R.id.tv_sortid, R.id.tv_code, R.id.tv_result}));
                    MYMessageTools.ShowmessageDialog(this, Message, null, null, null, null, null, lv_batresult, true);
                    removeProgressDialog(MCWebMCMSG.MCMSG_BATCHECKBYCODEJSON);
                } else {
                    removeProgressDialog(MCWebMCMSG.MCMSG_BATCHECKBYCODEJSON);
                    showShortToast(R.string.bat_error);
                }


                break;
            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scaninventory);
        // The preference store is opened here because showContent reads the saved draft from it.
        codeUtil=new SharePreferenceUtil(this,"Codes");
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.scaninventory_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        et_code = (EditText) findViewById(R.id.et_code);
        mclv_sacncode = (MCChlidListView) findViewById(R.id.mclv_sacncode);
        findViewById(R.id.bt_scancode).setOnClickListener(this);
        findViewById(R.id.iv_clearcode).setOnClickListener(this);
        findViewById(R.id.bt_batcode).setOnClickListener(this);

        et_code.addTextChangedListener(mTextWatcher);


    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // A missing ID shows an error and closes the screen before any request is made.
        ID = getIntent().getIntExtra("ID", 0);
        if (ID == 0) {
            showShortToast(R.string.data_error);
            finish();
        }
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        // The adapter's callback gets a code to delete; it drops that entry, rewrites the saved
        // draft to the remaining unsent codes and refreshes the list.
        adapter = new PutInCodesViewAdapter(this, putINCodes, new UniversalInterface<Void, String>() {
            @Override
            public Void todo(String parame) {
                for (int i = 0; i < putINCodes.size(); i++) {
                    if (putINCodes.get(i).ProductCode.equals(parame)) {
                        putINCodes.remove(i);
                        codeUtil.setObjectValue(""+ID,getnonSubmitCodes());
                        adapter.notifyDataSetChanged();
                    }
                }
                return null;
            }
        });
        // The today check is sent before the draft is restored; its reply may close the screen
        // after codes are already loaded.
        showProgressDialog(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_CHECKINVENTORYCANCHECKTODAY,0,0);

        // Restores codes saved by onBackPressed or by the delete callback; the adapter is attached
        // only when something was restored, otherwise the first add does it.
        ArrayList<String>codes= (ArrayList<String>) codeUtil.getObjectValue(""+ID);
        if (codes!=null&&codes.size()>0){
            for (String code:codes){
                AddCode(code);
            }
            mclv_sacncode.setAdapter(adapter);
        }

    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("scanlog", "onTextChanged is: s is " + s + ",start is " + start + ",before is " + before + ",count is " + count);

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("scanlog", "beforeTextChanged is: s is " + s + ",start is " + start + ",count is " + count + ",after is " + after);

        }

        @Override
        public void afterTextChanged(Editable s) {
            String result = s.toString();
            // Text counts as a finished code only once it contains a newline. For
            // "x?id=AB/CD12\n", the newline is removed, the part after the first "=" gives
            // "AB/CD12", and the part after the last "/" gives "CD12".
            if (result.contains("\n")) {
                result = result.replaceAll("\n", "");
                if (result.contains("="))
                    result = result.split("=", -1)[1];
                if (result.contains("/")) {
                    result = result.substring(result.lastIndexOf("/") + 1);
                }
                AddCode(result);
                mclv_sacncode.setAdapter(adapter);
                // Clearing the field fires afterTextChanged again with empty text, which has no
                // newline and so adds nothing.
                et_code.setText("");
            }
        }
    };

    @Override
    public void Click(View v) {


        switch (v.getId()) {
            case R.id.iv_clearcode:
                et_code.setText("");
                break;
            case R.id.bt_scancode:
                // Each returned code goes through AddCode, so empty and duplicate codes are
                // rejected one by one with a toast.
                scanQcode(1, 6, new BaseActivity.ScanQcodeResult() {
                    @Override
                    public void result(int requestCode, ArrayList<String> results, Bitmap backimg) {
                        if (results != null) {
                            for (String code : results) {
                                AddCode(code);
                            }
                            mclv_sacncode.setAdapter(adapter);
                        }
                    }
                });
                break;
            case R.id.bt_batcode:
                // The batch is refused when every code is already submitted or the list is empty.
                if (getnonSubmitCodes().size()==0) {
                    showShortToast(R.string.scan_addcodefrist);
                } else {
                    showProgressDialog(MCWebMCMSG.MCMSG_BATCHECKBYCODEJSON, R.string.loading_data, false);
                    sendRequest(MCWebMCMSG.MCMSG_BATCHECKBYCODEJSON,0,0);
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
     * Rejects empty input and any code already in the list, sent or not, with a toast; callers
     * must refresh the list view themselves.
     */
    private void AddCode(String result) {
        if (!result.equals("")) {
            for (PutINCode putINCode : putINCodes) {
                if (putINCode.ProductCode.equals(result)) {
                    showShortToast(R.string.scan_codehassacned);
                    return;
                }
            }
            PutINCode putINCode = new PutINCode();
            putINCode.ProductCode = result;
            putINCodes.add(putINCode);
        } else {
            showShortToast(R.string.scan_addcodefrist);
        }
    }

    /**
     * Returns the unsubmitted product codes in list order; this set is what gets sent and what
     * gets saved as the draft.
     */
    private List<String> getnonSubmitCodes() {
        List<String> codes=new ArrayList<>();
        for (PutINCode putincode:putINCodes){
            if (!putincode.IsSubmit){
                codes.add(putincode.ProductCode);
            }
        }
        return codes;
    }
    @Override
    public void onBackPressed() {
        // With nothing pending, any saved draft for this check is deleted; otherwise a dialog
        // offers save and exit, discard and exit, or stay.
        if (getnonSubmitCodes().size()==0){
           codeUtil.remove(""+ID);
           finish();
        }else {
            MYMessageTools.ShowmessageDialog(this, getString(R.string.scaninventory_dialogtitle), getString(R.string.scaninventory_dialogcontext1)+getnonSubmitCodes().size()+getString(R.string.scaninventory_dialogcontext2), getString(R.string.scaninventory_dialogsaveexit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    codeUtil.setObjectValue(""+ID,getnonSubmitCodes());
                    finish();
                }
            }, getString(R.string.scaninventory_dialogcalcelexit), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    codeUtil.remove(""+ID);
                    finish();
                }
            },getString(R.string.scaninventory_dialogcalcel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            } , null, true);
        }

    }
}
