/*
 * Lets the user reach the ehub either directly or through the network, and re-probes the ehub each
 * time the screen resumes. onResume resets the check flags, shows the load dialog, starts a fresh
 * TcpPushThread, and arms two handler timers. mEhubCheckRunnable repeatedly queues a CmdGetEhubId,
 * and mTimeoutRunnable closes the dialog. Data arriving on mHandler is fed to mAntMager; its
 * listener stores the ehub ID from a RevGetRouterId reply, stops polling, and offers a connect
 * dialog. ehubEnable and netEnable then decide where the two buttons lead; onStop signals the
 * thread and stops polling.
 */
package com.lornelix.reditemp.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lornelix.android.core.callback.IHttpCallback;
import com.lornelix.android.util.DataUtil;
import com.lornelix.expand.http.NetworkDelegate;
import com.lornelix.reditemp.AntDataMager;
import com.lornelix.reditemp.AppConfig;
import com.lornelix.reditemp.bean.CmdBaseBean;
import com.lornelix.reditemp.bean.CmdGetEhubId;
import com.lornelix.reditemp.bean.RevGetRouterId;
import com.lornelix.reditemp.thread.TcpPushThread;
import com.lornelix.versioncheck.FirImAppVersionCheck;
import com.lornelix.versioncheck.UpdateManager;
import com.lornelix.versioncheck.bean.AppUpdateBean;
import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class SelectConnectActivity extends AppBaseActivity {
    private static final String TAG = SelectConnectActivity.class.getSimpleName();

    /**
     * This message code is given to TcpPushThread and matched in handleMessage.
     */
    private static final int MSG_PUSH_RECEIVE_DATA = 1;

    @ViewInject(id = R.id.text_view_cancel)
    private LinearLayout mCancelTV;
    @ViewInject(id = R.id.text_view_via_net)
    private TextView mViaNetTV;
    @ViewInject(id = R.id.via_direct_lay)
    private LinearLayout mViaDirectLay;

    private FirImAppVersionCheck mAppVersionCheck = null;

    //The ehub communication.
    private TcpPushThread mTcpPushThread;

    /**
     * netEnable gates the via-net button and ehubEnable gates the direct path. The two Finish
     * flags together decide when dealCheckFinish closes the load dialog, and ehubCheckFinish also
     * ends polling.
     */
    private boolean netEnable = true;
    private boolean netCheckFinish = false;
    private boolean ehubEnable = false;
    private boolean ehubCheckFinish = false;

    private AntDataMager mAntMager = new AntDataMager();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PUSH_RECEIVE_DATA:
                    // Messages with this code must carry a byte array in obj, or this cast fails.
                    byte[] byteData = (byte[]) msg.obj;
                    DataUtil.bytesToHexString(byteData);
                    // Whatever mAntMager makes of these bytes reaches the listener registered in
                    // onCreate.
                    mAntMager.addData(byteData);
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * The timeout only closes the dialog. It leaves ehubCheckFinish false, so polling continues
     * until a reply arrives or onStop runs.
     */
    private Runnable mTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadDialog();
        }
    };

    /**
     * The runnable reposts itself every EHUB_CHECK_PERIOD while the ehub is neither found nor
     * marked finished. A stale post left after onStop does nothing because onStop sets
     * ehubCheckFinish.
     */
    private Runnable mEhubCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!ehubEnable && !ehubCheckFinish) {
                CmdGetEhubId cmd = new CmdGetEhubId();
                sendCmdToEhub(cmd);
                mHandler.postDelayed(mEhubCheckRunnable, AppConfig.EHUB_CHECK_PERIOD);
            }
        }
    };

    private AntDataMager.OnAntDataObjListener mAntDataObjListener = new AntDataMager.OnAntDataObjListener() {
        @Override
        public boolean onAntDataObjCallback(CmdBaseBean antData) {
            boolean dealResult = true;

            // A null object reports false to mAntMager; every non-null one reports true, whether
            // or not it was handled.
            if (antData == null) {
                dealResult = false;

                return dealResult;
            }

            // The 0xFF mask keeps only the low eight bits. For example, a byte value of -120
            // becomes 136, which is 0x88.
            int cmdField = antData.getCmd() & 0xFF;

            switch (cmdField) {
                case 0x88:
                    if (antData instanceof RevGetRouterId && !ehubEnable) {
                        RevGetRouterId info = (RevGetRouterId) antData;

                        // A 0x88 reply counts as the ehub being reachable only when it parsed to
                        // RevGetRouterId; its router ID becomes the app's ehub ID. Replies to
                        // queries still queued once the ehub is found open no second dialog.
                        mApp.setEhubId(info.getRouterId());
                        ehubEnable = true;
                        ehubCheckFinish = true;
                        showEhubConnectDialog();
                        mHandler.removeCallbacks(mEhubCheckRunnable);
                        dealCheckFinish();
                    }
                    break;

                default:
                    break;
            }

            return dealResult;
        }
    };

    /**
     * While true, a via-net click opens the ehub Wi-Fi search. A RESULT_OK return from that search
     * sets it to false, so the next click goes to ComeinActivity and sets it back to true, a
     * one-time shortcut.
     */
    private boolean mIsSetupHhubWifi = true;

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.text_view_cancel:
                    finish();
                    break;
                case R.id.via_direct_lay:
                    gotoDirectAct();
                    break;
                case R.id.text_view_via_net:
                    if (netEnable) {
                        if (mIsSetupHhubWifi) {
                            Intent intent = new Intent(SelectConnectActivity.this,
                                    SearchEhubWifiAct.class);
                            // Request code 1001 is the one onActivityResult checks.
                            startActivityForResult(intent, 1001);
                        } else {
                            Intent intent = new Intent(SelectConnectActivity.this,
                                    ComeinActivity.class);
                            intent.putExtra("is_via_direct", false);
                            startActivity(intent);

                            mIsSetupHhubWifi = true;
                        }
                    } else {
                        // When the network is unavailable, the Wi-Fi prompt opens in non-ehub
                        // mode.
                        WifiPromptDialog dialog = new WifiPromptDialog(SelectConnectActivity.this);
                        dialog.initModuleForEhub(false);
                        dialog.show();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select_connect);

        initViews();

        mAntMager.setAntDataObjListener(mAntDataObjListener);

        mAppVersionCheck = new FirImAppVersionCheck(this);
        startAppVersionCheck();
    }


    @Override
    protected void onResume() {
        super.onResume();

        // netCheckFinish is set true at once, so whether dealCheckFinish closes the dialog depends
        // only on the ehub check.
        netEnable = true;
        netCheckFinish = true;
        ehubEnable = false;
        ehubCheckFinish = false;
        showLoadDialog();
        // This replaces any thread left from an earlier resume.
        startTcpPushThread();

        // Both timers start together: the query is first sent after 1 s and the dialog is forced
        // closed after 5 s, allowing about four tries. A resume without a stop finds the earlier
        // timers still posted; they are replaced.
        mHandler.removeCallbacks(mTimeoutRunnable);
        mHandler.removeCallbacks(mEhubCheckRunnable);
        mHandler.postDelayed(mTimeoutRunnable, AppConfig.WIFI_EHUB_CHECK_TIMEOUT);
        mHandler.postDelayed(mEhubCheckRunnable, AppConfig.EHUB_CHECK_PERIOD);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The thread is signalled but the reference is kept. The next resume signals it again and
        // replaces it in startTcpPushThread.
        if (mTcpPushThread != null) {
            mTcpPushThread.setLife(false);
        }

        // With both flags finished, any mEhubCheckRunnable still queued does nothing; the explicit
        // removal also drops it.
        netCheckFinish = true;
        ehubCheckFinish = true;
        mHandler.removeCallbacks(mEhubCheckRunnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The timeout runnable is removed only here, so one posted before onStop can still close
        // the dialog later.
        mHandler.removeCallbacks(mTimeoutRunnable);
    }

    /**
     * Init views.
     */
    private void initViews() {
        initCommonTitle(false);

        mCancelTV.setOnClickListener(mClickListener);
        mViaNetTV.setOnClickListener(mClickListener);
        mViaDirectLay.setOnClickListener(mClickListener);
    }

    private void gotoDirectAct() {
        // The direct path opens only if the ehub answered during the current resume. Otherwise the
        // Wi-Fi prompt opens in ehub mode.
        if (ehubEnable) {
            Intent intent = new Intent(SelectConnectActivity.this,
                    ComeinActivity.class);
            intent.putExtra("is_via_direct", true);
            startActivity(intent);
        } else {
            WifiPromptDialog dialog = new WifiPromptDialog(SelectConnectActivity.this);
            dialog.initModuleForEhub(true);
            dialog.show();
        }
    }

    /**
     * This probes internet reachability with a GET to a public site. On success it sets netEnable,
     * and shows the toast only if the network check was still open.
     */
    private void checkNetwork() {
        String urlStr = "http://www.baidu.com";
        NetworkDelegate.getInstance().get(urlStr,
                new IHttpCallback<String>() {
                    @Override
                    public void callback(String result) {
                        netEnable = true;
                        if (!netCheckFinish) {
                            showToast("Network is connected!");
                        }
                        netCheckFinish = true;
                        dealCheckFinish();
                    }

                    @Override
                    public void error(int errorCode, String errorMessage) {
                        netEnable = false;
                        netCheckFinish = true;
                        dealCheckFinish();

                        if (!netCheckFinish) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkNetwork();
                                }
                            }, 1000);
                        }
                    }
                }, String.class);
    }

    private void startTcpPushThread() {
        if (mTcpPushThread != null) {
            mTcpPushThread.setLife(false);
            mTcpPushThread = null;
        }

        // The new thread gets the app, this handler, and the message code it receives data under.
        mTcpPushThread = new TcpPushThread(mApp, mHandler, MSG_PUSH_RECEIVE_DATA);
        mTcpPushThread.setLife(true);
        mTcpPushThread.start();
    }

    private void sendCmdToEhub(CmdBaseBean cmd) {
        // Commands are queued only when a thread exists; before startTcpPushThread they are dropped.
        if (mTcpPushThread != null) {
            // The hex string is used only for the log line.
            String str = DataUtil.bytesToHexString(cmd.toByte());
            Log.d(TAG, "Send: " + str);
            mTcpPushThread.addCmd(cmd);
        }
    }

    private void dealCheckFinish() {
        // Both checks must be finished before the dialog closes; either one alone keeps it open.
        if (netCheckFinish
                && ehubCheckFinish) {
            dismissLoadDialog();
        }
    }

    /**
     * Each button gets its Dialog through setTag so its listener can dismiss it. Back only closes
     * the dialog; the right button closes it and takes the direct path. Touches outside the dialog
     * are ignored.
     */
    private void showEhubConnectDialog() {
        View layoutView = getLayoutInflater().inflate(R.layout.ehub_connect_dialog, null);
        final Dialog dialog = new Dialog(this, R.style.dialog);

        TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_back_btn);
        leftBtn.setTag(dialog);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog diglog = (Dialog) v.getTag();
                diglog.dismiss();
            }
        });

        TextView rightBtn = (TextView) layoutView.findViewById(R.id.dialog_right_btn);
        rightBtn.setTag(dialog);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialog dialog = (Dialog) v.getTag();
                dialog.dismiss();
                gotoDirectAct();
            }
        });

        dialog.setContentView(layoutView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void startAppVersionCheck() {
        mAppVersionCheck.startCheckAppUpdate(
                "YOUR_FIR_APP_ID", "YOUR_FIR_API_TOKEN",
                new FirImAppVersionCheck.AppVersionCheckListener() {
            @Override
            public void appVersionCheckCallback(AppUpdateBean updateBean) {
                // A null update bean means no update dialog is shown.
                if (updateBean != null) {
                    UpdateManager updateManager = new UpdateManager(
                            SelectConnectActivity.this,
                            updateBean
                    );
                    updateManager.checkUpdate();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the code and the result must match. Backing out of SearchEhubWifiAct yields
        // RESULT_CANCELED and leaves the flag unchanged.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            mIsSetupHhubWifi = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
