package com.telvolia.mydmapp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.view.View;

/**
 * Static helpers that build and show a system AlertDialog in one call; no dialog object is
 * returned, so callers cannot dismiss it from code.
 */
public class MYMessageTools {
    /**
     * 系统Dialog
     *
     * @param context          上下文对象
     * @param title            标题
     * @param msg              内容
     * @param p_button         确定按钮文字
     * @param p_clickListener  确定按钮事件
     * @param n_button         取消按钮文字
     * @param n_clickListener  取消按钮事件
     * @param view             自定义View
     * @param isCancelable     是否可以取消
     */
    public static void ShowmessageDialog(Context context, String title, String msg, CharSequence p_button,
                                         OnClickListener p_clickListener, CharSequence n_button,
                                         OnClickListener n_clickListener, View view, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (p_clickListener != null) {
            // A button is added only when its listener is non-null, so passing text without a
            // listener shows no button; a null label with a listener yields a button with empty
            // text.
            builder.setPositiveButton(p_button == null ? "" : p_button, p_clickListener);
        }
        if (n_clickListener != null) {
            builder.setNegativeButton(n_button == null ? "" : n_button, n_clickListener);
        }
        if (view != null) {
            builder.setView(view);
        }
        // When false, back presses and outside touches will not dismiss the dialog, so at least
        // one button or the custom view must offer a way to close it.
        builder.setCancelable(isCancelable);
        // show() creates and displays the dialog at once, so the context must be able to host a
        // window, typically a running Activity, and this must run on the UI thread.
        builder.show();
    }

    /**
     * 系统Dialog
     *
     * @param context          上下文对象
     * @param title            标题
     * @param msg              内容
     * @param p_button         确定按钮文字
     * @param p_clickListener  确定按钮事件
     * @param n_button         取消按钮文字
     * @param n_clickListener  取消按钮事件
     * @param view             自定义View
     * @param isCancelable     是否可以取消
     */
    public static void ShowmessageDialog(Context context, int title, int msg, int p_button,
                                         OnClickListener p_clickListener, int n_button,
                                         OnClickListener n_clickListener, View view, boolean isCancelable) {
        // Every id is resolved with getString before delegating, so each must be a valid string
        // resource; there is no "no title" value, and an invalid id throws
        // Resources.NotFoundException rather than omitting that part.
        ShowmessageDialog(context, context.getString(title), context.getString(msg), context.getString(p_button), p_clickListener,
                context.getString(n_button), n_clickListener, view, isCancelable);
    }

    /**
     * 系统Dialog
     *
     * @param context          上下文对象
     * @param title            标题
     * @param msg              内容
     * @param p_button         确定按钮文字
     * @param p_clickListener  确定按钮事件
     * @param neutral_button   中间按钮文字
     * @param neutral_clickListener  中间按钮事件
     * @param n_button         取消按钮文字
     * @param n_clickListener  取消按钮事件
     * @param view             自定义View
     * @param isCancelable     是否可以取消
     */
    public static void ShowmessageDialog(Context context, String title, String msg, CharSequence p_button,
                                         OnClickListener p_clickListener, CharSequence neutral_button,
                                         OnClickListener neutral_clickListener, CharSequence n_button,
                                         OnClickListener n_clickListener, View view, boolean isCancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        if (msg != null) {
            builder.setMessage(msg);
        }
        if (p_clickListener != null) {
            builder.setPositiveButton(p_button == null ? "" : p_button, p_clickListener);
        }
        if (neutral_clickListener != null) {
            // Follows the same listener-gated rule as the positive and negative buttons.
            builder.setNeutralButton(neutral_button == null ? "" : neutral_button, neutral_clickListener);
        }
        if (n_clickListener != null) {
            builder.setNegativeButton(n_button == null ? "" : n_button, n_clickListener);
        }
        if (view != null) {
            builder.setView(view);
        }
        builder.setCancelable(isCancelable);
        builder.show();
    }

    /**
     * 系统Dialog
     *
     * @param context          上下文对象
     * @param title            标题
     * @param msg              内容
     * @param p_button         确定按钮文字
     * @param p_clickListener  确定按钮事件
     * @param neutral_button   中间按钮文字
     * @param neutral_clickListener  中间按钮事件
     * @param n_button         取消按钮文字
     * @param n_clickListener  取消按钮事件
     * @param view             自定义View
     * @param isCancelable     是否可以取消
     */
    public static void ShowmessageDialog(Context context, int title, int msg, int p_button,
                                         OnClickListener p_clickListener, int neutral_button,
                                         OnClickListener neutral_clickListener, int n_button,
                                         OnClickListener n_clickListener, View view, boolean isCancelable) {
        // Same rule as the two-button resource overload: all five ids must resolve, including
        // neutral_button even when neutral_clickListener is null.
        ShowmessageDialog(context, context.getString(title), context.getString(msg), context.getString(p_button), p_clickListener,
                context.getString(neutral_button), neutral_clickListener,
                context.getString(n_button), n_clickListener, view, isCancelable);
    }


}
