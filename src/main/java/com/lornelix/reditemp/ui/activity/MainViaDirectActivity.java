/*
 * Screen that talks to a hub device over TCP. Bytes pushed by TcpPushThread reach mHandler on the
 * main thread, are logged as hex and fed to AntDataMager, whose callback dispatches parsed command
 * beans by command code: stove temperatures and power, setup acknowledgements, battery level and
 * hub id. Each stove is held twice: its settings (thresholds) in mStoveList, loaded from and saved
 * to the database, and its live reading in a StoveUiItem in mUiList, which backs the list adapter.
 * A once-a-second loop drops readings older than STOVE_MAX_LIFE_TIME and refreshes the list.
 * Readings are compared with each stove's boil and critical thresholds to open or close alert
 * screens, and a wifi receiver shows a blocking dialog when the hub network is lost.
 */
package com.lornelix.reditemp.ui.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.lornelix.android.core.callback.IDbReadCallback;
import com.lornelix.android.util.DataUtil;
import com.lornelix.android.util.NetUtil;
import com.lornelix.android.util.Util;
import com.lornelix.reditemp.AntDataMager;
import com.lornelix.reditemp.AntDataMager.OnAntDataObjListener;
import com.lornelix.reditemp.AppConfig;
import com.lornelix.reditemp.bean.CmdBaseBean;
import com.lornelix.reditemp.bean.CmdGetEhubId;
import com.lornelix.reditemp.bean.CmdGetEhubInfo;
import com.lornelix.reditemp.bean.CmdGetRouterInfo;
import com.lornelix.reditemp.bean.CmdGetServerInfo;
import com.lornelix.reditemp.bean.CmdRouterInfo;
import com.lornelix.reditemp.bean.CmdRspAntData;
import com.lornelix.reditemp.bean.CmdServerInfo;
import com.lornelix.reditemp.bean.CmdSetFinish;
import com.lornelix.reditemp.bean.RevAntData;
import com.lornelix.reditemp.bean.RevCmdAckBase;
import com.lornelix.reditemp.bean.RevGetEhubInfo;
import com.lornelix.reditemp.bean.RevGetRouterId;
import com.lornelix.reditemp.bean.RevGetRouterInfo;
import com.lornelix.reditemp.bean.RevGetServerInfo;
import com.lornelix.reditemp.bean.RevRouterInfoAck;
import com.lornelix.reditemp.bean.RevServerInfoAck;
import com.lornelix.reditemp.bean.RevSetFinishAck;
import com.lornelix.reditemp.bean.StoveBean;
import com.lornelix.reditemp.bean.StoveUiItem;
import com.lornelix.reditemp.thread.TcpPushThread;
import com.lornelix.reditemp.ui.adapter.StoveListAdapter;
import com.solrador.eycite.R;

import java.util.ArrayList;

import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("HandlerLeak")
public class MainViaDirectActivity extends AppBaseActivity implements OnClickListener {
	private final static String TAG = MainViaDirectActivity.class.getSimpleName();

	/**
	 * Request code for the boiling alert screen; onActivityResult only applies snooze data for
	 * this code.
	 */
	private final static int ACT_REQ_BOILING_ALERT = 1;
    private final static int DEF_PORT = AppConfig.SOCKET_TCP_PORT;
    /**
     * Passed to TcpPushThread and matched in mHandler, so both sides must use the same value.
     */
    private final static int MSG_PUSH_RECEIVE_DATA = 1;
    private final static int DATA_LEN = 19;
    /**
     * Ten seconds in milliseconds; a stove whose last reading is at least this old is removed by
     * the ticking loop in onCreate.
     */
    private final static long STOVE_MAX_LIFE_TIME = 10 * 1000;
    /**
     * Battery percentage from the last 0x87 reply, turned into an icon by updatePowerIcon.
     */
    private int mPower = 0;
	
	/**
	 * Log of sent and received frames in hex; initView hides it, but lines are still appended.
	 */
	@ViewInject(id = R.id.receiveEditText)
	private EditText mReadEditText;
	@ViewInject(id=R.id.unitRadioGroup)
	private RadioGroup mRadioGroup;

	@ViewInject(id=R.id.test_btn_lay)
	private LinearLayout mTestBtnLay;
	@ViewInject(id=R.id.test_btn_lay2)
	private LinearLayout mTestBtnLay2;
	
	@ViewInject(id=R.id.btn_cmd_server)
	private Button mBtnSetServer;
	@ViewInject(id=R.id.btn_cmd_router)
	private Button mBtnSetRouter;
	@ViewInject(id=R.id.btn_cmd_set_finish)
	private Button mBtnSetFinish;
	@ViewInject(id=R.id.btn_cmd_get_server)
	private Button mBtnGetServer;
	@ViewInject(id=R.id.btn_cmd_get_router)
	private Button mBtnGetRouter;
	@ViewInject(id=R.id.btn_cmd_get_ehub)
	private Button mBtnGetEhub;
	@ViewInject(id=R.id.btn_cmd_get_ehub_id)
	private Button mBtnEhubId;

