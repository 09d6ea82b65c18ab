/*
 * Looks up a product piece code and lists the trace descriptions the web service returns for it. A
 * code arrives in one of two ways: from the camera scanner, or as text in et_code that contains a
 * newline. Both paths store the code in Code and call search, which empties the list, shows a
 * progress dialog and sends MCMSG_TRACEQUERYBYPIECECODE. Request reads Code as the PieceCode
 * parameter. Response parses the JSON reply into list and binds each row's "描述" value to the child
 * list view.
 */
package com.telvolia.mydmapp.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.activity.BaseActivity;
import com.telvolia.mcslibrary.entity.WSIResultPack;
import com.telvolia.mcslibrary.http.RemoteProcessCall;
import com.telvolia.mcslibrary.widget.MCChlidListView;
import com.telvolia.mydmapp.R;
import com.telvolia.mydmapp.common.MCWebMCMSG;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;

public class CaseProductInfoActivity extends MYHttpActivity {

    /* 非static-findviewyid */

    private MCChlidListView mclv_caseproduct;
    /**
     * Rows for the list view, one map per returned record. Response replaces this reference with
     * the parsed list, and clear empties whichever list is current at the time.
     */
    private ArrayList<Map<String, String>> list = new ArrayList<Map<String, String>>();

    private EditText et_code;
    /**
     * Piece code of the latest lookup. It is set just before search so that Request picks it up as
     * PieceCode.
     */
    private String Code;

    @Override
    public RemoteProcessCall Request(int requestCode) {
        RemoteProcessCall rpc = new RemoteProcessCall();
        rpc.Namespace = "http://dataservice.example/DataInterface/";
        rpc.Remote = "http://203.0.113.35/RMIF/EBMIFService.asmx";
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_TRACEQUERYBYPIECECODE:
                rpc.Method = "TraceQueryByPieceCodeJson";
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("AuthKey", MCApplication.getInstance().AuthKey);
                params.put("PieceCode", Code);
                rpc.Params = params;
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
        String result = so.getProperty(0).toString();
        log("result111:" + result);
        switch (requestCode) {
            case MCWebMCMSG.MCMSG_TRACEQUERYBYPIECECODE:
                removeProgressDialog(MCWebMCMSG.MCMSG_TRACEQUERYBYPIECECODE);
                // A first property of "0" marks success, with the second property holding a JSON
                // array of string maps. Any other value means the second property carries a
                // message, which is shown as a toast.
                if (result.equals("0")) {
                    list = gson.fromJson(so.getPropertyAsString(1), new TypeToken<ArrayList<Map<String, String>>>() {
                    }.getType());
                    // Gson gives null for an empty JSON input. The list is reset to an empty one
                    // so later clear calls still have a list to empty.
                    if (list == null)
                        list = new ArrayList<Map<String, String>>();
                    if (list != null && list.size() > 0) {
                        // Only the "描述" key of each map is shown, in tv_description. An empty
                        // result shows the data_null toast instead of rows.
                        mclv_caseproduct.setAdapter(new SimpleAdapter(this, list, R.layout.list_productinfo_item,
                                new String[]{"描述"},
                                new int[]{R.id.tv_description}));
                    } else {
                        showShortToast(R.string.data_null);
                    }
                } else {
                    showShortToast(so.getPropertyAsString(1));
                }
                break;
            default:
                break;
        }
        return null;
    }

    /* 重写系统方法-onCreate */

    @Override
    public void setContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_caseproductinfo);
    }

    @Override
    public void findViews(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_titlebarmiddletext)).setText(R.string.caseproductinfo_title);
        findViewById(R.id.iv_titlebarleftimg).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.iv_titlebarleftimg)).setImageResource(R.mipmap.nvback);
        findViewById(R.id.iv_titlebarleftimg).setOnClickListener(this);
        mclv_caseproduct = (MCChlidListView) findViewById(R.id.mclv_caseproduct);
        et_code = (EditText) findViewById(R.id.et_code);
        findViewById(R.id.bt_scancode).setOnClickListener(this);
        findViewById(R.id.iv_clearcode).setOnClickListener(this);
        et_code.addTextChangedListener(mTextWatcher);
    }

    @Override
    public void getData(Bundle savedInstanceState) {
    }

    @Override
    public void showContent(Bundle savedInstanceState) {
    }

    /* findviewyid-click */

    @Override
    public void Click(View v) {
        switch (v.getId()) {
            case R.id.iv_clearcode:
                // Setting an empty string goes through the watcher but starts no search, because
                // the text holds no newline.
                et_code.setText("");
                break;
            case R.id.bt_scancode:
                // The scanner's first result becomes the code; a null result leaves the field and
                // the list unchanged. search is called directly because the watcher only searches
                // when the text contains a newline.
                scanQcode(1, 1, new BaseActivity.ScanQcodeResult() {
                    @Override
                    public void result(int requestCode, ArrayList<String> result, Bitmap mBitmap) {
                        if (result != null) {
                            et_code.setText(result.get(0));
                            Code = result.get(0);
                            search();
                        }
                    }
                });
                break;
            case R.id.iv_titlebarleftimg:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /*自定义函数*/
    private void search() {
        // Emptying the list first keeps a failed or empty lookup from leaving the previous rows on
        // screen.
        clear();
        // The dialog is keyed by the request code, and Response removes it under the same key.
        showProgressDialog(MCWebMCMSG.MCMSG_TRACEQUERYBYPIECECODE, R.string.loading_data, false);
        sendRequest(MCWebMCMSG.MCMSG_TRACEQUERYBYPIECECODE, 0, 0);
    }

    private void clear() {
        list.clear();
        mclv_caseproduct.setAdapter(new SimpleAdapter(this, list, R.layout.list_productinfo_item, new String[]{"描述"},
                new int[]{R.id.tv_description}));
    }

    //二维码扫描，扫描结果监听
    TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d("devuser", "onTextChanged is: s is " + s + ",start is " + start + ",before is " + before + ",count is " + count);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.d("devuser", "beforeTextChanged is: s is " + s + ",start is " + start + ",count is " + count + ",after is " + after);
        }

        @Override
        public void afterTextChanged(Editable s) {
            // A newline in the text marks the code as complete; text without one is left alone, so
            // typing alone starts no search. Example: "p=abc/123\n" loses the newline, keeps
            // "abc/123" after the "=", then keeps "123" after the last "/", and "123" becomes
            // Code.
            String code = s.toString();
            if (code.contains("\n")) {
                code = code.replaceAll("\n", "");
                if (code.contains("=")) {//如果二维码里面有=号 只截取后面
                    // With limit -1, trailing empty parts are kept, so "abc=" gives "" and "a=b=c"
                    // gives "b", the part between the first and second "=".
                    String[] str = code.split("=", -1);
                    code = str[1];
                }
                if (code.contains("/")) {//如果二维码里面有/ 只截取最后一个/后面的内容
                    code = code.substring(code.lastIndexOf("/") + 1);
                }
                // Rewriting the field runs afterTextChanged again. The new text has no newline, so
                // it does not search a second time.
                et_code.setText(code);
                Code = code;
                search();
            }
        }
    };
}
