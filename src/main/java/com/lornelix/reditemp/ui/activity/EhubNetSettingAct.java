/*
 * The activity lets the user pick a Wi-Fi network and password and sends them to a device in a
 * chain of three commands over a TCP push thread. onCreate fills in the network name from the
 * first scan result with a non-blank SSID, then starts the push thread. Bytes the thread receives
 * reach mHandler and are fed to mAntMager, whose listener passes ack objects to dealCmdAck.
 * Pressing Next posts a 30-second timeout and sends the server-info command. Each successful ack
 * sends the next command, and the final ack or any failure ends in dealResult, which on success
 * saves the password and opens the finish screen.
 */
package com.lornelix.reditemp.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelix.android.core.callback.ICallback;
import com.lornelix.android.util.DataUtil;
import com.lornelix.reditemp.AntDataMager;
import com.lornelix.reditemp.AppConfig;
import com.lornelix.reditemp.bean.CmdBaseBean;
import com.lornelix.reditemp.bean.CmdRouterInfo;
import com.lornelix.reditemp.bean.CmdServerInfo;
import com.lornelix.reditemp.bean.CmdSetFinish;
import com.lornelix.reditemp.bean.RevCmdAckBase;
import com.lornelix.reditemp.bean.RevRouterInfoAck;
import com.lornelix.reditemp.bean.RevServerInfoAck;
import com.lornelix.reditemp.bean.RevSetFinishAck;
import com.lornelix.reditemp.bean.WifiSaveBean;
import com.lornelix.reditemp.thread.TcpPushThread;
import com.lornelix.reditemp.ui.adapter.WifiListAdapter;
import com.solrador.eycite.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class EhubNetSettingAct extends AppBaseActivity implements
		View.OnClickListener {

	private static final String TAG = EhubNetSettingAct.class.getSimpleName();
	/**
	 * 30 × 1000 = 30000 ms; if the set-finish ack has not arrived this long after Next, the
	 * timeout reports failure.
	 */
	private static final long SET_ROUTER_TIMEROUT = 30L * 1000L;

	@ViewInject(id = R.id.wifi_name_lay)
	private LinearLayout wifi_name_lay;

	@ViewInject(id = R.id.wifi_name_tv)
	private TextView wifi_name_tv;

	@ViewInject(id = R.id.image_view_wifi)
	private ImageView image_view_wifi;

	@ViewInject(id = R.id.image_view_lock)
	private ImageView image_view_lock;

	@ViewInject(id = R.id.edit_text_password)
	private EditText edit_text_password;

	@ViewInject(id = R.id.content_lay)
	private LinearLayout content_lay;
	@ViewInject(id = R.id.back_tv)
	private TextView back_tv;
	@ViewInject(id = R.id.next_tv)
	private TextView next_tv;

	/**
	 * Null until onCreate and replaced by every startTcpPushThread call; sendCmdToEhub drops
	 * commands while it is null.
	 */
	private TcpPushThread mTcpPushThread;

	/**
	 * Collects the raw received bytes; its listener is attached in onCreate, before the push
	 * thread starts.
	 */
	private AntDataMager mAntMager = new AntDataMager();

	private static final int MSG_PUSH_RECEIVE_DATA = 0x01;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * received data, the listener and dealCmdAck all run there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PUSH_RECEIVE_DATA:
				byte[] byteData = (byte[]) msg.obj;
				DataUtil.bytesToHexString(byteData);
				mAntMager.addData(byteData);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posted by the Next button and removed by dealResult, so it fires only if no final result
	 * came first.
	 */
	private Runnable mSetTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			dealResult(false);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ehub_net_setting);

		initView();
		updateView();
		
		WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		// Wi-Fi is switched on if it is off, but the scan list read right after may be empty, and
		// then the name is left unset.
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		List<ScanResult> list = wifiManager.getScanResults();
		// Only the first entry with a non-blank SSID is shown, in the order getScanResults returns
		// them.
		for(ScanResult bean : list) {
			if(bean.SSID.trim().equals("")) {
				continue;
			}
			updateWifiInfo(bean);
			break;
		}

		// listener
		mAntMager.setAntDataObjListener(mAntDataObjListener);

		startTcpPushThread();
	}

	private void updateView() {
	}

	/**
	 * The push thread is told to stop on onStop and a new one is started when the screen comes
	 * back in onRestart.
	 */
	@Override
	protected void onStop() {
		// Only the life flag is cleared; the field keeps the old thread until startTcpPushThread
		// replaces it.
		super.onStop();

		if (mTcpPushThread != null) {
			mTcpPushThread.setLife(false);
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		startTcpPushThread();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops a pending timeout and any queued received data so none of them runs after the
		// activity is gone.
		mHandler.removeCallbacksAndMessages(null);
	}

	private void initView() {
		initCommonTitle(false);

		content_lay.setOnClickListener(this);
		back_tv.setOnClickListener(this);
		next_tv.setOnClickListener(this);
		wifi_name_lay.setOnClickListener(this);
	}

	/**
	 * First step of the chain: the server address and port come from AppConfig, and a successful
	 * RevServerInfoAck leads dealCmdAck to send the router info.
	 */
	private CmdServerInfo sendSetServerCmd() {
		CmdServerInfo cmd = new CmdServerInfo();
		cmd.setIpStr(AppConfig.EHUB_SERVER_IP);
		cmd.setPort(AppConfig.EHUB_SERVER_PORT);
		sendCmdToEhub(cmd);

		return cmd;
	}

	/**
	 * Any earlier thread is told to stop before a new one is made, so only the newest thread
	 * receives commands and posts MSG_PUSH_RECEIVE_DATA to mHandler.
	 */
	private void startTcpPushThread() {
		if (mTcpPushThread != null) {
			mTcpPushThread.setLife(false);
			mTcpPushThread = null;
		}

		mTcpPushThread = new TcpPushThread(mApp, mHandler,
				MSG_PUSH_RECEIVE_DATA);
		mTcpPushThread.setLife(true);
		mTcpPushThread.start();
	}

	private void sendCmdToEhub(CmdBaseBean cmd) {
		if (mTcpPushThread != null) {
			// The hex string is built only for the log line; the command itself is queued with
			// addCmd.
			String str = DataUtil.bytesToHexString(cmd.toByte());
			Log.d(TAG, "Send: " + str);
			mTcpPushThread.addCmd(cmd);
		}
	}

	private AntDataMager.OnAntDataObjListener mAntDataObjListener = new AntDataMager.OnAntDataObjListener() {

		@Override
		public boolean onAntDataObjCallback(CmdBaseBean antData) {
			if (antData == null) {
				return false;
			}

			// Keeps the low eight bits so that a signed byte such as -126 compares as 130.
			int cmd = (antData.getCmd() & 0xFF);
			switch (cmd) {

			// ack command ids
			case 130:
			case 131:
			case 132: {
				// Only ack beans are handled; any other object with these ids is ignored, and
				// every non-null object makes the callback return true.
				if (antData instanceof RevCmdAckBase) {
					dealCmdAck((RevCmdAckBase) antData, antData.getCmdByteId());
				}
				break;
			}

			default:
				break;
			}

			return true;
		}
	};

	/**
	 * Runs the chain: server-info ack sends router info, router-info ack sends set-finish,
	 * set-finish ack reports success. A successful ack with any other id does nothing.
	 */
	private void dealCmdAck(RevCmdAckBase ack, byte cmdId) {
		if (ack != null) {
			if (ack.isSuccess()) {
				// Send next cmd
				if (cmdId == RevServerInfoAck.CMD) {
					CmdRouterInfo cmd = new CmdRouterInfo();
					// SSID and password are read when the ack arrives, so edits made while waiting
					// are the ones sent.
					String ssid = wifi_name_tv.getText().toString().trim();
					String pwd = edit_text_password.getText().toString().trim();
					cmd.setSsid(ssid);
					cmd.setPwd(pwd);
					sendCmdToEhub(cmd);
				}
				// Send next cmd
				else if (cmdId == RevRouterInfoAck.CMD) {
					CmdSetFinish cmd = new CmdSetFinish();
					sendCmdToEhub(cmd);
				}
				// Get result
				else if (cmdId == RevSetFinishAck.CMD) {
					Log.d(TAG, "Setup router success!");
					dealResult(true);
				}
			} else {
				// Any failed ack ends the chain at once, which also removes the timeout.
				dealResult(false);
				Log.d(TAG, "Setup router failed!");
			}
		}
	}

	/**
	 * Called both from an ack and from the timeout, which it removes; on failure the user stays on
	 * this screen and can press Next again.
	 */
	private void dealResult(boolean success) {
		// Removing the timeout keeps a late failure toast from following a success, or a second
		// failure from following an ack failure.
		mHandler.removeCallbacks(mSetTimeoutRunnable);
		dismissLoadDialog();
		
		if(success) {
			String wifiName = wifi_name_tv.getText().toString();
			String pwd = edit_text_password.getText().toString().trim();
			
			WifiSaveBean bean = new WifiSaveBean();
			bean.setSsid(wifiName);
			bean.setPassword(pwd);
			// The SSID is the key, so updateWifiInfo can prefill this password the next time that
			// network is picked.
			saveObjToDatabase(bean, bean.getSsid(), null);
			
			Intent intent = new Intent(this, EhubNetSettingFinishAct.class);
			intent.putExtra("ssid", wifiName);
			startActivity(intent);
			// Closing this screen means Back from the finish screen does not return here.
			finish();
			
		} else {
			showToast("Setup router failed!");
		}
	}
	
	private void updateWifiInfo(ScanResult wifiScanResult) {
		if (wifiScanResult != null) {
			wifi_name_tv.setText(wifiScanResult.SSID);
			int level = wifiScanResult.level;
			// Strongest first: above -50 dBm shows three bars, -50 to -70 two, -70 to -90 one,
			// -90 or weaker none. For example, -65 shows ic_rssi_2_bar.
			if (level > -50) {
				image_view_wifi.setBackgroundResource(R.drawable.ic_rssi_3_bar);
			} else if (level <= -50 && level > -70) {

				image_view_wifi.setBackgroundResource(R.drawable.ic_rssi_2_bar);
			} else if (level <= -70 && level > -90) {

				image_view_wifi.setBackgroundResource(R.drawable.ic_rssi_1_bar);
			} else {

				image_view_wifi.setBackgroundResource(R.drawable.ic_rssi_0_bar);
			}

			// A capabilities string of exactly "[ESS]", in any case, has no security flags, so the
			// lock icon is hidden; one such as "[WPA2-PSK-CCMP][ESS]" shows it.
			if (wifiScanResult.capabilities.toLowerCase().equals("[ess]")) {
				image_view_lock.setVisibility(View.GONE);
			} else {
				image_view_lock.setVisibility(View.VISIBLE);
			}
			
			// The field is cleared before the read so that the previous network's password does
			// not remain when nothing is saved for this SSID.
			edit_text_password.setText("");
			readObjFormDatabase(WifiSaveBean.class, wifiScanResult.SSID, new ICallback<WifiSaveBean>() {
				
				@Override
				public void callback(WifiSaveBean result) {
					if(result != null) {
						edit_text_password.setText(result.getPassword());
					}
				}
			});
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.content_lay: {
			InputMethodManager imm = (InputMethodManager) edit_text_password
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			// Tapping the content area hides the keyboard opened for the password field.
			if (imm.isActive()) {
				imm.hideSoftInputFromWindow(
						edit_text_password.getApplicationWindowToken(), 0);
				// 隐藏软键盘
			}
			break;
		}
		case R.id.wifi_name_lay:
			showWifiListDialog();
			break;
		case R.id.back_tv:
			finish();
			break;
		case R.id.next_tv:
			// The timeout is posted before the first command; the result, by ack or by the timeout
			// itself, removes it.
			mHandler.postDelayed(mSetTimeoutRunnable, SET_ROUTER_TIMEROUT);
			sendSetServerCmd();
			showLoadDialog(150);
			break;
		default:
			break;
		}
	}

	/**
	 * The dialog is stored in the button's tag, and the click handler reads it back from there to
	 * dismiss it.
	 */
	private void setDialogCancleBtn(final AlertDialog diglog, View layoutView) {
		// 取消按钮控件
		TextView rightBtn = (TextView) layoutView
				.findViewById(R.id.dialog_right_btn);
		// 将取消按钮与标签绑定OnClickListener
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener(new View.OnClickListener() {// 取消
					@Override
					public void onClick(View v) {
						AlertDialog diglog = (AlertDialog) v.getTag();
						diglog.dismiss();
					}
				});
	}

	private void showWifiListDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layoutView = getLayoutInflater().inflate(R.layout.wifi_list_dialog, null);// 生成装在listview的Layout
		final AlertDialog diglog = builder.create();// 创建对话框

		// 设置取消按钮
		setDialogCancleBtn(diglog, layoutView);

		// listview
		ListView listView = (ListView) layoutView.findViewById(R.id.lvDevices);
		listView.setTag(diglog);
		// The list is rebuilt from the current scan results each time the dialog opens, with blank
		// SSIDs skipped; the item click indexes this same list.
		final ArrayList<ScanResult> wifiList = new ArrayList<ScanResult>();
		final WifiListAdapter wifiAdapter = new WifiListAdapter(this,
				wifiList);
		listView.setAdapter(wifiAdapter);
		
		WifiManager wifiManager = (WifiManager) this
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
		wifiList.clear();
		List<ScanResult> list = wifiManager.getScanResults();
		for(ScanResult bean : list) {
			if(bean.SSID.trim().equals("")) {
				continue;
			}
			wifiList.add(bean);
		}
		wifiAdapter.notifyDataSetChanged();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// The dialog comes back from the list view's tag, where it was stored above.
				AlertDialog diglog = (AlertDialog) listView.getTag();
				diglog.dismiss();

				ScanResult bean = wifiList.get(position);
				if(bean != null) {
					updateWifiInfo(bean);
				}
			}
		});

		// Zero spacing lets the inflated layout fill the dialog.
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}

}
