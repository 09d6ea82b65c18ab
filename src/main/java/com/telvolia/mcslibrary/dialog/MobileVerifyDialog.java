/*
 * Shows a phone number, requests a verification code for it through one callback, and passes the
 * typed code to a second callback. Tapping the request button disables it and starts a 60-second
 * countdown. A Handler drives the countdown by reposting one message per second; each message
 * updates the button text until the time runs out and the button is re-enabled. The views and the
 * handler are created in onCreate, so the click handling and the background setters need the
 * dialog to have been shown first. The confirm button leaves the dialog open; the cancel button
 * closes it.
 */
package com.telvolia.mcslibrary.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.telvolia.mcslibrary.R;
import com.telvolia.mcslibrary.utils.UniversalInterface;

@SuppressLint("NewApi")
public class MobileVerifyDialog extends Dialog implements View.OnClickListener {

    private TextView tv_mobile;
    private Button bt_getverifycode, bt_confirm, bt_cancel;
    private EditText et_verifycode;
    private Context context;
    private String mobile;
    /**
     * Remaining countdown in milliseconds; it starts at 60000 and is reset to TIME when it runs
     * out.
     */
    private long time = 1000l * 60;
    private static final int TIME = 1000 * 60;
    private static final int MSG_TIME = 1;
    private Handler handler;
    private UniversalInterface<Void, String> getVerifyInterface;
    private UniversalInterface<Void, String> confirmInterface;

    public MobileVerifyDialog(Context context, String mobile, UniversalInterface<Void, String> getVerifyInterface, UniversalInterface<Void, String> confirmInterface) {
        super(context, R.style.Appupdatedialog);
        this.getVerifyInterface = getVerifyInterface;
        this.confirmInterface = confirmInterface;
        this.context = context;
        this.mobile = mobile;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_mobileverify);
        // Created on the thread running onCreate, so its messages run on that thread and can
        // change the button.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TIME) {
                    // Example: 1000 ms after the tap the time drops from 60000 to 59000 and the
                    // button shows 59 followed by the re-request text; the sixtieth tick reaches 0
                    // and restores the button.
                    time -= 1000;
                    if (time <= 0) {
                        bt_getverifycode.setText(context.getString(R.string.dialog_getverifycode));
                        bt_getverifycode.setClickable(true);
                        // Reset so that the next request counts down from 60 again.
                        time = TIME;
                    } else {
                        bt_getverifycode.setText(time / 1000 + context.getString(R.string.dialog_regetverifycode));
                        bt_getverifycode.setClickable(false);
                        // Each tick schedules the next one; the chain stops only when the time
                        // reaches 0.
                        handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
                    }
                }
            }
        };
        findViews();
        showContent();
    }

    private void findViews() {
        tv_mobile = (TextView) findViewById(R.id.tv_mobile);
        bt_getverifycode = (Button) findViewById(R.id.bt_getverifycode);
        et_verifycode = (EditText) findViewById(R.id.et_verifycode);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        bt_cancel = (Button) findViewById(R.id.bt_cancel);
        bt_confirm.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);
        bt_getverifycode.setOnClickListener(this);
    }

    private void showContent() {
        tv_mobile.setText(mobile);
    }

    public void setButtonBackground(Drawable background) {
        // The buttons are found in onCreate, so this works only after the dialog has been shown.
        bt_confirm.setBackground(background);
        bt_cancel.setBackground(background);
        bt_getverifycode.setBackground(background);
    }

    public void setButtonBackground(int resid) {
        bt_confirm.setBackgroundResource(resid);
        bt_cancel.setBackgroundResource(resid);
        bt_getverifycode.setBackgroundResource(resid);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_getverifycode) {
            // Disabled at once so that a second tap cannot start a second countdown chain, which
            // would make the count run twice as fast.
            bt_getverifycode.setClickable(false);
            // The number sent is the one displayed in tv_mobile, which is the mobile string given
            // to the constructor.
            getVerifyInterface.todo(tv_mobile.getText().toString());
            handler.sendEmptyMessageDelayed(MSG_TIME, 1000);
        }
        if (v.getId() == R.id.bt_confirm) {
            // Passes the typed code as it is, even when empty; the dialog stays open, so the
            // callback decides what follows.
            confirmInterface.todo((et_verifycode.getText().toString()));
        }
        if (v.getId() == R.id.bt_cancel) {
            this.cancel();
        }
    }

}
