/*
 * Answers every IHttpRest request from in-memory canned data instead of the network, for testing.
 * All get, delete, post and put overloads funnel into deal. deal reduces the URL to its path via
 * findTargetUrl and looks that path up in the map given to setResponseMap. It then picks one of
 * that path's JSON strings at random and hands it to the callback, either as is or parsed by Gson.
 * Headers, parameters, bodies, content types and timeouts are accepted but ignored, and the one
 * shared instance from getInstance means a map set on it is seen by every caller.
 */
package com.lornelix.expand.mock;

import com.google.gson.Gson;
import com.lornelix.android.common.ErrorConstants;
import com.lornelix.android.core.callback.ICallback;
import com.lornelix.android.core.callback.IErrorCallback;
import com.lornelix.android.core.logger.Logger;
import com.lornelix.expand.http.IHttpRest;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;

/**
 * 模拟网络请求，用于测试阶段模拟返回数据。
 * 只支持JSON格式。字符串和Model类
 *
 * Model类例子：{"error":1000,"errormsg":"OK"}
 * 对应A类：
 * class A
 * {
 *   private int error;
 *   private String errormsg;对应Model类
 *   set/get...
 * }
 *
 * 字符串例子：{"error":1000,"errormsg":"OK"}
 * 对应String获取这个字符串就完事了
 *
 */
public class MockNetwork implements IHttpRest {
	private static Logger logger = Logger.getLog(MockNetwork.class);
	public static final String ONLY_URL_PREFIX = "#onlyUrl#";
	private static final MockNetwork instance = new MockNetwork();
	public static MockNetwork getInstance(){
		return instance;
	}
	private MockNetwork() {
		
	}
	/**
	 * 数据来源于这个地方，URL地址和对应返回数据
	 * @param responseMap
	 */
	public void setResponseMap(Map<String, List<String>> responseMap){
		this.responseMap = responseMap;
	}
	
	/**
	 * Keys must be paths in the form findTargetUrl returns, such as /api/login, and each list
	 * holds alternative responses; until this is set it is null and every request ends in the
	 * error path.
	 */
	Map<String, List<String>> responseMap;
	
	@Override
	public void setTimeout(int value) {
		
	}

	@Override
	public void get(String url, ICallback<String> callback) {
		get(url, callback, String.class);
	}

	@Override
	public <Model> void get(String url, ICallback<Model> callback, Class<Model> cls) {
		deal(url, callback, cls);
	}
	
	@Override
	public <Model> void get(String url, Map<String, String> headers,
			ICallback<Model> callback, Class<Model> cls) {
		deal(url, callback, cls);
	}
	
	@Override
	public <Model> void delete(String url, ICallback<Model> callback, Class<Model> cls) {
		deal(url, callback, cls);
	}
	
	@Override
	public void post(String url, Map<String, ?> params, boolean isUserJsonStreamer, ICallback<String> callback) {
		post(url, params, isUserJsonStreamer, callback, String.class);
	}
	
	@Override
	public <Model> void post(String url, Map<String, ?> params, boolean isUserJsonStreamer, ICallback<Model> callback, Class<Model> clas) {
		deal(url, callback, clas);
	}
	
	@Override
	public <Model> void post(String url, HttpEntity entity, String contentType, ICallback<Model> callback, Class<Model> cls){
		deal(url, callback, cls);
	}
	
	@Override
	public <Model> void put(String url, HttpEntity entity, String contentType, ICallback<Model> callback, Class<Model> cls){
		deal(url, callback, cls);
	}
	
	@Override
	public void addHttpHeaders(Map<String, String> headers){
		
	}
	
	public <Model> void deal(String url, ICallback<Model> callback, Class<Model> cls) {
		try {
			String targetUrl = findTargetUrl(url);
			List<String> responseList = responseMap.get(targetUrl);
			int length = responseList.size();
			int index = random(length);
			String json = responseList.get(index);
			
			logger.debug(buildSuccessLog(url, json));
			// Identity check on the class: only String.class gets the raw text, through an
			// unchecked cast.
			if(cls == String.class){
				callback.callback((Model)json);
			}else{
				Gson gson = new Gson();
				Model response = gson.fromJson(json, cls);
				callback.callback(response);
			}
		} catch (Exception e) {
			// Any failure lands here: an unregistered path, an empty list, unparseable JSON, or an
			// exception thrown by the callback itself.
			e.printStackTrace();
			// Callbacks that do not implement IErrorCallback get no reply at all on failure.
			if(callback instanceof IErrorCallback){
				((IErrorCallback)callback).error(ErrorConstants.NETWORK_INVALID_RESPONSE.getCode(), ErrorConstants.NETWORK_INVALID_RESPONSE.getMessage());
			}
		}
	}

	/**
	 * 生成一个不超过total的随机整数
	 * @param total
	 * @return
	 */
	public int random(int total){
		// Math.random() is below 1, so the result lies in 0 to total-1; for total 3 it is 0, 1 or
		// 2, and a total of 0 yields 0, which makes the list lookup in deal throw.
		return (int)Math.floor(Math.random() * total);
	}
	
	/**
	 * 取出url中非域名、非参数的部分
	 * @param url
	 * @return
	 */
	public String findTargetUrl(String url){
		int startIndex = url.indexOf("/", url.indexOf("//") + 2);
		int endIndex = url.lastIndexOf('?');
		
		String targetUrl = endIndex > startIndex ? url.substring(startIndex, endIndex): url.substring(startIndex);
		
		return targetUrl;
	}
	
	private String buildSuccessLog(String url, String respond){
		StringBuilder sb = new StringBuilder();
		
		sb.append("[Url]:").append(url).append(" [Respond]:").append(respond);
		
		return sb.toString();
	}
}
