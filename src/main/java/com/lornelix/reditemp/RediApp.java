/*
 * Application object that prepares analytics, the shared HTTP timeout and the audio manager at
 * startup, opens the local database, and stores user and device settings in the inherited
 * mSharedPreferences. Each setting is a getter and setter pair over one preference key, with a
 * default returned until the setter has run. Logging out clears the paired eHub id at once and
 * deletes cached stove, stove-info and saved Wi-Fi rows on a background thread. It also formats
 * the Wi-Fi gateway address and switches the app's locale.
 */
package com.lornelix.reditemp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.lornelix.android.app.LornelixApp;
import com.lornelix.expand.http.NetworkDelegate;
import com.lornelix.reditemp.bean.StoveBean;
import com.lornelix.reditemp.bean.StoveInfoBean;
import com.lornelix.reditemp.bean.WifiSaveBean;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;

import net.tsz.afinal.SyncFinalDb;

public class RediApp extends LornelixApp {
	/**
	 * Set in onCreate; getSoundVolume reads it for its default, so that getter must not run before
	 * onCreate.
	 */
	public AudioManager audiomanage;
	
	@Override
	public void onCreate() {
		super.onCreate();
		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
		NetworkDelegate.getInstance().setTimeout(10000);
		audiomanage = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
	}

	@Override
	protected SyncFinalDb onFinalDbCreate() {
		return SyncFinalDb.create(this, "redi_temp_3.db", 
		                      false, 3, null);
	}
	public void setHttpTimeout(int value) {
		NetworkDelegate.getInstance().setTimeout(value);
	}

	@Override
	public void userLogout() {
		super.userLogout();
		
		// Clears the stored pairing synchronously, before the background deletion starts.
		setEhubId("");
		//清空缓存数据
		new Thread() {
			@Override
			public void run() {
				// A null where-clause is passed for each table; this runs on its own thread, so
				// callers cannot rely on the rows being gone when userLogout returns.
				mDb.deleteByWhere(StoveBean.class, null);
				mDb.deleteByWhere(StoveInfoBean.class, null);
				mDb.deleteByWhere(WifiSaveBean.class, null);
			};
			
		}.start();
		
	}
	
	/**
	 * DhcpInfo.gateway packs the address with the first octet in its lowest byte, so long2ip reads
	 * bytes from low to high: 0x0101A8C0 becomes 192.168.1.1.
	 */
	public String getGetewayIp(){
		WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
		DhcpInfo di = wm.getDhcpInfo();
		return long2ip(di.gateway);
	}
	
	private byte[] long2Bytes(long ip){
		byte [] b = new byte[4];
		b[0] = (byte) (ip&0xFF);
		b[1] = (byte) ((ip>>8)&0xFF);
		b[2] = (byte) ((ip>>16)&0xFF);
		b[3] = (byte) ((ip>>24)&0xFF);
		return b;
	}
	
	private String long2ip(long ip){
		StringBuffer sb=new StringBuffer();
		// The int is sign-extended when widened to long, but each octet is masked with 0xff, so
		// addresses with the top bit set still give four values from 0 to 255.
		sb.append(String.valueOf((ip&0xff)));
		sb.append('.');
		sb.append(String.valueOf((ip>>8)&0xff));
		sb.append('.');
		sb.append(String.valueOf((ip>>16)&0xff));
		sb.append('.');
		sb.append(String.valueOf((ip>>24)&0xff));
		return sb.toString();
	}
	
	public String readIpStr() {
		return mSharedPreferences.getString("IpStr", "");
	}
	
	public void saveIpStr(String ipStr) {
		// commit() writes synchronously on the calling thread; its boolean result is ignored here
		// and in the other setters.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("IpStr", ipStr);
		editor.commit();
	}
	
	public int readPort() {
		return mSharedPreferences.getInt("server_port", 8080);
	}
	
