/*
 * Lists nearby Wi-Fi networks that have non-blank SSIDs. The list is refreshed on each onStart and
 * on each Search button press. A refresh turns Wi-Fi on if needed, then re-reads the system's
 * latest scan results into mWifiList, which the adapter displays. No scan is requested here, so
 * the list reflects whatever scan the system last completed.
 */
package com.lornelix.reditemp.ui.activity;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lornelix.reditemp.ui.adapter.WifiListAdapter;
import com.solrador.eycite.R;

import java.util.ArrayList;
import java.util.List;

public class SearchWifiActivity extends AppBaseActivity {
    private static final String TAG = SearchWifiActivity.class.getSimpleName();

    // Button view
    private Button btnSearch;

    //WiFi list view
    private ListView lvWifiList;
    private WifiListAdapter mWifiAdapter;
    /**
     * This list is shared with mWifiAdapter, so changes here appear only after
     * notifyDataSetChanged.
     */
    private ArrayList<ScanResult> mWifiList = new ArrayList<>();

    private AdapterView.OnItemClickListener mWifiItemClickListener
            = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The position maps straight into mWifiList because the adapter was built on that same
            // list.
            ScanResult result = mWifiList.get(position);

            if (result != null) {
                // The capabilities string is lowercased first, so the substring tests match
                // regardless of how the system capitalises security names.
                String capabilities = result.capabilities.toLowerCase();
                if (!TextUtils.isEmpty(capabilities)) {
                    if (capabilities.contains("wpa") || capabilities.contains("wap")) {

                    } else if (capabilities.contains("share")) {

                    }

                    if (capabilities.contains("wep")) {

                    } else if (capabilities.contains("aes")) {

                    }

                    if (capabilities.contains("tkip")) {

                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);

        btnSearch = (Button) findViewById(R.id.btnSearch);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearchWifi();
            }
        });

        lvWifiList = (ListView) findViewById(R.id.lvDevices);
        mWifiAdapter = new WifiListAdapter(this, mWifiList);
        lvWifiList.setAdapter(mWifiAdapter);
        lvWifiList.setOnItemClickListener(mWifiItemClickListener);

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Refreshing in onStart means returning to this screen rebuilds the list from current scan
        // results.
        startSearchWifi();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void startSearchWifi() {
        WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
        //如果wifi没打开，打开wifi
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }

        // The list is cleared before refilling so networks that have disappeared drop out. A call
        // that finds no results leaves the list empty.
        mWifiList.clear();
        List<ScanResult> list = wifiManager.getScanResults();
        for (ScanResult bean : list) {
            // Exclude empty SSIDs.
            if (!bean.SSID.trim().equals("")) {
                mWifiList.add(bean);
            }
        }
        mWifiAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
