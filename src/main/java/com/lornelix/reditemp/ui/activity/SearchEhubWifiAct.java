/*
 * Shows nearby Wi-Fi networks whose SSID contains AppConfig.EHUB_WIFI_PREFIX, and opens
 * EhubNetSettingGuideAct with the SSID the user picks. onCreate shows a loading GIF, turns Wi-Fi
 * on if needed, and starts a scan. After a fixed 2000 ms delay it swaps the loading area for the
 * list and fills it from the scan results available at that moment. Cancel returns RESULT_OK,
 * which SelectConnectActivity checks for request code 1001.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ant.liao.GifView;
import com.lornelix.reditemp.AppConfig;
import com.lornelix.reditemp.ui.adapter.EhubWifiListAdapter;
import com.solrador.eycite.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchEhubWifiAct extends AppBaseActivity {
    private static final String TAG = SearchEhubWifiAct.class.getSimpleName();

    // Title view.
    @ViewInject(id = R.id.text_view_cancel)
    private LinearLayout mCancelTV;
    // Search view
    @ViewInject(id = R.id.search_lay)
    private LinearLayout search_lay;
    @ViewInject(id = R.id.gif)
    private GifView mGif;
    //WiFi list view
    @ViewInject(id = R.id.wifi_list_lay)
    private LinearLayout wifi_list_lay;
    @ViewInject(id = R.id.lvDevices)
    private ListView wifiListWiew;
    //WiFi manager.
    WifiManager wifiManager;

    /**
     * The adapter displays this same list object. The list view only changes after the list is
     * refilled and notifyDataSetChanged is called.
     */
    private ArrayList<ScanResult> wifiList = new ArrayList<ScanResult>();
    private EhubWifiListAdapter wifiAdapter = null;

    /**
     * This Handler is created with the activity on the main thread, so the delayed runnable can
     * touch views directly.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_ehub_wifi);

        initView();

        //延时隐藏动画
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGif.setVisibility(View.GONE);
                search_lay.setVisibility(View.GONE);
                wifi_list_lay.setVisibility(View.VISIBLE);
                //显示列表
                showEhubWifiList();
            }
        }, 2000);

        //wifi管理者
        wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        //如果wifi没打开，打开wifi
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        //搜索附近WIFI
        wifiManager.startScan();
    }

    private void initView() {
        initCommonTitle(false);

        //动画效果
        mGif.setGifImage(R.drawable.loading_pinner);
        mGif.setGifImageType(GifView.GifImageType.SYNC_DECODER);
        //列表初始化
        wifiAdapter = new EhubWifiListAdapter(SearchEhubWifiAct.this, wifiList);
        wifiListWiew.setAdapter(wifiAdapter);
        //WiFi列表点击
        wifiListWiew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> listView, View view, int position, long id) {

                // The position indexes wifiList directly, because it is the adapter's own list.
                ScanResult result = wifiList.get(position);
                if (result != null) {
                    Intent intent = new Intent(SearchEhubWifiAct.this, EhubNetSettingGuideAct.class);
                    intent.putExtra("ehub_ssid", result.SSID);
                    startActivity(intent);
                }
            }
        });
        //取消按钮
        mCancelTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // SelectConnectActivity treats RESULT_OK here as "ehub Wi-Fi set up", so its next
                // via-net click goes straight to ComeinActivity.
                SearchEhubWifiAct.this.setResult(RESULT_OK);
                SearchEhubWifiAct.this.finish();
            }
        });
    }

    /**
     * 显示周围的USR-WIFI232 WiFi列表
     */
    private void showEhubWifiList() {
        //清空列表
        wifiList.clear();

        List<ScanResult> list = wifiManager.getScanResults();
        for (ScanResult bean : list) {
            // Keep only non-empty USR-WIFI232 SSIDs
            if (!bean.SSID.trim().equals("") && bean.SSID.contains(AppConfig.EHUB_WIFI_PREFIX)) {
                wifiList.add(bean);
            }
        }
        wifiAdapter.notifyDataSetChanged();
    }
}
