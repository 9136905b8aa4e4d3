/*
 * Server reply that adds a list of NetAntData records to the base result fields; the list is null
 * until set.
 */
package com.lornelix.reditemp.http.response;

import com.lornelix.reditemp.bean.NetAntData;

import java.util.ArrayList;

public class GetAntDataRsp extends BaseResponse {
	private ArrayList<NetAntData> resList;

	public ArrayList<NetAntData> getResList() {
		return resList;
	}

	public void setResList(ArrayList<NetAntData> resList) {
		this.resList = resList;
	}


}
