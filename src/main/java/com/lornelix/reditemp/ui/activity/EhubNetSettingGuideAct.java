/*
 * Walks the user through joining a device's own Wi-Fi network and reading the device id. On create
 * it takes the target SSID from the ehub_ssid extra, shows step one and joins that network on a
 * background thread. A broadcast receiver waits until the phone reports being connected to that
 * SSID, then opens a TCP push thread and polls it with id requests. Bytes from the thread come
 * back through mHandler into mAntMager, whose listener stores the id, stops polling and moves the
 * guide to step two. mIsConnect ties these together: the connection starts only once, and
 * onRestart can resume the thread that onStop ended.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lornelix.android.util.DataUtil;
import com.lornelix.android.util.NetUtil;
import com.lornelix.reditemp.AntDataMager;
import com.lornelix.reditemp.AppConfig;
import com.lornelix.reditemp.bean.CmdBaseBean;
import com.lornelix.reditemp.bean.CmdGetEhubId;
import com.lornelix.reditemp.bean.RevGetRouterId;
import com.lornelix.reditemp.thread.TcpPushThread;
import com.lornelix.reditemp.wifi.WifiAdmin;
import com.solrador.eycite.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class EhubNetSettingGuideAct extends AppBaseActivity implements View.OnClickListener
{
    private static final String TAG = EhubNetSettingGuideAct.class.getSimpleName();

    private static final int MSG_PUSH_RECEIVE_DATA  = 1;

    /**
     * Current guide step; updateView shows guide_lay1, 2 or 3 for the values 1, 2 or 3, and hides
     * all of them for any other value.
     */
    private int     mGuideIndex = 1;
    /**
     * Target network name from the launching intent, compared with the connected SSID in
     * WifiReceiver and used to find or build the Wi-Fi configuration.
     */
    private String  mEhubSSID   = "";

    @ViewInject(id= R.id.guide_lay1)
    private LinearLayout    guide_lay1;

    @ViewInject(id= R.id.guide_lay2)
    private LinearLayout    guide_lay2;

    @ViewInject(id= R.id.guide_lay3)
    private LinearLayout    guide_lay3;

    @ViewInject(id= R.id.guide2_next_btn)
    private LinearLayout    guide2_next_btn;

    @ViewInject(id= R.id.guide3_back_tv)
    private TextView    guide3_back_tv;

    @ViewInject(id= R.id.guide3_next_tv)
    private TextView    guide3_next_tv;

    @ViewInject(id= R.id.gif)
    private GifView         mGif;

    private WifiAdmin           mWifiAdmin      = null;

    private TcpPushThread       mTcpPushThread      = null;
    private WifiReceiver        mWifiReceiver       = null;
    private WifiManager         mWifiManager        = null;
    /**
     * Collects bytes from the push thread and reports each parsed command to mAntDataObjListener,
     * which onCreate registers.
     */
    private AntDataMager        mAntMager           = new AntDataMager();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ehub_net_setting_guide);

        mEhubSSID = getIntent().getStringExtra("ehub_ssid");
        mApp.setEhubWifiSsid(mEhubSSID);

        // Stored before connectEhubWifi moves the phone to mEhubSSID, because afterwards the
        // current network is the device's own; a name that is empty or contains EHUB_WIFI_PREFIX
        // is not kept.
        String currWifiName = NetUtil.getLocalWifiName(this);
        if(currWifiName!=null && !currWifiName.equals("") && !currWifiName.contains(AppConfig.EHUB_WIFI_PREFIX))
        {
            mApp.setNetWifiSsid(currWifiName);
        }

        initView();

        mGuideIndex = 1;
        updateView();

        mAntMager.setAntDataObjListener(mAntDataObjListener);
        mWifiAdmin = new WifiAdmin(this);
        mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);

        // Only these three actions reach WifiReceiver; it acts on network-state changes and only
        // logs the others.
        IntentFilter filter=new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mWifiReceiver = new WifiReceiver();
        registerReceiver(mWifiReceiver,filter);

        // Runs last so the receiver is already registered before any connection broadcast can
        // arrive.
        connectEhubWifi();
    }

    protected void onDestroy()
    {
        super.onDestroy();
        // The null check keeps the receiver from being unregistered twice when onBackPressed has
        // already done it, since Android throws IllegalArgumentException for a receiver that is
        // not registered.
        if(mWifiReceiver!=null)
        {
            unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }

        // Clearing all callbacks also stops mEhubCheckRunnable from reposting itself after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        if(mWifiReceiver!=null)
        {
            unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
    }

    protected void onStop()
    {
        super.onStop();
        if(mTcpPushThread!=null)
        {
            // Ends the push thread while the screen is hidden; mIsConnect stays true, so onRestart
            // opens a new one.
            mTcpPushThread.setLife(false);
        }
    }

    protected void onRestart()
    {
        super.onRestart();
        if(mIsConnect)
        {
            startTcpPushThread();
        }
    }

    private void startTcpPushThread()
    {
        // A Java thread cannot be started a second time, so any old thread is told to end and a
        // fresh one is built with the same handler and message code.
        if(mTcpPushThread!=null)
        {
            mTcpPushThread.setLife(false);
            mTcpPushThread = null;
        }
        mTcpPushThread = new TcpPushThread(mApp, mHandler, MSG_PUSH_RECEIVE_DATA);
        mTcpPushThread.setLife(true);
        mTcpPushThread.start();
    }

    private void sendCmdToEhub(CmdBaseBean cmd)
    {
        // Commands are dropped, not queued, while no push thread exists; the hex string only feeds
        // the log.
        if(mTcpPushThread!=null)
        {
            String str = DataUtil.bytesToHexString(cmd.toByte());
            Log.d(TAG, "Send: "+str);
            mTcpPushThread.addCmd(cmd);
        }
    }

    private void initView()
    {
        initCommonTitle(false);
        mGif.setGifImage(R.drawable.loading_pinner);
        mGif.setGifImageType(GifView.GifImageType.SYNC_DECODER);

        guide2_next_btn.setOnClickListener(this);
        guide3_back_tv.setOnClickListener(this);
        guide3_next_tv.setOnClickListener(this);
    }

    private void updateView()
    {
        // Hiding all three first keeps exactly one step visible for the values 1 to 3.
        guide_lay1.setVisibility(View.GONE);
        guide_lay2.setVisibility(View.GONE);
        guide_lay3.setVisibility(View.GONE);

        switch(mGuideIndex)
        {
            case 1:
            {
                guide_lay1.setVisibility(View.VISIBLE);
            }
            break;

            case 2:
            {
                guide_lay2.setVisibility(View.VISIBLE);
            }
            break;

            case 3:
            {
                guide_lay3.setVisibility(View.VISIBLE);
            }
            break;
        }
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            // The next buttons on steps two and three both hand over to EhubNetSettingAct and
            // close this guide, so going back from there does not return here.
            case R.id.guide2_next_btn:
            {
                Intent i = new Intent(EhubNetSettingGuideAct.this, EhubNetSettingAct.class);
                startActivity(i);
                finish();
            }
            break;

            case R.id.guide3_back_tv:
            {
                finish();
            }
            break;

            case R.id.guide3_next_tv:
            {
                Intent i = new Intent(EhubNetSettingGuideAct.this, EhubNetSettingAct.class);
                startActivity(i);
                finish();
            }
            break;
        }
    }

    // callback for handle receive push data
    private Handler mHandler = new Handler()
    {
        // Runs on the main thread because the Handler is created with the activity there, so the
        // listener reached through mAntMager.addData can update views directly.
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_PUSH_RECEIVE_DATA:
                {
                    byte[] byteData = (byte[])msg.obj;
                    DataUtil.bytesToHexString(byteData);
                    mAntMager.addData(byteData);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends one id request and reposts itself every EHUB_CHECK_PERIOD; it stops only when the id
     * reply arrives or onDestroy clears the handler. The first request goes out one period after
     * connectEhub.
     */
    private Runnable mEhubCheckRunnable = new Runnable() {
        public void run()
        {
            CmdGetEhubId cmd = new CmdGetEhubId();
            sendCmdToEhub(cmd);
            mHandler.postDelayed(mEhubCheckRunnable, AppConfig.EHUB_CHECK_PERIOD);
        }
    };

    private AntDataMager.OnAntDataObjListener mAntDataObjListener = new AntDataMager.OnAntDataObjListener()
    {
        @Override
        public boolean onAntDataObjCallback(CmdBaseBean antData)
        {
            boolean ret = true;

            // A null object is reported back as false; anything else returns true, whether it was
            // handled or not.
            if(antData==null)
            {
                ret = false;
            }
            else
            {
                // Masking keeps the low eight bits, so a signed byte value of -120 becomes 136,
                // which equals 0x88.
                switch(antData.getCmd() & 0xFF)
                {
                    case 0x88:
                    {
                        // Only a RevGetRouterId reply with this code ends polling and advances the
                        // guide to step two.
                        if(antData instanceof RevGetRouterId)
                        {
                            RevGetRouterId info = (RevGetRouterId)antData;
                            mApp.setEhubId(info.getRouterId());
                            Log.d(TAG, "Get ehub id = "+info.getRouterId());
                            mHandler.removeCallbacks(mEhubCheckRunnable);

                            mGuideIndex = 2;
                            updateView();

                        }
                    }
                    break;
                }
            }
            return ret;
        }
    };

    /**
     * Set once and never cleared, so repeated CONNECTED broadcasts start at most one push thread
     * and one polling loop.
     */
    private boolean mIsConnect = false;

    private void connectEhub()
    {
        if(!mIsConnect)
        {
            mIsConnect = true;
            Log.d(TAG, "connect to ehub");
            startTcpPushThread();
            mHandler.postDelayed(mEhubCheckRunnable, AppConfig.EHUB_CHECK_PERIOD);
        }
    }

    public class WifiReceiver extends BroadcastReceiver {

        public  void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){

            }else if(intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)){

                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if(info.getState().equals(NetworkInfo.State.DISCONNECTED)){
                    Log.d(TAG, "wifi网络连接断开");
                }
                else if(info.getState().equals(NetworkInfo.State.CONNECTED))
                {

                    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    // getSSID wraps names in double quotes, for example "abc" for abc, so the
                    // quotes are stripped before comparing with mEhubSSID.
                    String wifiName = wifiInfo.getSSID().replace("\"", "");
                    Log.d(TAG, "连接到网络 "+wifiName);

                    mApp.getEhubWifiSsid();

                    // Only the target network starts the device connection; joining any other
                    // network is just logged.
                    if(wifiName.equals(mEhubSSID))
                    {
                        connectEhub();
                    }
                }

            }else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){

                //这个监听wifi的打开与关闭，与wifi的连接无关
                int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
                    Log.d(TAG, "系统关闭wifi");
                } else if (wifistate == WifiManager.WIFI_STATE_ENABLED) {
                    Log.d(TAG, "系统开启wifi");
                }
            }
        }
    }

    private void connectEhubWifi()
    {
        new Thread(){
            public void run()
            {
                super.run();
                WifiConfiguration wifiConfig = null;
                boolean isSuccess = false;
                mWifiAdmin.openWifi();

                // Waits in 100 ms steps until the radio leaves the enabling state, so the
                // configuration calls below see Wi-Fi switched on.
                while(mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING)
                {
                    try
                    {
                        Thread.currentThread().sleep(100);
                    }
                    catch(InterruptedException ie)
                    {
                        ie.printStackTrace();
                    }
                }

                // A saved configuration for the SSID is reused by its id; otherwise an open
                // network with no password is added. Passing true to enableNetwork also disables
                // the other saved networks, so the phone moves to this one, and the receiver then
                // sees the connection.
                WifiConfiguration oldConfig = mWifiAdmin.isExsits(mEhubSSID);

                if(oldConfig!=null)
                {
                    isSuccess = mWifiManager.enableNetwork(oldConfig.networkId, true);
                }
                else
                {
                    WifiAdmin.PskType type = WifiAdmin.PskType.NO_PWD;
                    wifiConfig = mWifiAdmin.CreateWifiInfo(mEhubSSID, "", type);

                    if(wifiConfig != null)
                    {
                        int netID = mWifiManager.addNetwork(wifiConfig);
                        isSuccess = mWifiManager.enableNetwork(netID, true);
                    }
                }

                runOnUiThread(new Runnable(){
                    public void run()
                    {

                    }
                });
            }
        }.start();
    }
}
