/*
 * Builds request URLs and query strings for the REST server under PREFIX. ParamBuilder chains
 * "name=value&" pairs into one StringBuilder. Only the password, username, email and city values
 * are URL-encoded; every other value is inserted exactly as given. The static methods join PREFIX
 * with fixed paths, and getAntDateUrl also writes its query string inline.
 */
package com.lornelix.reditemp.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 生成请求字符串
 */
public class UrlFactory {
	/**
	 * Not final, and every URL method reads it at call time, so reassigning it redirects all later
	 * requests.
	 */
	public static String PREFIX = "http://203.0.113.10:8080/ehub/rest/v1/";

	public static class ParamBuilder {
		/**
		 * Follows every pair, so a built string ends in "&". That lets toString add the default
		 * device id without a separator.
		 */
		static String INV = "&";

		StringBuilder sb = new StringBuilder();

		public ParamBuilder() {
		}

		/**
		 * Appends raw text with no encoding or separator. Every named parameter method goes
		 * through it and returns the same builder for chaining.
		 */
		public ParamBuilder append(String s) {
			sb.append(s);
			return this;
		}

		public ParamBuilder deviceId(String deviceId) {
			return append("deviceId=").append(deviceId).append(INV);
		}

		public ParamBuilder loginToken(String loginToken) {
			return append("loginToken=").append(loginToken).append(INV);
		}

		public ParamBuilder sign(String sign) {
			return append("sign=").append(sign).append(INV);
		}

		public ParamBuilder phone(String phone) {
			return append("phone=").append(phone).append(INV);
		}

		public ParamBuilder password(String password) {
			return append("password=").append(encode(password)).append(INV);
		}

		public ParamBuilder username(String username) {
			return append("username=").append(encode(username)).append(INV);
		}

		public ParamBuilder email(String email) {
			return append("email=").append(encode(email)).append(INV);
		}

		/** The value URL-encoded as UTF-8, so '&', '=', spaces and other letters reach the server as typed. */
		private static String encode(String s) {
			// If encoding throws, the empty default is returned, so the parameter is sent with an
			// empty value.
			String encoded = "";
			try {
				encoded = URLEncoder.encode(s, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return encoded;
		}
		
		public ParamBuilder name(String name) {
			return append("name=").append(name).append(INV);
		}

		public ParamBuilder Id(String id) {
			return append("id=").append(id).append(INV);
		}
		
		public ParamBuilder start(String start) {
			return append("start=").append(start).append(INV);
		}
		
		public ParamBuilder end(String end) {
			return append("end=").append(end).append(INV);
		}
		
		public ParamBuilder offset(int offset) {
			// Concatenating with "" writes the int in decimal, for example 20 becomes "20".
			return append("offset=").append(offset + "").append(INV);
		}

		public ParamBuilder pageCount(int pageCount) {
			return append("pageCount=").append(pageCount + "").append(INV);
		}

		public ParamBuilder city(String city) {
			// Stays empty if encoding throws, so the city parameter is then sent blank.
			String localCity = "";
			try {
				localCity = URLEncoder.encode(city,"utf8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return append("city=").append(localCity).append(INV);
		}
		public ParamBuilder videoId(String videoId) {
			return append("videoId=").append(videoId).append(INV);
		}
		public ParamBuilder djId(String djId) {
			return append("djId=").append(djId).append(INV);
		}
		public ParamBuilder userToken(String userToken) {
			return append("userToken=").append(userToken).append(INV);
		}
		public ParamBuilder isLike(boolean isLike) {
			// The boolean is written as the literal text true or false.
			String isLikestr = "false";
			if (isLike) {
				isLikestr = "true";
			}
			return append("isLike=").append(isLikestr).append(INV);
		}
		

		/** The parameters, ending in the fixed device id unless deviceId() gave one; the builder itself is left as it was. */
		@Override
		public String toString() {
			// Example: new ParamBuilder().phone("1").toString() gives "phone=1&deviceId=123". With
			// deviceId("7") added, it gives "phone=1&deviceId=7&", keeping the trailing ampersand.
			return sb.indexOf("deviceId=") < 0 ? sb + "deviceId=123" : sb.toString();
		}

	}
	public static String getUserRegisterUrl() {
		StringBuilder sb = new StringBuilder(PREFIX);
		sb.append("user");
		return sb.toString();
	}
	public static String getUserLoginUrl() {
		StringBuilder sb = new StringBuilder(PREFIX);
		sb.append("admin/login");
		return sb.toString();
	}
	public static String getAntDateUrl(String userId,String devId,int count) {
		StringBuilder sb = new StringBuilder(PREFIX);
		// Values are inserted unencoded and page is fixed at 1. For example, ("5", "d1", 20) gives
		// PREFIX + "getDeviceData?userid=5&page=1&count=20&deviceid=d1".
		sb.append("getDeviceData?userid="+userId+"&page=1&count="+count+"&deviceid="+devId);
		return sb.toString();
	}
}
