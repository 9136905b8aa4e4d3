/*
 * Sends Wi-Fi router credentials to a device reached through a TcpPushThread, after first checking
 * that the device answers. Each resume restarts the thread and sends CmdGetRouterInfo every
 * AppConfig.EHUB_CHECK_PERIOD. The check ends after 10 seconds, with a prompt dialog if nothing
 * replied. Received bytes arrive on mHandler, go to mAntMager, and come back as parsed beans to
 * mAntDataObjListener. Save runs a chain of server info, then router info, then set finish, each
 * sent only after the previous ack succeeds, all under a 30-second timeout that reports failure.
 */
package com.lornelix.reditemp.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lornelix.android.util.DataUtil;
import com.lornelix.reditemp.AntDataMager;
import com.lornelix.reditemp.AppConfig;
import com.lornelix.reditemp.bean.CmdBaseBean;
import com.lornelix.reditemp.bean.CmdGetRouterInfo;
import com.lornelix.reditemp.bean.CmdRouterInfo;
import com.lornelix.reditemp.bean.CmdServerInfo;
import com.lornelix.reditemp.bean.CmdSetFinish;
import com.lornelix.reditemp.bean.RevCmdAckBase;
import com.lornelix.reditemp.bean.RevGetRouterInfo;
import com.lornelix.reditemp.bean.RevRouterInfoAck;
import com.lornelix.reditemp.bean.RevServerInfoAck;
import com.lornelix.reditemp.bean.RevSetFinishAck;
import com.lornelix.reditemp.thread.TcpPushThread;
import com.lornelix.reditemp.ui.adapter.WifiListAdapter;
import com.solrador.eycite.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class SetRouterInfoActivity extends AppBaseActivity {
	private static final String TAG = SetRouterInfoActivity.class
			.getSimpleName();
	/**
	 * The what value the push thread uses for messages to mHandler; it is handed to TcpPushThread
	 * in startTcpPushThread.
	 */
	private static final int MSG_PUSH_RECEIVE_DATA = 1;
	/**
	 * 30 000 ms, the limit for the whole save chain before mSetTimeoutRunnable reports failure.
	 */
	private static final long SET_ROUTER_TIMEROUT = 30 * 1000;
	@ViewInject(id = R.id.btn_select_ssid)
	private Button mBtnSelelctSsid;
	@ViewInject(id = R.id.text_view_cancel)
	private TextView mCancelTV;
	@ViewInject(id = R.id.text_view_save)
	private TextView mSaveTV;
	@ViewInject(id = R.id.edit_text_ssid)
	private EditText mSsidET;
	@ViewInject(id = R.id.edit_text_password)
	private EditText mPwdET;
	/**
	 * Set true once a RevGetRouterInfo reply arrives; it gates the save button and stops polling.
	 */
	private boolean ehubEnable = false;
	/**
	 * Set when the check ends by reply, by timeout or by onStop; it stops mEhubCheckRunnable from
	 * rescheduling itself. onResume clears both flags.
	 */
	private boolean ehubCheckFinish = false;
	private TcpPushThread mTcpPushThread;
	/**
	 * Parses raw bytes into beans and hands them to mAntDataObjListener, which is registered in
	 * onCreate.
	 */
	private AntDataMager mAntMager = new AntDataMager();
	/**
	 * Created with the activity on the main thread, so received data and every posted runnable run
	 * on the UI thread and may touch views.
	 */
	private Handler mHandler =

	new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PUSH_RECEIVE_DATA:
				byte[] byteData = (byte[]) msg.obj;
				DataUtil.bytesToHexString(byteData);
				// addData feeds the parser, and each parsed bean reaches mAntDataObjListener.
				mAntMager.addData(byteData);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Fires 10 seconds after startCheckEhub. It ends polling through ehubCheckFinish and shows the
	 * device prompt only if no reply set ehubEnable.
	 */
	private Runnable mCheckTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			dismissLoadDialog();
			ehubCheckFinish = true;
			if (ehubEnable == false) {
				WifiPromptDialog dialog = new WifiPromptDialog(
						SetRouterInfoActivity.this);
				dialog.initModuleForEhub(true);
				dialog.show();
			}
		}
	};

	/**
	 * Re-posts itself every EHUB_CHECK_PERIOD until either flag is set, so each tick sends one
	 * CmdGetRouterInfo.
	 */
	private Runnable mEhubCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (ehubEnable == false && ehubCheckFinish == false) {
				CmdGetRouterInfo cmd = new CmdGetRouterInfo();
				sendCmdToEhub(cmd);
				mHandler.postDelayed(mEhubCheckRunnable, AppConfig.EHUB_CHECK_PERIOD);
			}
		}
	};

	/**
	 * Posted when save starts and removed in dealResult, so it fires only if the chain neither
	 * finished nor failed within 30 seconds.
	 */
	private Runnable mSetTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			dealResult(false);
		}
	};

	/**
	 * cmdId is the ack's signed command byte, so the three CMD values are acks 130, 131 and 132 in
	 * the 0xff-masked switch below. A failed ack at any step reports failure, and dealResult removes
	 * mSetTimeoutRunnable.
	 */
	private void dealCmdAck(RevCmdAckBase ack, byte cmdId) {
		// A null ack is ignored, which leaves the outcome to mSetTimeoutRunnable.
		if (ack == null) {
			return;
		}
		if (ack.isSuccess()) {
			if (cmdId == RevServerInfoAck.CMD) {
				CmdRouterInfo cmd = new CmdRouterInfo();
				// The fields are read when the server ack arrives, not when save was pressed.
				String ssid = mSsidET.getText().toString().trim();
				String pwd = mPwdET.getText().toString().trim();
				cmd.setSsid(ssid);
				cmd.setPwd(pwd);
				sendCmdToEhub(cmd);
			} else if (cmdId == RevRouterInfoAck.CMD) {
				CmdSetFinish cmd = new CmdSetFinish();
				sendCmdToEhub(cmd);
			} else if (cmdId == RevSetFinishAck.CMD) {
				Log.d(TAG, "Setup router success!");
				dealResult(true);
			}
		} else {
			dealResult(false);
			Log.d(TAG, "Setup router failed!");
		}
	}

	private AntDataMager.OnAntDataObjListener mAntDataObjListener = new AntDataMager.OnAntDataObjListener() {
		@Override
		public boolean onAntDataObjCallback(CmdBaseBean antData) {
			boolean isContinuted = true;
			if (antData == null) {
				return false;
			} else {
				// Masking maps the signed command byte onto 0..255 for the cases. For example,
				// byte -122 becomes 134.
				int cmdId = (antData.getCmd() & 0xff);
				switch (cmdId) {
				case 134:
					if (antData instanceof RevGetRouterInfo) {
						RevGetRouterInfo info = (RevGetRouterInfo) antData;
						// Device values fill the fields only while the SSID field is empty, so a
						// value already typed is kept.
						if (mSsidET.getText().toString().trim().equals("")) {
							mSsidET.setText(info.getSsid());
							mPwdET.setText(info.getPassword());
						}
						ehubEnable = true;
						ehubCheckFinish = true;
						showToast("Ehub is connected!");
						// mCheckTimeoutRunnable stays posted. When it fires it sees ehubEnable
						// true, so it only dismisses the load dialog and sets ehubCheckFinish.
						mHandler.removeCallbacks(mEhubCheckRunnable);
						dismissLoadDialog();
					}
					// no break: falls through to the ack handling
				case 130:
				case 131:
				case 132:
					if (antData instanceof RevCmdAckBase) {
						dealCmdAck((RevCmdAckBase) antData,
								antData.getCmdByteId());
					}
					break;
				default:
					break;
				}
			}
			return isContinuted;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_router_info);
		// Registered here, before onResume starts the push thread and the first poll.
		mAntMager.setAntDataObjListener(mAntDataObjListener);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing both flags makes each return to the screen check the device again.
		ehubEnable = false;
		ehubCheckFinish = false;
		startCheckEhub();

	}

	private void startCheckEhub() {
		showLoadDialog();
		// The push thread must exist before the first poll, since sendCmdToEhub drops commands
		// while mTcpPushThread is null.
		startTcpPushThread();
		// A resume without a stop finds the earlier check still posted; it is replaced.
		mHandler.removeCallbacks(mCheckTimeoutRunnable);
		mHandler.removeCallbacks(mEhubCheckRunnable);
		// 10 000 ms check window. Polls run at EHUB_CHECK_PERIOD until this fires or a reply
		// arrives.
		mHandler.postDelayed(mCheckTimeoutRunnable, 10000);
		mHandler.postDelayed(mEhubCheckRunnable, AppConfig.EHUB_CHECK_PERIOD);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mTcpPushThread != null) {
			// Tells the thread to end; the next resume builds a new one in startTcpPushThread.
			mTcpPushThread.setLife(false);
		}
		// The flag also keeps a poll runnable that is already running from re-posting itself.
		ehubCheckFinish = true;
		mHandler.removeCallbacks(mEhubCheckRunnable);
		mHandler.removeCallbacks(mCheckTimeoutRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending save timeout would otherwise call dealResult after the activity is destroyed.
		mHandler.removeCallbacks(mSetTimeoutRunnable);
		mHandler.removeCallbacks(mCheckTimeoutRunnable);
	}

	private void initViews() {
		mCancelTV.setOnClickListener(mClickListener);
		mSaveTV.setOnClickListener(mClickListener);
		mBtnSelelctSsid.setOnClickListener(mClickListener);
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.text_view_cancel:
				finish();
				break;
			case R.id.text_view_save:
				// Without a device reply, save shows the prompt instead of sending anything.
				if (ehubEnable == false) {
					WifiPromptDialog dialog = new WifiPromptDialog(
							SetRouterInfoActivity.this);
					dialog.initModuleForEhub(true);
					dialog.show();
					break;
				}
				if (preSetRouter() == true) {
					// The timeout is posted before the first command, so a lost ack still ends in
					// a failure report.
					mHandler.postDelayed(mSetTimeoutRunnable,
							SET_ROUTER_TIMEROUT);
					sendSetServerCmd();
					showLoadDialog();
				}
				break;
			case R.id.btn_select_ssid:
				showWifiListDialog();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * The SSID must be non-empty after trimming. The password may be empty or must have at least 8
	 * characters: "abc" fails, while "" and "abcdefgh" pass.
	 */
	private boolean preSetRouter() {
		boolean isContinue = true;
		String ssid = mSsidET.getText().toString().trim();
		String pwd = mPwdET.getText().toString().trim();
		if (ssid.equals("")) {
			isContinue = false;
			showToast("Please select ssid!");
		} else if (!pwd.equals("") && pwd.length() < 8) {
			isContinue = false;
			showToast("Password requires at least eight characters!");
		}
		return isContinue;
	}

	/**
	 * The shared end of the save chain, reached from the final ack, a failed ack or the timeout.
	 * Removing the timeout first keeps it from reporting again later.
	 */
	private void dealResult(boolean success) {
		mHandler.removeCallbacks(mSetTimeoutRunnable);
		dismissLoadDialog();
		if (success) {
			showToast("Setup router success!");
			finish();
		} else {
			showToast("Setup router failed!");
		}
	}

	private CmdServerInfo sendSetServerCmd() {
		CmdServerInfo cmd = new CmdServerInfo();
		cmd.setIpStr(AppConfig.EHUB_SERVER_IP);
		cmd.setPort(AppConfig.EHUB_SERVER_PORT);
		sendCmdToEhub(cmd);
		return cmd;
	}

	private void startTcpPushThread() {
		// Any earlier thread is told to stop and dropped, so the activity holds one thread
		// reference at a time.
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
			// The hex string goes only to the log; the thread is given the bean itself.
			String str = DataUtil.bytesToHexString(cmd.toByte());
			Log.d(TAG, "Send: " + str);
			mTcpPushThread.addCmd(cmd);
		}
	}

	/**
	 * The dialog travels in the view tag, so the click listener can dismiss it without a captured
	 * reference.
	 */
	private void setDialogCancleBtn(final AlertDialog diglog, View layoutView) {
		TextView rightBtn = (TextView) layoutView
				.findViewById(R.id.dialog_right_btn);
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog diglog = (AlertDialog) v.getTag();
				diglog.dismiss();
			}
		});
	}

	private void showWifiListDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();
		View layoutView = inflater.inflate(R.layout.wifi_list_dialog,
				null);
		final AlertDialog diglog = builder.create();
		setDialogCancleBtn(diglog, layoutView);

		final ListView listView = (ListView) layoutView
				.findViewById(R.id.lvDevices);
		listView.setTag(diglog);
		final ArrayList<ScanResult> wifiList = new ArrayList<ScanResult>();
		final WifiListAdapter wifiAdapter = new WifiListAdapter(
				SetRouterInfoActivity.this, wifiList);
		listView.setAdapter(wifiAdapter);

		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// After enabling Wi-Fi, the list below uses the scan results held at this moment; no new
		// scan is started here.
		if (wifiManager.isWifiEnabled() == false) {
			wifiManager.setWifiEnabled(true);
		}
		wifiList.clear();
		List<ScanResult> list = wifiManager.getScanResults();
		for (ScanResult bean : list) {
			// Entries whose SSID is blank after trimming are skipped.
			if (!bean.SSID.trim().equals("")) {
				wifiList.add(bean);
			}
		}
		wifiAdapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				AlertDialog diglog = (AlertDialog) listView.getTag();
				diglog.dismiss();
				// position indexes wifiList, the same list the adapter displays.
				ScanResult result = wifiList.get(position);
				if (result != null) {
					mSsidET.setText(result.SSID);
					mPwdET.setText("");
				}
			}
		});

		// Zero spacing lets the inflated layout fill the dialog.
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
}
