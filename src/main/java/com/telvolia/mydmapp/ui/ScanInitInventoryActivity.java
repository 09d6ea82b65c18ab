/*
 * Runs a scan screen for one put-in record: codes come from a typed or scanner-fed text box, a
 * camera scan, or codes saved in preferences, and each is held once in putINCodes with a flag for
 * whether it has been uploaded. Click sends a batch upload of the unuploaded codes, or a confirm
 * or cancel of the record, by request code; Request builds each remote call and Response parses
 * the reply by the same code. Confirm, cancel and the detail view stay blocked while any scanned
 * code is still unuploaded. Leaving with unuploaded codes offers to save them under the record ID
 * for the next visit.
 */
package com.telvolia.mydmapp.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import com.telvolia.mcslibrary.utils.MessageTools;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mcslibrary.utils.UniversalInterface;
import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.adapter.PutInCodesViewAdapter;
import com.telvolia.mydmapp.common.MCWebMCMSG;
import com.telvolia.mydmapp.entity.PutINCode;
import com.telvolia.mydmapp.utils.MYMessageTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class ScanInitInventoryActivity extends MYHttpActivity {

    private EditText et_code;
    private MCChlidListView mclv_sacncode;
    /**
     * Record ID read from the launching intent; 0 means it was missing. It keys the saved-code
     * preference entry and goes as PutInID in every remote call.
     */
    private int ID;
    /**
     * Single list shared with the row adapter, so removals made through the adapter callback and
     * flags set in Response show up in both.
     */
    private List<PutINCode> putINCodes = new ArrayList<PutINCode>();
    private PutInCodesViewAdapter adapter;
    /**
     * Preference store holding unuploaded codes per record, keyed by the ID as a string.
     */
    private SharePreferenceUtil codeUtil;

    /**
     * Builds the remote call for a request code; an unknown code yields null. The batch call
     * serializes the codes that are unuploaded at the moment it is built into a JSON array, so the
     * list sent is the one Response later marks as uploaded.
     */
    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall remoteProcessCall = new RemoteProcessCall();
        remoteProcessCall.Namespace = "http://dataservice.example/DataInterface/";
        remoteProcessCall.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_PUTIN_BATPUTINBYCODE:
                remoteProcessCall.Method = "PutIn_BatPutInByCodeJson";
                Map<String, Object> params = new HashMap<>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("PutInID", ID);
                params.put("Codes", gson.toJson(getnonSubmitCodes()));
                params.put("Product", 0);
                params.put("LotNumber", "");
                remoteProcessCall.Params = params;
                break;
            case MCWebMCMSG.MCMSG_PUTIN_CONFIRMPUTIN:
                remoteProcessCall.Method = "PutIn_ConfirmPutIn";
                Map<String, Object> checkparams = new HashMap<>();
                checkparams.put("AuthKey", MCApplication.getInstance().AuthKey);
                checkparams.put("PutInID", ID);
                remoteProcessCall.Params = checkparams;
                break;
            case MCWebMCMSG.MCMSG_PUTIN_CANCELPUTIN:
                remoteProcessCall.Method = "PutIn_CancelPutIn";
                Map<String, Object> cancelparams = new HashMap<>();
                cancelparams.put("AuthKey", MCApplication.getInstance().AuthKey);
                cancelparams.put("PutInID", ID);
                remoteProcessCall.Params = cancelparams;
                break;
            default:
                remoteProcessCall = null;
                break;
        }
        return remoteProcessCall;
    }

    @Override
    public WSIResultPack Response(int requestCode, Object response) {
        SoapObject obj = (SoapObject) response;
        String returnValue = obj.getProperty(0).toString();
        String name = "";
        int pcount = 0;
        int bcount = 0;
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_PUTIN_BATPUTINBYCODE:
                // The batch status packs two counts into one number: the integer part is pcount
                // and three decimals are bcount. For "12.005", pcount is 12 and (12.005 - 12) *
                // 1000 is about 4.9999, which Math.round turns into 5; plain truncation would give
                // 4.
                pcount = (int) Double.parseDouble(returnValue);
                bcount = (int) Math.round((Double.parseDouble(returnValue) - pcount) * 1000);
                // Any negative count is treated as a failed batch and only shows an error toast,
                // leaving every code flagged as unuploaded.
                if (pcount >= 0 && bcount >= 0) {
                    name = getString(R.string.scan_batsuccess) + "：" + pcount + getString(R.string.scan_package) + bcount + getString(R.string.scan_tin) + "！";
                    ListView lv_batresult = new ListView(this);
                    lv_batresult.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    Drawable divider = getResources().getDrawable(
                            R.drawable.divider_listview);
                    lv_batresult.setDivider(divider);
                    //解析物流码返回信息
                    java.lang.reflect.Type type = new TypeToken<ArrayList<String>>() {
                    }.getType();
                    //返回消息结构为：物流码 消息
                    ArrayList<String> results = gson.fromJson(obj.getProperty(1).toString(), type);
                    List<Map<String, String>> codelistA = new ArrayList<Map<String, String>>();
                    // Builds one result row per scanned code with a 1-based position. Codes
                    // uploaded in an earlier batch reuse their stored Result, and codes from this
                    // batch are marked uploaded here.
                    for (int i = 0; i < putINCodes.size(); i++) {
                        Map<String, String> map = new HashMap<String, String>();
                        if (putINCodes.get(i).IsSubmit) {
                            map.put("Sortid", "" + (i + 1));
                            map.put("Code", putINCodes.get(i).ProductCode);
                            map.put("Result", putINCodes.get(i).Result);
                        } else {
                            putINCodes.get(i).IsSubmit = true;
                            map.put("Sortid", "" + (i + 1));
                            map.put("Code", putINCodes.get(i).ProductCode);
                            // Matches on the first space-separated token of each entry; if several
                            // entries match the same code, the last one wins.
                            for (int j = 0; j < results.size(); j++) {
                                if (putINCodes.get(i).ProductCode.equals(results.get(j).split(" ")[0])) {
                                    putINCodes.get(i).Result = results.get(j).split(" ")[1];
                                }
                            }
                            // An empty Result, meaning no entry matched, is shown as the
                            // batch-success text.
                            if (putINCodes.get(i).Result.equals("")) {
                                putINCodes.get(i).Result = getString(R.string.scan_batsuccess);
                            }
                            map.put("Result", putINCodes.get(i).Result);

                        }
                        codelistA.add(map);
                    }
                    SimpleAdapter adapter = new SimpleAdapter(ScanInitInventoryActivity.this, codelistA, R.layout.list_batresult_item,//数据源   listitem的XML实现
                            new String[]{"Sortid", "Code", "Result"},  //key值
                            new int[]{R.id.tv_sortid, R.id.tv_code, R.id.tv_result});//绑定值
                    lv_batresult.setAdapter(adapter);//添加并且显示
                    // Shows the result list inside a message dialog titled with the package and
                    // tin counts.
                    MYMessageTools.ShowmessageDialog(this, name, null, null, null, null, null, lv_batresult, true);
                    removeProgressDialog(MCWebMCMSG.MCMSG_PUTIN_BATPUTINBYCODE);
                } else {
                    removeProgressDialog(MCWebMCMSG.MCMSG_PUTIN_BATPUTINBYCODE);
                    showShortToast(R.string.bat_error);
                }
                break;
            case MCWebMCMSG.MCMSG_PUTIN_CONFIRMPUTIN:
                removeProgressDialog(MCWebMCMSG.MCMSG_PUTIN_CONFIRMPUTIN);
                // Confirm and cancel return an integer status; zero or above closes the screen, a
                // negative one shows the server text from property 1 and keeps it open.
                pcount = Integer.parseInt(returnValue);
                if (pcount >= 0) {
                    showShortToast("操作成功！");
                    finish();
                } else {
                    showShortToast(obj.getProperty(1).toString());
                }
                break;
            case MCWebMCMSG.MCMSG_PUTIN_CANCELPUTIN:
                removeProgressDialog(MCWebMCMSG.MCMSG_PUTIN_CANCELPUTIN);
                pcount = Integer.parseInt(returnValue);
                if (pcount >= 0) {
                    showShortToast("操作成功！");
                    finish();
                } else {
                    showShortToast(obj.getProperty(1).toString());
                }
                break;

            default:
                break;
        }
        return null;
    }

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scaninitinventory);
        codeUtil = new SharePreferenceUtil(this, "Codes");
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.scaninitinventory_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        et_code = (EditText) findViewById(R.id.et_code);
        mclv_sacncode = (MCChlidListView) findViewById(R.id.mclv_sacncode);
        findViewById(R.id.bt_scancode).setOnClickListener(this);
        findViewById(R.id.iv_clearcode).setOnClickListener(this);
        findViewById(R.id.bt_batcode).setOnClickListener(this);
        findViewById(R.id.bt_scanedcode).setOnClickListener(this);
        findViewById(R.id.bt_confirmcheck).setOnClickListener(this);
        findViewById(R.id.bt_cancelcheck).setOnClickListener(this);
        et_code.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
        // With no ID extra the default 0 triggers the error toast and closes the screen.
        ID = getIntent().getIntExtra("ID", 0);
        if (ID == 0) {
            showShortToast(R.string.data_error);
            finish();
        }

    }

    @Override
    public void showContent(Bundle savedInstanceState) {
        // The callback removes the row whose code equals e and saves the remaining unuploaded
        // codes. AddCode never stores a duplicate, so at most one element matches and the loop
        // index shifting after the removal skips nothing that matters.
        adapter = new PutInCodesViewAdapter(this, putINCodes, new UniversalInterface<Void, String>() {

            @Override
            public Void todo(String e) {
                for (int i = 0; i < putINCodes.size(); i++) {
                    if (putINCodes.get(i).ProductCode.equals(e)) {
                        putINCodes.remove(i);
                        codeUtil.setObjectValue("" + ID, getnonSubmitCodes());// 取消时候保存已扫描未取消的条码
                        adapter.notifyDataSetChanged();
                    }
                }

                return null;
            }
        });
        // Codes saved on an earlier exit are replayed through AddCode, and the adapter is attached
        // only when at least one was restored.
        ArrayList<String> saveCodes = (ArrayList<String>) codeUtil.getObjectValue("" + ID);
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
                // The result callback adds each returned code and then re-attaches the adapter so
                // the list redraws; a null list adds nothing.
                scanQcode(1, 6, new BaseActivity.ScanQcodeResult() {

                    @Override
                    public void result(int requestcode,
                                       ArrayList<String> Codes, Bitmap bitmap) {
                        if (Codes != null) {
                            for (String code : Codes) {
                                AddCode(code);
                            }
                            mclv_sacncode.setAdapter(adapter);
                        }
                    }
                });
                break;
            case R.id.bt_confirmcheck://确认盘点
                // Confirm is refused while any scanned code is still unuploaded.
                if (getnonSubmitCodes().size() != 0) {
                    MessageTools.showShortToast(this, "已经扫描了物流码，且尚未上传，请先上传物流码！");
                } else {
                    showProgressDialog(MCWebMCMSG.MCMSG_PUTIN_CONFIRMPUTIN, R.string.loading_data, false);
                    sendRequest(MCWebMCMSG.MCMSG_PUTIN_CONFIRMPUTIN, 0, 0);
                }
                break;
            case R.id.bt_cancelcheck://取消盘点
                // Cancel has the same guard as confirm.
                if (getnonSubmitCodes().size() != 0) {
                    MessageTools.showShortToast(this, "已经扫描了物流码，且尚未上传，请先上传物流码！");
                } else {
                    showProgressDialog(MCWebMCMSG.MCMSG_PUTIN_CANCELPUTIN, R.string.loading_data, false);
                    sendRequest(MCWebMCMSG.MCMSG_PUTIN_CANCELPUTIN, 0, 0);
                }
                break;
            case R.id.bt_batcode:
                // A batch needs at least one unuploaded code; with none it shows a toast and sends
                // nothing.
                if (getnonSubmitCodes().size() == 0) {
                    showShortToast(R.string.scan_addcodefrist);
                    return;
                }
                showProgressDialog(MCWebMCMSG.MCMSG_PUTIN_BATPUTINBYCODE, R.string.loading_data, false);
                sendRequest(MCWebMCMSG.MCMSG_PUTIN_BATPUTINBYCODE, 0, 0);
                break;
            case R.id.bt_scanedcode://已扫描的产品段码
                // The detail screen opens with the same ID only once every scanned code is
                // uploaded.
                if (getnonSubmitCodes().size() != 0) {
                    MessageTools.showShortToast(this, "已经扫描了物流码，且尚未上传，请先上传物流码！");
                } else {
                    Intent intent = new Intent(this, PutInDetailActivity.class);
                    intent.putExtra("ID", ID);
                    startActivity(intent);
                }
                break;
            case R.id.iv_titlebarleftimg:
                // The title-bar back image goes through the same pending-code check as the
                // hardware back key.
                onBackPressed();
                break;
        }

    }

    /**
     * Scanner input arrives as text ending in a newline; only afterTextChanged acts, and the other
     * two callbacks only log.
     */
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("codewatch", "onTextChanged is: s is " + s + ",start is " + start
                    + ",before is " + before + ",count is " + count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("codewatch", "beforeTextChanged is: s is " + s + ",start is " + start
                    + ",count is " + count + ",after is " + after);
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // Text without a newline is left alone, so clearing the box below fires this method
            // again but does nothing.
            if (str.contains("\n")) {
                str = str.replaceAll("\n", "");
                if (str.contains("=")) {
                    // Keeps the piece after the first "=" up to any next "=", then the part after
                    // the last "/". For "a=b/C123\n" this gives "b/C123" and then "C123".
                    str = str.split("=", -1)[1];
                }
                if (str.contains("/")) {
                    str = str.substring(str.lastIndexOf("/") + 1);
                }
                AddCode(str);
                mclv_sacncode.setAdapter(adapter);
                // Empties the box so the next scan starts from blank text.
                et_code.setText("");
            }
        }
    };

    /**
     * Appends a code as a new entry unless it is empty or already in the list, and shows a toast
     * in either of those cases. It does not refresh the list view; callers re-attach the adapter
     * afterwards.
     */
    private void AddCode(String code) {
        if (code.equals("")) {
            showShortToast(R.string.scan_addcodefrist);
        } else {
            for (PutINCode c : putINCodes) {
                if (c.ProductCode.equals(code)) {
                    showShortToast(R.string.scan_codehassacned);
                    return;
                }
            }
            PutINCode p = new PutINCode();
            p.ProductCode = code;
            putINCodes.add(p);
        }
    }

    /**
     * Returns a new list of the codes whose entries are not flagged as uploaded, in scan order; it
     * is the gate for every button and the payload of the batch call.
     */
    private List<String> getnonSubmitCodes() {
        List<String> codes = new ArrayList<String>();
        for (PutINCode c : putINCodes) {
            if (!c.IsSubmit) {
                codes.add(c.ProductCode);
            }
        }
        return codes;
    }

    @Override
    public void onBackPressed() {
        // With nothing pending, any saved entry for this ID is dropped before closing.
        if (getnonSubmitCodes().size() == 0) {
            codeUtil.remove("" + ID);
            finish();
        } else {

            // With codes pending, offers three choices: save the pending codes and exit, discard
            // the saved entry and exit, or close the dialog and stay on the screen.
            MYMessageTools.ShowmessageDialog(this, getString(R.string.scaninventory_dialogtitle), getString(R.string.scaninventory_dialogcontext1) + getnonSubmitCodes().size() + getString(R.string.scaninventory_dialogcontext2),
                    getString(R.string.scaninventory_dialogsaveexit), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Saved under the ID so that showContent restores these codes the next
                            // time this record is opened.
                            codeUtil.setObjectValue("" + ID, getnonSubmitCodes());// 保存未上传的条码后退出
                            finish();
                        }
                    }, getString(R.string.scaninventory_dialogcalcelexit), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            codeUtil.remove("" + ID);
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
