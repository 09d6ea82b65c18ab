/*
 * Shows short or long toasts and single-button alert dialogs for a given context. The dialog
 * variants differ only in what the confirm button does: nothing beyond closing, finishing the
 * activity, or setting a result and then finishing.
 */
package com.telvolia.mcslibrary.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

public class MessageTools {

    /***
     * 显示Toast
     */
    public static void showShortToast(Context context, String pMsg) {
        Toast.makeText(context, pMsg, Toast.LENGTH_SHORT).show();
    }

    /***
     * 显示Toast
     */
    public static void showLongToast(Context context, String pMsg) {
        Toast.makeText(context, pMsg, Toast.LENGTH_LONG).show();
    }

    /***
     * 显示单纯显示采集提示信息
     */
    public static void ShowmessageDialog(final Context _context, String message) {
        // The listener is empty; pressing the neutral button just closes the dialog.
        new AlertDialog.Builder(_context)
                .setMessage(message)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /***
     * 显示单纯显示采集提示信息后返回
     */
    public static void ShowBackmessageDialog(final Context _context, String message) {
        // The context is cast to Activity only when the button is pressed. A non-Activity context
        // still shows the dialog but throws ClassCastException on click.
        new AlertDialog.Builder(_context)
                .setMessage(message)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) _context).finish();
                    }
                })
                .show();
    }

    /***
     * 显示提示信息后设置返回结果并返回
     */
    public static void ShowReturnmessageDialog(final Context _context, String message, final Intent value, final int returncode) {
        // setResult runs before finish, so the return code and intent reach the activity that
        // started this one for a result.
        new AlertDialog.Builder(_context)
                .setMessage(message)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) _context).setResult(returncode, value);
                        ((Activity) _context).finish();
                    }
                })
                .show();
    }

    /**
     * The button only closes the dialog, the same as in ShowmessageDialog; no activity is
     * finished.
     */
    public static void ShowFinishMessage(final Context _context, String message) {
        new AlertDialog.Builder(_context)
                .setMessage(message)
                .setNeutralButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }
}