	@ViewInject(id=R.id.btn_setting)
	private Button mBtnSetting;
	
	@ViewInject(id=R.id.image_view_power)
	private ImageView mPowerIM;

    private TcpPushThread mTcpPushThread;
	
	/**
	 * Live per-stove items backing mAdp; entries are removed when their readings expire, so list
	 * positions equal adapter positions.
	 */
	private ArrayList<StoveUiItem> mUiList = new ArrayList<StoveUiItem>();
	/**
	 * Stove settings keyed by device number; this activity only adds to it, so thresholds survive
	 * an item's expiry and come back when the stove reports again.
	 */
	private ArrayList<StoveBean> mStoveList = new ArrayList<StoveBean>();
	private AntDataMager mAntMager = new AntDataMager();
	
    private StoveListAdapter mAdp;
    private ListView mStoveLV;
    /**
     * Stays false until a 0x88 reply arrives; until then every 0x81 data frame also sends a hub id
     * request.
     */
    private boolean mIsGetEhubId = false;
    /**
     * Last known wifi name; empty means none is known, and checkEhubConnect shows the lost dialog
     * only when it is not empty.
     */
    private String mEhubWifiName = "";
	
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * messages from the TCP thread are handled on the UI thread.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PUSH_RECEIVE_DATA:// TCP接收到数据
				// The TCP thread must put a byte array in obj for this message code, or the cast
				// fails.
				byte[] byteData = (byte[]) msg.obj;
				String str = DataUtil.bytesToHexString(byteData);
				readEditTextAppendStr("["+mApp.getGetewayIp()+":"+DEF_PORT+"]:"+str);
				mAntMager.addData(byteData);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
		
	};

	/**
	 * Polls the hub for battery info. It first runs 5000 ms after onCreate, then posts itself
	 * again every 10000 ms until onDestroy or onBackPressed removes it.
	 */
	private Runnable mGetEhubPowerRunnable = new Runnable() {
		@Override
		public void run() {
			CmdGetEhubInfo cmd = new CmdGetEhubInfo();
			sendCmdToEhub(cmd);
			mHandler.postDelayed(mGetEhubPowerRunnable, 10000);
		}
	};

    private OnAntDataObjListener mAntDataObjListener = new OnAntDataObjListener() {
		@Override
		public boolean onAntDataObjCallback(CmdBaseBean antData) {
			// Null yields false; any other bean yields true, whether or not its command code is
			// known.
			if (antData == null) return false;
			
			//获取wifi变化后的名称
			getWifiName();
			
			// The command byte is signed, so it is masked to 0..255 before the switch; for example
			// (byte)0x81 is -127, and -127 & 0xFF gives 129, which is 0x81.
			int cmd = 0xFF & antData.getCmd();
			switch(cmd){
			case 0x81:
				if (antData instanceof RevAntData){
					RevAntData revAntData = (RevAntData)antData;
					// Value type 0 carries a temperature and 1 carries a power level; any other
					// type changes nothing, but the frame is still answered below.
					if(revAntData.getValueType() == 0){
						// The numeric device number becomes a string, the key used by getStoveBean
						// and the database.
						dealStoveData(revAntData.getDeviceNum()+"", revAntData.getTempValue()); 
					}else if(revAntData.getValueType() == 1){
						dealStovePowerData(revAntData.getDeviceNum()+"", revAntData.getPower());
					}
					// 发送`data response`数据给`服务器`	
					CmdRspAntData rsp = new CmdRspAntData();
					// Every 0x81 data frame is answered with a response command, whatever its
					// value type.
					sendCmdToEhub(rsp);
					// 获取gateway id
					if (!mIsGetEhubId){
						CmdGetEhubId cmdEhubId = new CmdGetEhubId();
						sendCmdToEhub(cmdEhubId);
					}
				}
				break;
			case 0x82:
			case 0x83:
			case 0x84:
				if (antData instanceof RevCmdAckBase){
					RevCmdAckBase revCmdAck = (RevCmdAckBase)antData;
					// 0x82 to 0x84 are acknowledgements; the command byte id tells dealCmdAck
					// which setup step was acknowledged.
					dealCmdAck(revCmdAck, antData.getCmdByteId());
				}
				break;			
			case 0x85:
				if (antData instanceof RevGetServerInfo){
					RevGetServerInfo revGetServerInfo = (RevGetServerInfo)antData;
				}
				break;			

			case 0x86:
				if (antData instanceof RevGetRouterInfo){
					RevGetRouterInfo revGetRouterInfo = (RevGetRouterInfo)antData;
				}
				break;		

			case 0x87:
				if (antData instanceof RevGetEhubInfo){
					RevGetEhubInfo revGetEhubInfo = (RevGetEhubInfo)antData;
					// Stores the battery level from the 0x87 reply and redraws the icon right
					// away.
					mPower = revGetEhubInfo.getPower();
					updatePowerIcon();
				}
				break;	
			case 0x88:
				if (antData instanceof RevGetRouterId){
					RevGetRouterId revGetRouterId = (RevGetRouterId)antData;
					// Keeps the hub id in the application object; setting the flag stops further
					// id requests.
					mApp.setEhubId(revGetRouterId.getRouterId());
					mIsGetEhubId = true;
				}
				break;	

			default:
				break;
			}
			return true;
		}
	};

	/**
	 * Linear search comparing each bean's device number with equals; returns null when no bean has
	 * this number.
	 */
	private StoveBean getStoveBean(String deviceNum){
		for(StoveBean bean : mStoveList){
			if (bean.getDeviceNum().equals(deviceNum)) return bean;
		}
		return null;
	}

	/**
	 * Compares by reference, so this finds an item only if it holds the same bean object that is
	 * stored in mStoveList.
	 */
	private StoveUiItem getStoveUiItem(StoveBean stoveBean){
		for(StoveUiItem bean : mUiList){
			if (bean.getStoveBean() == stoveBean) return bean;
		}
		return null;
	}
	
	/**
	 * A stove seen for the first time gets a bean with default thresholds, which is kept only in
	 * memory until the settings dialog saves it. An item that has expired is created again for the
	 * same bean. The reading and time are then stored before the thresholds are checked.
	 */
	private void dealStoveData(String deviceNum, double temp){
		// 获取bean对象
		StoveBean stoveBean = getStoveBean(deviceNum);
		if (stoveBean == null){
			stoveBean = new StoveBean();
			stoveBean.setDeviceNum(deviceNum);
			stoveBean.setBoilTemperature(AppConfig.BOIL_DEF_TEMP);
			stoveBean.setCriticalTemperture(AppConfig.CRITICAL_DEF_TEMP);
			mStoveList.add(stoveBean);
		}
		
		// 获取ui对象
		StoveUiItem uiItem = getStoveUiItem(stoveBean);
		if (uiItem == null){
			uiItem = new StoveUiItem();
			uiItem.setStoveBean(stoveBean);
			mUiList.add(uiItem);
		}
		
		// 更新数值和时间
		uiItem.setTempValue(temp);
		// The ticking loop measures expiry from this time.
		uiItem.setTimestamp(System.currentTimeMillis());
		checkStoveTemp(uiItem, temp);
		checkAlertAlarmOrVibrator();
	}

	/**
	 * A power value is applied only if the stove already has a bean and a live item, so power
	 * frames that arrive before its first temperature frame are dropped.
	 */
	private void dealStovePowerData(String deviceNum, int powerProgress){
		Log.d(TAG, "dealStovePowerData");

		// 获取bean对象
		StoveBean stoveBean = getStoveBean(deviceNum);
		if (stoveBean != null){
			StoveUiItem uiItem = getStoveUiItem(stoveBean);
			if (uiItem != null){
				uiItem.setPowerProgress(powerProgress);
			}
		}
	}
	
	/**
	 * Appends only while the injected view is bound.
	 */
	private void readEditTextAppendStr(String strMsg) {
		if (mReadEditText != null){
			mReadEditText.append(strMsg + "\n");
		}
	}
	
	private SetRounterBroadcast mBroadcast;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_direct);
		// Keeps the screen on while readings are shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mTcpPushThread = new TcpPushThread(mApp, mHandler, MSG_PUSH_RECEIVE_DATA);

		mBroadcast = new SetRounterBroadcast();
		IntentFilter intentFilter = new IntentFilter();
		// Receiving this action starts the setup sequence by sending the server info command.
		intentFilter.addAction("com.lornelix.reditemp.broadcat.setRouter");
		registerReceiver(mBroadcast, intentFilter);
		
		// 初始化界面
		initView();

		// 开启接收服务
		startTcpPushThread();
		
		// 从数据库读取记录
		readListFormDatabase(StoveBean.class, null, new IDbReadCallback<StoveBean>() {
			
			@Override
			public void callback(ArrayList<StoveBean> resultList) {
				mStoveList.addAll(resultList);
			}
		});
		
		// This loop ticks once a second until the screen is destroyed and hands all list work to
		// the UI thread, so mUiList is only changed there and needs no locking.
		new Thread(){
			@Override
			public void run() {
				try {
					while (!isDestroyed()){
						Thread.sleep(1000);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								long curr = System.currentTimeMillis();

								// Nothing to expire or animate when the list is empty, and the
								// list view is left as it is.
								if (mUiList == null || mUiList.size() <= 0) return;
								// Walks backwards so that remove(i) shifts only items that have
								// already been visited.
								for(int i = (mUiList.size() - 1); i >= 0; i--){
									StoveUiItem item = mUiList.get(i);
									// Items with no timestamp are never expired. For example, a
									// reading stored at 1000 ms is removed on the first tick at or
									// after 11000 ms, and its alert screens are told to close.
									if (item.getTimestamp() > 0 && (curr - item.getTimestamp()) >= STOVE_MAX_LIFE_TIME){
										// 爐頭超過生命時間，需要刪除
										mUiList.remove(i);
										// 生命時間結束，關閉燒開和超過臨界值提醒
										item.setShowBoilAlert(false);
										closeBoilingAlert(item.getStoveBean());
										item.setShowCriticalAlert(false);
										closeCriticalAlert(item.getStoveBean());
										
									}
								}
								// Advances the icon index of each remaining item once per tick.
								for(StoveUiItem uiItem : mUiList){
									uiItem.addIconIndex();
								}

								updateStoveList();
							}
						});
					}
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
				super.run();
			}
		}.start();

		// 获取wifi名称
		getWifiName();

		// Messages from the TCP thread are handled on the main thread only after onCreate returns,
		// so the listener is set before any frame is parsed.
		mAntMager.setAntDataObjListener(mAntDataObjListener);

		// First battery poll after 5 seconds; the runnable then repeats itself.
		mHandler.postDelayed(mGetEhubPowerRunnable, 5000);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// 网络变化
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		mWifiReceiver = new WifiReceiver();
		// Watches wifi and connectivity changes to detect losing the hub network; it is
		// unregistered in onDestroy or onBackPressed.
		registerReceiver(mWifiReceiver, filter);
    }
    
    /**
     * A null name leaves the previous name in place, so only the wifi receiver clears it.
     */
    private void getWifiName(){
		// 获取wifi名称
		String wifiName = NetUtil.getLocalWifiName(this);
		if (wifiName != null){
			mEhubWifiName = wifiName;
		}
    }
    
    /**
     * Drives the setup chain. A successful server info ack sends router info with an empty SSID
     * and password, a successful router info ack sends the finish command, and a successful finish
     * ack broadcasts a true result. Any failed ack broadcasts a false result, and a null ack does
     * nothing.
     */
    private void dealCmdAck(RevCmdAckBase ack, byte cmdId){
    	if(ack != null){
    		if (ack.isSuccess()){
        		if (cmdId == RevServerInfoAck.CMD){
        			// 成功
        			CmdRouterInfo cmd = new CmdRouterInfo();
        			cmd.setSsid("");
        			cmd.setPwd("");
        			sendCmdToEhub(cmd);
        		} else if (cmdId == RevRouterInfoAck.CMD){
        			CmdSetFinish cmd = new CmdSetFinish();
        			sendCmdToEhub(cmd);
        		} else if (cmdId == RevSetFinishAck.CMD){
        			Intent intent = new Intent("com.lornelix.reditemp.broadcat.setRouterResult");
        			intent.putExtra("result", true);
        			sendBroadcast(intent);
        			Log.d(TAG,"Setup router success!");
        		}
    		}else{
    			Intent intent = new Intent("com.lornelix.reditemp.broadcat.setRouterResult");
    			intent.putExtra("result", false);
    			sendBroadcast(intent);
    			Log.d(TAG,"Setup router failed!");
    		}
    	}
    }

	private void initView(){

    	initCommonTitle(false);
    	
    	// 设置不可编辑,不可获取焦点
		mReadEditText.setCursorVisible(false);
		mReadEditText.setFocusable(false);
		// Long press asks before clearing the log; returning false leaves the long click
		// unconsumed.
		mReadEditText.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainViaDirectActivity.this);
				builder
				.setTitle("Want to clear all?")
				.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mReadEditText.setText("");
					}
				}).setNegativeButton(getString(android.R.string.cancel), null);
				builder.show();
				return false;
			}
		});

        mStoveLV = (ListView) this.findViewById(R.id.data_list_view);
		mAdp = new StoveListAdapter(this, mUiList);
        mStoveLV.setAdapter(mAdp);
		mStoveLV.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter wraps mUiList itself, so the clicked position indexes it directly.
				StoveUiItem uiItem = mUiList.get(position);
				if (uiItem != null){
					showSetTempDialog(uiItem, uiItem.getTempValue());
				}
			}
		});

        mRadioGroup.setOnCheckedChangeListener(mUnitRadioGroupListener);
        
        // Opens the router settings screen.
        mBtnSetting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MainViaDirectActivity.this, SetRouterInfoActivity.class);
				startActivity(intent);
			}
		});

       	// The test buttons are handled by this activity's onClick.
       	mBtnSetServer.setOnClickListener(this);
       	mBtnSetRouter.setOnClickListener(this);
       	mBtnSetFinish.setOnClickListener(this);
       	mBtnGetServer.setOnClickListener(this);
       	mBtnGetRouter.setOnClickListener(this);
       	mBtnGetEhub.setOnClickListener(this);
       	mBtnEhubId.setOnClickListener(this);

		// Test buttons and the log view are hidden, but their listeners stay attached.
		mTestBtnLay.setVisibility(View.GONE);
		mTestBtnLay2.setVisibility(View.GONE);
		mReadEditText.setVisibility(View.GONE);

	}
    
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Stops the TCP thread and unregisters both receivers. Removing all callbacks and messages
	 * also stops the battery poll and drops any undelivered data. The ticking thread ends once
	 * isDestroyed turns true.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		closeConnectLostDialog();

		if (mTcpPushThread != null){
			mTcpPushThread.setLife(false);
		}
		if (mBroadcast != null){
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
		if (mWifiReceiver != null){
			unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs the same cleanup early. The receiver fields are set to null after unregistering, so
	 * onDestroy skips them; unregistering twice would throw IllegalArgumentException.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		closeConnectLostDialog();
		
		if (mTcpPushThread != null){
			mTcpPushThread.setLife(false);
		}
		if (mBroadcast != null){
			unregisterReceiver(mBroadcast);
			mBroadcast = null;
		}
		if (mWifiReceiver != null){
			unregisterReceiver(mWifiReceiver);
			mWifiReceiver = null;
		}
		mHandler.removeCallbacks(mGetEhubPowerRunnable);
	}

	/**
	 * Tells any earlier thread to stop before starting a fresh one, so only one thread pushes data
	 * into mHandler.
	 */
	private void startTcpPushThread() {
		if (mTcpPushThread != null){
			mTcpPushThread.setLife(false);
			mTcpPushThread = null;
		}
		mTcpPushThread = new TcpPushThread(mApp, mHandler, MSG_PUSH_RECEIVE_DATA);
		mTcpPushThread.setLife(true);
		mTcpPushThread.start();
	}
	
	/**
	 * Item whose thresholds the open dialog edits; the save button reads from this field.
	 */
	private StoveUiItem mCurrStoveUi = null;
	@SuppressLint("InflateParams") 
    private void showSetTempDialog(final StoveUiItem stoveBeanUi, final double currTemp){
    	if (stoveBeanUi == null || stoveBeanUi.getStoveBean() == null) return;

		mCurrStoveUi = stoveBeanUi;
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
    	View layoutView = this.getLayoutInflater().inflate(R.layout.set_temp_dialog, null);
    	final AlertDialog diglog = builder.create();
    	final EditText customBoilTempET = (EditText) layoutView.findViewById(R.id.custom_temp_edit_text);
    	final RadioButton currBoilTempRB = (RadioButton)layoutView.findViewById(R.id.curr_temp_radio);
    	final RadioButton currCustonRB = (RadioButton)layoutView.findViewById(R.id.custom_temp_radio);
    	final EditText customCriTempET = (EditText) layoutView.findViewById(R.id.custom_cri_temp_edit_text);
		final TextView tempTV1 = (TextView)layoutView.findViewById(R.id.text_view_temp_1);
		final TextView tempTV2 = (TextView)layoutView.findViewById(R.id.text_view_temp_2);
    	final TextView currBoilTempTV = (TextView) layoutView.findViewById(R.id.curr_temp_text_view);
    	if (mAdp.isCelsiusDegree()){
        	customBoilTempET.setText(Util.getPointAfterTwoDataStr(mCurrStoveUi.getStoveBean().getBoilTemperature()));
    	}else{
    		double tempF = com.lornelix.reditemp.Util.temperatureC2F(mCurrStoveUi.getStoveBean().getBoilTemperature());
        	customBoilTempET.setText(Util.getPointAfterTwoDataStr(tempF));
    		tempTV1.setText(" \u00B0F");
    		tempTV2.setText(" \u00B0F");
    	}
		// Typing in the boil field selects the custom option; the listener is added after the
		// field is filled, so the prefill does not trigger it.
		customBoilTempET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				currCustonRB.setChecked(true);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

    	if (mAdp.isCelsiusDegree()){
        	customCriTempET.setText(Util.getPointAfterTwoDataStr(mCurrStoveUi.getStoveBean().getCriticalTemperture()));
        	currBoilTempTV.setText(Util.getPointAfterTwoDataStr(currTemp)+" \u00B0C");
    	}else{
    		double tempF = com.lornelix.reditemp.Util.temperatureC2F(mCurrStoveUi.getStoveBean().getCriticalTemperture());
        	customCriTempET.setText(Util.getPointAfterTwoDataStr(tempF));
    		tempF = com.lornelix.reditemp.Util.temperatureC2F(currTemp);
        	currBoilTempTV.setText(Util.getPointAfterTwoDataStr(tempF)+" \u00B0F");
    	}
    	
    	currCustonRB.setChecked(true);

		TextView rightBtn = (TextView) layoutView.findViewById(R.id.dialog_right_btn);
		// The dialog is stored as the button's tag, and the click handler gets it from there to
		// dismiss it.
		rightBtn.setTag(diglog);
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    AlertDialog diglog = (AlertDialog)v.getTag();
			    diglog.dismiss();
			}
		});

		TextView leftBtn = (TextView) layoutView.findViewById(R.id.dialog_left_btn);
	    leftBtn.setTag(diglog);
	    leftBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			    AlertDialog diglog = (AlertDialog)v.getTag();
			    // If the current reading option is chosen instead of custom, the boil threshold
			    // becomes currTemp, which is already in Celsius, so it bypasses the unit
			    // conversion.
			    boolean isUseCustom = currCustonRB.isChecked();
			    double criTemp = Util.parseDoubleByString(customCriTempET.getText().toString()); 
			    double boilTemp = Util.parseDoubleByString(customBoilTempET.getText().toString()); 
			    if (!mAdp.isCelsiusDegree()){
				    criTemp = com.lornelix.reditemp.Util.temperatureF2C(criTemp); 
				    boilTemp = com.lornelix.reditemp.Util.temperatureF2C(boilTemp); 
			    }
			    if (!isUseCustom){
			    	boilTemp = currTemp;
			    }
			    // The critical threshold must be strictly above the boil threshold; for example,
			    // boil 100 and critical 100 is rejected and the dialog stays open.
			    if (criTemp <=  boilTemp){
			    	showToast("Critical temperature must be greater than boilling temperature!");
			    }else{
				    mCurrStoveUi.getStoveBean().setBoilTemperature(boilTemp);
				    mCurrStoveUi.getStoveBean().setCriticalTemperture(criTemp);
			    	diglog.dismiss();
			    	updateStoveList();
			    	// 设置完温度后，重新检查温度是否在安全范围内
			    	checkStoveTemp(mCurrStoveUi, currTemp);
			    	// Persists the bean keyed by its device number; onCreate reloads these beans.
			    	saveObjToDatabase(mCurrStoveUi.getStoveBean(), mCurrStoveUi.getStoveBean().getDeviceNum(), null);
			    }
			}
		});
		// Zero spacing lets the custom layout fill the dialog.
		diglog.setView(layoutView, 0, 0, 0, 0);
		diglog.show();
	}
    
	private Dialog mConnectLostDialog = null;
    @SuppressLint("InflateParams") 
	private void showConnectLostDialog(){
		if (mConnectLostDialog == null){
			View layoutView = this.getLayoutInflater().inflate(R.layout.connection_lost_dialog, null);
			mConnectLostDialog  = new Dialog(this, R.style.dialog);
			TextView rightBtn = (TextView) layoutView.findViewById(R.id.dialog_right_btn);
			rightBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeConnectLostDialog();
					finish();
				}
			});
			mConnectLostDialog  .setCanceledOnTouchOutside(false);
			mConnectLostDialog  .setCancelable(false);
			mConnectLostDialog.setContentView(layoutView);
			mConnectLostDialog.show();
		}
    }

	/**
	 * Also clears the field so a later loss can show a new dialog.
	 */
	private void closeConnectLostDialog(){
    	if (mConnectLostDialog != null){
    		mConnectLostDialog.dismiss();
    		mConnectLostDialog = null;
    	}
    }
    
    /**
     * 检查温度是否在安全范围内，如不在范围内，则发出紧急警报
     * @param stoveBeanUi
     * @param currTemp
     */
	private void checkStoveTemp(StoveUiItem stoveBeanUi, double currTemp){
    	if (stoveBeanUi == null || stoveBeanUi.getStoveBean() == null) return;
    	long currlTimestamp = System.currentTimeMillis();
    	StoveBean stoveBean = stoveBeanUi.getStoveBean();
    	// 检测温度是否过高
    	if (currTemp >= stoveBean.getCriticalTemperture()){
    		if (!stoveBeanUi.isShowCriticalAlert()){
    			showCriticalAlert(stoveBean);
    			stoveBeanUi.setShowCriticalAlert(true);
    		}
    	} else if(currTemp >= stoveBean.getBoilTemperature() && currTemp < stoveBean.getCriticalTemperture()) {
    		stoveBeanUi.setShowCriticalAlert(false);
    		closeCriticalAlert(stoveBean);
    		// onActivityResult pushes this time into the future to snooze; the strict comparison
    		// keeps the alert off until that moment has passed.
    		if (!stoveBeanUi.isShowBoilAlert() 
    				&& (currlTimestamp > stoveBeanUi.getBoilingAlertShowTimestamp())
				){
    			stoveBeanUi.setShowBoilAlert(true);
    			showBoilingAlert(stoveBean);
    		}
    	} else {
    		stoveBeanUi.setBoilingAlertShowTimestamp(System.currentTimeMillis());
    		stoveBeanUi.setShowBoilAlert(false);
    		closeBoilingAlert(stoveBean);
    		stoveBeanUi.setShowCriticalAlert(false);
    		closeCriticalAlert(stoveBean);
    	}
    }
    
    /**
     * 检查各炉头温度是否超过临界温度或烧开温度
     */
	private void checkAlertAlarmOrVibrator(){
        for(StoveUiItem uiItem : mUiList){
    		if (uiItem.getStoveBean() != null){
    			if (uiItem.getTempValue() >= uiItem.getStoveBean().getCriticalTemperture()){
    			}
    			if (uiItem.getTempValue() >= uiItem.getStoveBean().getBoilTemperature()){
    			}
    		}
        }
    }

    /**
     * The device number is sent as both number and name. The screen is started for a result so
     * that it can return snooze data.
     */
    private void showBoilingAlert(StoveBean stoveBean){
		// 燒開提醒
		Intent intent = new Intent(this, BoilingAlertActivity.class);
		intent.putExtra("device_num", stoveBean.getDeviceNum());
		intent.putExtra("device_name", stoveBean.getDeviceNum());
		startActivityForResult(intent, ACT_REQ_BOILING_ALERT);
    }

	/**
	 * Asks the boiling alert screen by broadcast to close for this device; the broadcast is sent
	 * even when no alert is open.
	 */
	private void closeBoilingAlert(StoveBean stoveBean){
		Intent intent = new Intent();
		intent.setAction(BoilingAlertActivity.BROADCAT_CONTROL_BOILING_ALERT_ACTION);
		intent.putExtra("device_num", stoveBean.getDeviceNum());
		intent.putExtra("is_close_alert", true);
		sendBroadcast(intent);
    }

    /**
     * Started without a result, so critical alerts have no snooze.
     */
    private void showCriticalAlert(StoveBean stoveBean){
		// 超過臨界溫度提醒
		Intent intent = new Intent(this, CriticalAlertActivity.class);
		intent.putExtra("device_num", stoveBean.getDeviceNum());
		intent.putExtra("device_name", stoveBean.getDeviceNum());
		startActivity(intent);
    }

	private void closeCriticalAlert(StoveBean stoveBean){
		Intent intent = new Intent();
		intent.setAction(CriticalAlertActivity.BROADCAT_CONTROL_CRITICAL_ALERT_ACTION);
		intent.putExtra("device_num", stoveBean.getDeviceNum());
		intent.putExtra("is_close_alert", true);
		sendBroadcast(intent);
    }

	/**
	 * Does nothing while no TCP thread exists. The hex form is logged every time, but it is added
	 * to the on-screen log only if the thread accepts the command.
	 */
	private void sendCmdToEhub(CmdBaseBean cmd){
		if (mTcpPushThread != null){
			String str = DataUtil.bytesToHexString(cmd.toByte());
			Log.d(TAG, "Send: "+str);
			if (mTcpPushThread.addCmd(cmd)){
				readEditTextAppendStr("[" + NetUtil.getLocalIpAddress(getApplicationContext())+":"+mTcpPushThread.getClientPort() + "]" + "Send: "+str);
			}
		}
	}
	
	/**
	 * Handlers for the hidden test buttons; each sends one command or opens the router screen.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cmd_server:
			// 点击设置服务器信息
			sendSetServerCmd();
			
			break;
		case R.id.btn_cmd_router:
			Intent intent = new Intent(this, SetRouterInfoActivity.class);
			startActivity(intent);

			break;
		case R.id.btn_cmd_set_finish:
			// 点击发送设置完成命令
			CmdSetFinish cmd = new CmdSetFinish();
			sendCmdToEhub(cmd);
			
			
			break;
		case R.id.btn_cmd_get_server:
			// 点击获取服务器信息
			sendCmdToEhub(new CmdGetServerInfo());
			break;
		case R.id.btn_cmd_get_router:
			// 点击获取路由器信息
			
			sendCmdToEhub(new CmdGetRouterInfo());
			
			break;
		case R.id.btn_cmd_get_ehub:
			// 点击获取ehub信息
			
			sendCmdToEhub(new CmdGetEhubInfo());
			
			
			break;
		case R.id.btn_cmd_get_ehub_id:
			// 点击获取ehub id
			
			sendCmdToEhub(new CmdGetEhubId());
			
			
			break;
		default:
			break;
		}

	}

    /**
     * Starts the setup chain when the setRouter action arrives.
     */
    class SetRounterBroadcast extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.lornelix.reditemp.broadcat.setRouter")){
				sendSetServerCmd();
			}
		}
    }
    /**
     * First step of the setup chain; its ack leads dealCmdAck to send router info next.
     */
    private CmdServerInfo sendSetServerCmd(){
		CmdServerInfo cmd = new CmdServerInfo();
		cmd.setIpStr(AppConfig.EHUB_SERVER_IP);
		cmd.setPort(AppConfig.EHUB_SERVER_PORT);
		sendCmdToEhub(cmd);
        return cmd;
    }

    /**
     * Picks an icon by tens. For example, 57 / 10 = 5 gives battery_50, and 100 or more gives
     * battery_100. Division truncates, so -5 gives index 0, while -15 gives -1, which fails the
     * range check and keeps battery_0.
     */
    public void updatePowerIcon() {
    	int powerIconId = R.drawable.battery_0;
    	if (mPower >= 100){
    		powerIconId = R.drawable.battery_100;
    	} else {
    		int[] icons = new int[]{
    				R.drawable.battery_0,
    				R.drawable.battery_10,
    				R.drawable.battery_20,
    				R.drawable.battery_30,
    				R.drawable.battery_40,
    				R.drawable.battery_50,
    				R.drawable.battery_60,
    				R.drawable.battery_70,
    				R.drawable.battery_80,
    				R.drawable.battery_90,
    		};
    		int index = mPower / 10;
    		if(index >= 0 && index <= 9){
    			powerIconId = icons[index];
    		}
    	}
    	mPowerIM.setImageResource(powerIconId);
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result carries device numbers and a snooze length in seconds. Each matching live
		// item gets its next boiling alert time set to now + seconds * 1000; for example, 300 s
		// gives now + 300000 ms. The 1000L keeps the product in long arithmetic.
		if (requestCode == ACT_REQ_BOILING_ALERT && resultCode == RESULT_OK && data != null){
			String[] deviceNumList = data.getStringArrayExtra("device_num_list");
			int snoozeSecs = data.getIntExtra("snooze_second", 0);
			for(String deviceNum : deviceNumList ){
				// Blank numbers and a snooze of zero or less change nothing.
				if(deviceNum == null || deviceNum.equals("") || snoozeSecs <= 0){
					continue;
				}
				long currTimestamp = System.currentTimeMillis();
				StoveBean stoveBean = getStoveBean(deviceNum);
				if (stoveBean != null){
					StoveUiItem uiItem = getStoveUiItem(stoveBean);
					if (uiItem != null){
						uiItem.setBoilingAlertShowTimestamp(snoozeSecs*1000L + currTimestamp);
						uiItem.setShowBoilAlert(false);
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Shows the list when there are items, otherwise the waiting text; the adapter is notified
     * only when items exist.
     */
    private void updateStoveList(){
        View waitTV = this.findViewById(R.id.wait_text_view);
        if (mUiList.size() > 0){
        	mStoveLV.setVisibility(View.VISIBLE);
        	waitTV.setVisibility(View.GONE);
        	mAdp.notifyDataSetChanged();
        }else{
        	mStoveLV.setVisibility(View.GONE);
        	waitTV.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * Only changes the displayed unit; stored thresholds and readings stay in Celsius.
	 */
	private OnCheckedChangeListener mUnitRadioGroupListener = new OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			if( checkedId == R.id.c_radio){
				mAdp.setCelsiusDegree(true);
			}
			else if(checkedId == R.id.f_radio){
				mAdp.setCelsiusDegree(false);
			}
		}
	}; 


	private WifiReceiver mWifiReceiver;

    /**
     * Handles the actions registered in onCreate. Losing the network or turning wifi off calls
     * checkEhubConnect before clearing the name, so the lost dialog appears only if a network was
     * known.
     */
    private class WifiReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 监听wifi的连接状态即是否连上了一个有效无线路由
			if (!intent.getAction().equals(WifiManager.RSSI_CHANGED_ACTION)){
				if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
					NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
					if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
						Log.d(TAG, "wifi网络连接断开");
						checkEhubConnect();
						mEhubWifiName = "";
					}
					else if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
						WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						//获取当前wifi名称  
						String wifiName = wifiInfo.getSSID();
						Log.d(TAG, "连接到网络 " + wifiInfo.getSSID());
						// The SSID is upper-cased before the prefix test, so the match ignores
						// case; a match closes the lost dialog.
						if (wifiName.toUpperCase().contains(AppConfig.EHUB_WIFI_PREFIX)){
							// 连接上了我们的设备wifi
							closeConnectLostDialog();
						}
					}
				}else if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)){
					int wifistate = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
					if (wifistate == WifiManager.WIFI_STATE_DISABLED) {
						Log.d(TAG, "系统关闭wifi");
						checkEhubConnect();
						mEhubWifiName = "";
					}
					else if (wifistate== WifiManager.WIFI_STATE_ENABLED) {
						Log.d(TAG, "系统开启wifi");
					}
				}
			}
		}
	}
    
    /**
     * An empty name means no network was known, so there is no connection to report as lost.
     */
    private void checkEhubConnect(){
    	if (!mEhubWifiName.equals("")){
			showConnectLostDialog();
    	}
    }
    
}
