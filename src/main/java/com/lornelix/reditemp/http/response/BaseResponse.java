/*
 * Common result fields of server replies. Success depends only on retCode equalling "0", so a null
 * retCode counts as failure and the int code plays no part.
 */
package com.lornelix.reditemp.http.response;

public class BaseResponse {

	private String retCode;

	private int code = 0;

	public String getRetCode() {
		return retCode;
	}

	public void setRetCode(String resCode) {
		this.retCode = resCode;
	}

	public boolean isSucess() {
		if (retCode != null && retCode.equals("0")) {
			return true;
		}
		return false;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

}
