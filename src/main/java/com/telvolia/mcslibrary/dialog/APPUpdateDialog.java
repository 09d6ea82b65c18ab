/*
 * Shows the installed and server app versions, lets the user accept or skip an update, and
 * downloads and opens the new APK. onCreate inflates the layout and fills the texts from the
 * AppVersion. The update button leads through updateApk to DownAPP, which drives a progress dialog
 * and reacts to HttpFileTransfer's callback. DownAPP retries itself on failure using the shared
 * counter PBDown, and showDownFaild resets that counter and offers a manual retry. In
 * MCSPreferences, IsShowUPdateDialog is set to 1 once an update starts, and ISDownAPPIng is 1
 * during a download and goes back to 0 on success or final failure.
 */
package com.telvolia.mcslibrary.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvolia.mcslibrary.MCApplication;
import com.telvolia.mcslibrary.R;
import com.telvolia.mcslibrary.entity.AppVersion;
import com.telvolia.mcslibrary.entity.Attachment;
import com.telvolia.mcslibrary.http.DONERESULT;
import com.telvolia.mcslibrary.http.HttpFileTransfer;
import com.telvolia.mcslibrary.utils.SharePreferenceUtil;
import com.telvolia.mcslibrary.utils.Tools;

import java.io.File;

@SuppressLint("NewApi")
public class APPUpdateDialog extends Dialog implements
        android.view.View.OnClickListener {

    private TextView tv_Cversion, tv_Sversion, tv_upMessage, txt_about, tv_title;
    private Button bt_update, bt_noupdate;
    private LinearLayout ll_title;
    private Context dcontext;
    private AppVersion appversion;
    private NoupdateListener mListener;
    /**
     * Created on the first DownAPP call and reused for every later attempt.
     */
    private ProgressDialog mydownDialog;
    /**
     * Count of automatic retries made so far; DownAPP stops retrying once it reaches 3, and
     * showDownFaild resets it to 0.
     */
    private int PBDown = 0;
    /**
     * Attachment of the current attempt; it is replaced on each DownAPP call, so the cancel button
     * targets the latest download.
     */
    Attachment att;
    /**
     * Set by the progress dialog's cancel button; once true, download callbacks return without
     * acting.
     */
    private Boolean ISCanCel = false;
    private SharePreferenceUtil util;

    public APPUpdateDialog(Context context, AppVersion appversion,
                           NoupdateListener mListener) {
        super(context, R.style.Appupdatedialog);
        this.dcontext = context;
        this.mListener = mListener;
        this.appversion = appversion;
        this.util = new SharePreferenceUtil(context, "MCSPreferences");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_versioninfo);
        try {
            this.dismiss();
        } catch (Exception e) {
        }
        this.initView();
    }

    public void setDefaultBackground(Drawable background) {
        // Like every setter below, this uses views found in initView, so it must run after
        // onCreate, for instance after show(); before that the fields are null and a
        // NullPointerException follows.
        ll_title.setBackground(background);
        bt_update.setBackground(background);
        bt_noupdate.setBackground(background);
    }

    public void setDefaultBackground(int resid) {
        ll_title.setBackgroundResource(resid);
        bt_update.setBackgroundResource(resid);
        bt_noupdate.setBackgroundResource(resid);
    }

    public void setTitleBackground(Drawable background) {
        ll_title.setBackground(background);
    }

    public void setTitleBackground(int resid) {
        ll_title.setBackgroundResource(resid);
    }

    public void setButtonBackground(Drawable background) {
        bt_update.setBackground(background);
        bt_noupdate.setBackground(background);
    }

    public void setButtonBackground(int resid) {
        bt_update.setBackgroundResource(resid);
        bt_noupdate.setBackgroundResource(resid);
    }

    public void setTitleTextColor(int color) {
        tv_title.setTextColor(color);
    }

    /**
     * 初始化
     */
    private void initView() {

        tv_Cversion = (TextView) this.findViewById(R.id.tv_Cversion);
        tv_Sversion = (TextView) this.findViewById(R.id.tv_Sversion);
        txt_about = (TextView) this.findViewById(R.id.txt_about);
        tv_upMessage = (TextView) this.findViewById(R.id.tv_upMessage);
        ll_title = (LinearLayout) this.findViewById(R.id.ll_title);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        bt_update = (Button) this.findViewById(R.id.bt_update);
        bt_update.setOnClickListener(this);
        bt_noupdate = (Button) this.findViewById(R.id.bt_noupdate);
        bt_noupdate.setOnClickListener(this);
        // 显示当前版本与服务器版本
        try {
            // Reads the installed versionCode to compare with the server's numeric versions; the
            // version names are only displayed.
            PackageInfo packageInfo = dcontext.getApplicationContext()
                    .getPackageManager()
                    .getPackageInfo(dcontext.getPackageName(), 0);
            int localVersion = packageInfo.versionCode;
            tv_Cversion.setText("V" + packageInfo.versionName);
            if (appversion != null) {
                tv_Sversion.setText("V" + appversion.getVersionName());
                if (appversion.getCurrentVersion() > localVersion) {
                    // The server version is shown in red whenever it is newer than the installed
                    // one.
                    tv_Sversion.setTextColor(dcontext.getResources().getColor(
                            R.color.red));
                }
                txt_about.setText(appversion.getPublishRemark());
                // Example: installed 5, minimum 6, current 7 makes the update mandatory and hides
                // the skip button; installed 5, minimum 4, current 7 takes the optional branch
                // below.
                if ((appversion.getMiniVersion() > localVersion)
                        && (appversion.getCurrentVersion() > localVersion)) {
                    tv_upMessage.setText(R.string.appupdate_Message1);
                    bt_update.setText(R.string.appupdate_update1);
                    bt_noupdate.setVisibility(View.GONE);
                } else if ((appversion.getCurrentVersion() > localVersion)) {
                    tv_upMessage.setText(R.string.appupdate_Message2);
                    bt_update.setText(R.string.appupdate_update2);
                    bt_noupdate.setText(R.string.appupdate_update3);
                }
                // Up to date: an installed 7 against a current 7 or lower shows the no-update
                // texts.
                if (localVersion >= appversion.getCurrentVersion()) {
                    tv_upMessage.setText(R.string.appupdate_Message3);
                    bt_update.setText(R.string.appupdate_update4);
                    bt_noupdate.setText(R.string.appupdate_update3);
                }
            } else {
                // Without server data, placeholder texts are shown and the buttons keep their
                // layout texts.
                tv_Sversion.setText(R.string.appupdate_Sversion);
                txt_about.setText(R.string.appupdate_about);
                tv_upMessage.setText(dcontext
                        .getString(R.string.appupdate_Message4));
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the views keep their layout texts.
            e.printStackTrace();
        }

    }

    /**
     * 处理事件
     */
    @Override
    public void onClick(View v) {
        try {
            // The dialog closes on either button before acting.
            this.dismiss();
        } catch (Exception e) {
        }
        // Updating needs server data for the URL; skipping notifies the listener only when one was
        // given.
        if (v.getId() == R.id.bt_update && appversion != null) {
            updateApk(appversion.getAppDownloadURL());
        }
        if (v.getId() == R.id.bt_noupdate && mListener != null) {
            mListener.noupdate();
        }

    }

    protected void updateApk(final String url) {
        util.setIntValue("IsShowUPdateDialog", 1);
        // 检测是否实例化
        if (mydownDialog != null) {
            if (!mydownDialog.isShowing()) {
                mydownDialog.show();
            }
        }

        DownAPP(url, 10000);
    }

    private void DownAPP(final String urlAddr, final int delayTime) {
        try {
            util.setIntValue("IsShowUPdateDialog", 1);
            // The retry budget is spent: from here the failure dialog takes over. Counting the
            // first try, a download gets four automatic attempts in all.
            if (PBDown >= 3) {
                showDownFaild(urlAddr);
                return;
            }
            if (mydownDialog == null) {
                mydownDialog = new ProgressDialog(dcontext);
                mydownDialog.setTitle(R.string.appupdate_download_title);
                mydownDialog.setMessage(dcontext
                        .getString(R.string.appupdate_download_Message1));
                // Back cannot dismiss the progress dialog, so this button is the only way out
                // during a download.
                mydownDialog.setCancelable(false);
                mydownDialog.setButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ISCanCel = true;
                        // Stops the current transfer and marks the flow canceled so that later
                        // callbacks do nothing.
                        HttpFileTransfer.getInstatince().cancelDownFile(att);
                    }
                });
            }
            if (!mydownDialog.isShowing())
                mydownDialog.show();
            // A fresh attachment for each attempt, named after the app code with extension apk and
            // fetched from the given URL.
            att = new Attachment();
            att.setAttUri(urlAddr);
            att.setExtName("apk");
            att.setAttName(appversion.getAppCode());
            // The target folder is the app name under the external storage root.
            final String dir = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/" +
                    dcontext.getResources().getString(R.string.app_name);
            util.setIntValue("ISDownAPPIng", 1);
            HttpFileTransfer.getInstatince().downLoadFile(dir, att,
                    new HttpFileTransfer.MODCallback() {
                        @Override
                        public void execute(DONERESULT.ERRORCODE errcode, Object o) {
                            // Canceled results, and any result after the user pressed cancel, are
                            // dropped.
                            if (errcode == DONERESULT.ERRORCODE.CANCEL
                                    || ISCanCel)
                                return;
                            if (errcode == DONERESULT.ERRORCODE.SUCCESS) {
                                util.setIntValue("ISDownAPPIng", 0);
                                mydownDialog.dismiss();
                                // On success the callback object is the downloaded file path; the
                                // installer is opened with the APK MIME type, and then exit() is
                                // called on the application instance.
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                File f = new File(o.toString());
                                intent.setDataAndType(Uri.fromFile(f),
                                        "application/vnd.android.package-archive");
                                dcontext.startActivity(intent);
                                MCApplication.getInstance().exit();
                                return;
                            }
                            // Without a network connection the failure dialog is shown at once
                            // instead of retrying.
                            if (!Tools
                                    .isConnected(dcontext)) {
                                showDownFaild(urlAddr);
                                return;
                            }
                            // Trace: the first failure raises PBDown from 0 to 1 and calls DownAPP
                            // again; after the third failure it is 3, and that call goes straight
                            // to showDownFaild.
                            if (PBDown < 3) {
                                PBDown++;
                                mydownDialog.setMessage("下载失败，第" + PBDown + "次重试");
                                DownAPP(urlAddr, 2000);
                            }

                        }


                        @Override
                        public void onDownloadSize(int iPos) {
                            util.setIntValue("ISDownAPPIng", 1);
                            // Progress arrives as a percentage, and the download flag is set to 1
                            // again on every report.
                            mydownDialog.setMessage("已下载：" + iPos + "%");
                        }
                    });
        } catch (Exception e) {
            // Exceptions raised while starting a download are only logged.
            Log.i("MCLog", "DownAPP异常" + e.toString());
        }

    }


    private void showDownFaild(String urlAddr) {
        try {
            // Resetting the counter here gives a manual retry a fresh budget of three automatic
            // retries.
            PBDown = 0;
            // Errors while updating the message are ignored so that the dismiss below still runs.
            try {
                util.setIntValue("ISDownAPPIng", 0);
                mydownDialog
                        .setMessage(dcontext
                                .getString(R.string.appupdate_download_Message2));
            } catch (Exception e2) {
            }
            mydownDialog.dismiss();
            new AlertDialog.Builder(dcontext)
                    .setTitle(R.string.appupdate_download_Message2)
                    .setMessage(
                            dcontext.getString(R.string.appupdate_download_Message3))
                    .setNeutralButton(R.string.appupdate_download_button2,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {

                                    // Retry restarts the whole download loop and reuses the
                                    // existing progress dialog.
                                    DownAPP(urlAddr, 10000);
                                }
                            })
                    .setNegativeButton(R.string.appupdate_download_button1,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    // Giving up only closes this alert; the download flag was
                                    // already cleared above.
                                    dialog.dismiss();
                                }
                            }).show();
        } catch (Exception e) {
        }
    }

    /**
     * 没有更新的回调
     */
    public interface NoupdateListener {
        /**
         * Called when the user taps the skip button, after the update dialog has been dismissed.
         */
        void noupdate();
    }
}
