/*
 * Login reply that adds a user id and an access token to the base result; until set they hold -1
 * and an empty string.
 */
package com.lornelix.reditemp.http.response;

public class UserLoginRsp extends BaseResponse{
	
	private int useid = -1;
	
	private String access_token = "";

	public int getUseid() {
		return useid;
	}

	public void setUseid(int useid) {
		this.useid = useid;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}
	
	
}