	public void savePort(int port) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putInt("server_port", port);
		editor.commit();
	}
	
	public int getSoundId() {
		return mSharedPreferences.getInt("sound_file_id", 0);
	}
	
	public void setSoundId(int id) {
		Editor editor = mSharedPreferences.edit();
		editor.putInt("sound_file_id", id);
		editor.commit();
	}

	public int getSoundVolume() {
		// Until a volume is saved, the current music-stream volume is returned.
		return mSharedPreferences.getInt("sound_volume", audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
	
	public void setSoundVolume(int volume) {
		Editor editor = mSharedPreferences.edit();
		editor.putInt("sound_volume", volume);
		editor.commit();
	}
	
	/**
	 * 获取语言
	 * @return
	 */
	public String getLangAtr() {
		return mSharedPreferences.getString("language_str", "");
	}
	
	/***
	 * 设置语言
	 * @param astr
	 */
	public void setLangAtr(String astr) {
		// The new locale is applied to the resources before the choice is saved.
		changeAppLanguage(astr);
		Editor editor = mSharedPreferences.edit();
		editor.putString("language_str", astr);
		editor.commit();
	}
	
	/**
	 * 修改语言环境
	 * @param lanAtr
	 */
	private void changeAppLanguage(String lanAtr) {  
        Resources resources = getResources();  
        Configuration config = resources.getConfiguration();  
        DisplayMetrics dm = resources.getDisplayMetrics();  
        // Only en_US, es_ES and pt_PT are recognized; any other value, including the empty default
        // from getLangAtr, falls back to the device default, and en_US maps to English with no
        // country.
        if (lanAtr.equals("en_US")) {
        	config.locale = Locale.ENGLISH;
		} else if(lanAtr.equals("es_ES")){
			config.locale = new Locale("es","ES");
		} else if(lanAtr.equals("pt_PT")){
			config.locale = new Locale("pt","PT");
		} else{
			config.locale = Locale.getDefault();
		}
        resources.updateConfiguration(config, dm);  
    } 
	
	public int getRouterEncryType() {
		// The byte constant is widened to int, matching how setRouterEncryType stores it.
		return mSharedPreferences.getInt("router_encry_type", Constant.ENCRY_TYPE_OPEN);
	}
	
	public void setRouterEncryType(int value) {
		Editor editor = mSharedPreferences.edit();
		editor.putInt("router_encry_type", value);
		editor.commit();
	}
	
	public int getRouterEncryAlgo() {
		return mSharedPreferences.getInt("router_encry_algo", Constant.ENCRY_ALGO_NONE);
	}
	
	public void setRouterEncryAlgo(int value) {
		Editor editor = mSharedPreferences.edit();
		editor.putInt("router_encry_algo", value);
		editor.commit();
	}
	
	/**
	 * 读取配对的ehubID
	 * @return
	 */
	public String getEhubId(){
		// Empty until an id is saved, and again after userLogout.
		return mSharedPreferences.getString("ehub_id_str", "");
	}
	
	/**
	 * 设置eHubID
	 * @param str
	 */
	public void setEhubId(String str){
		Editor editor = mSharedPreferences.edit();
		editor.putString("ehub_id_str", str);
		editor.commit();
	}
	
	public boolean userIsAccept(){
		return mSharedPreferences.getBoolean("user_is_accept", false);
	}
	
	public void setUserAccept(boolean accept){
		Editor editor = mSharedPreferences.edit();
		editor.putBoolean("user_is_accept", accept);
		editor.commit();
	}
	
	public String getEhubWifiSsid(){
		return mSharedPreferences.getString("ehub_wifi_ssid", "");
	}
	public void setEhubWifiSsid(String str){
		Editor editor = mSharedPreferences.edit();
		editor.putString("ehub_wifi_ssid", str);
		editor.commit();
	}
	
	public String getNetWifiSsid(){
		return mSharedPreferences.getString("net_wifi_ssid", "");
	}
	public void setNetWifiSsid(String str){
		Editor editor = mSharedPreferences.edit();
		editor.putString("net_wifi_ssid", str);
		editor.commit();
	}
}
