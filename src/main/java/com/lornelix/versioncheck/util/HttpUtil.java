/*
 * Three blocking HTTP helpers send one request each and return the response body as text. GET and
 * POST go through URLConnection and PUT through Apache HttpClient with a form-encoded body. Every
 * exception is caught and printed, so callers get "" or the text read so far, never an exception,
 * and must run them off the UI thread.
 */
package com.lornelix.versioncheck.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtil {

	private static final String TAG = HttpUtil.class.getSimpleName();

	/**
	 * Both values are milliseconds, 20 seconds each, and apply to separate waits, so one call can
	 * take longer than 20 seconds in total.
	 */
	public static final int NConnTimeout = 20000; // 连接超时20秒
	public static final int NReadTimeout = 20000; // 读取超时20秒

	/**
	 * 使用Get方式获取数据
	 * 
	 * @param url
	 *            路径
	 * @return 返回数据
	 */
	public static String sendByGet(String url) {
		String returnData = "";
		BufferedReader in = null;
		try {
			URL realUrl = new URL(url);
			URLConnection connection = realUrl.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Android/1.0");
			connection.setConnectTimeout(NConnTimeout);
			connection.setReadTimeout(NReadTimeout);
			// The reader uses the platform default charset because no charset is given to
			// InputStreamReader.
			connection.connect();
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String tmpString = "";
			while ((tmpString = in.readLine()) != null) {
				// Joins lines with "\n" and no trailing newline. A leading blank line adds "" and
				// leaves the check true, so "\n\nx" comes back as "x", while "a\n\nb" keeps its
				// inner blank line.
				if (returnData.equals("")) {
					returnData += tmpString;
				} else {
					returnData += "\n" + tmpString;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return returnData;
	}

	/**
	 * 使用Post方式获取数据
	 * 
	 * @param url
	 *            路径
	 * @param xmlData
	 *            发送的数据
	 * @return 返回数据
	 */
	public static String sendByPost(String url, String xmlData) {
		OutputStreamWriter outWriter = null;
		BufferedReader in = null;
		String returnData = "";
		try {
			URL realUrl = new URL(url);
			URLConnection connection = realUrl.openConnection();
			connection.setRequestProperty("accept", "*/*");
			connection.setRequestProperty("connection", "Keep-Alive");
			connection.setRequestProperty("user-agent", "Android/1.0");
			connection.setRequestProperty("Content-Type",
					"application/octet-stream;charset=utf-8");
			connection.setConnectTimeout(NConnTimeout);
			connection.setReadTimeout(NReadTimeout);
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Getting the output stream opens the connection implicitly, so no connect() call is
			// needed here; the body is written as UTF-8.
			OutputStream outPutStream = connection.getOutputStream();
			outWriter = new OutputStreamWriter(outPutStream,
					"utf-8");
			outWriter.write(xmlData);
			outWriter.flush();
			// Closing before reading finishes the request body. The second close in finally has no
			// effect on an already closed writer.
			outWriter.close();
			in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String tmpString = "";
			while ((tmpString = in.readLine()) != null) {
				if (returnData.equals("")) {
					returnData += tmpString;
				} else {
					returnData += "\n" + tmpString;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outWriter != null) {
					outWriter.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return returnData;
	}
	
	
	public static String sendByPut(String url, ArrayList<NameValuePair> paramData)
	{
		BufferedReader in = null;
		String returnData = "";
		HttpClient client = new DefaultHttpClient();
		try {
			HttpPut request = new HttpPut(url);
			// With null parameters the PUT is sent with no body.
			if (paramData != null) {
				request.setEntity(new UrlEncodedFormEntity(paramData, "UTF-8"));
			}
			request.addHeader("accept", "*/*");
			request.addHeader("connection", "Keep-Alive");
			request.addHeader("user-agent", "Android/1.0");
			// "http.socket.timeout" is the read wait and "http.connection.timeout" the connect
			// wait, both taken from the shared constants.
			client.getParams().setParameter("http.socket.timeout", NReadTimeout);
			client.getParams().setParameter("http.connection.timeout", NConnTimeout);
			HttpResponse response = client.execute(request);
			// The entity is read whatever the status code, so error pages come back as text. A
			// URLConnection GET instead throws on an HTTP error status and returns "".
			if (response != null) {
				in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				String tmpString = "";
				while ((tmpString = in.readLine()) != null) {
					if (returnData.equals("")) {
						returnData += tmpString;
					} else {
						returnData += "\n" + tmpString;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Each call has its own client, so its connections are closed here.
			client.getConnectionManager().shutdown();
		}
		return returnData;
	}
}
