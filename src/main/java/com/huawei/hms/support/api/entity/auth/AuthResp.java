/*
 * Auth response holding a return code and an error reason, built either from both values directly
 * or by parsing a JSON string whose header object carries them.
 */
package com.huawei.hms.support.api.entity.auth;

import com.huawei.hms.support.log.HMSLog;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthResp implements BaseAuthResp {

	private static final String TAG = "AuthResp";

	/**
	 * 请求结果返回码
	 */
	private int rtnCode = 0;

	/**
	 * 出错原因
	 */
	private String errorReason;

	public AuthResp(int rtnCode, String errorReason) {
		super();
		this.rtnCode = rtnCode;
		this.errorReason = errorReason;
	}

	/**
	 * Missing keys keep the defaults, so {"header":{}} gives code 0 and a null reason; a
	 * JSONException is logged and stops parsing, keeping whatever was already read.
	 */
	public AuthResp(String jsonResult) {
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			if (jsonObject.has("header")) {
				JSONObject header = jsonObject.getJSONObject("header");
				if (header.has("auth_rtnCode")) {
					this.rtnCode = header.getInt("auth_rtnCode");
				}
				if (header.has("auth_errReason")) {
					this.errorReason = header.getString("auth_errReason");
				}
			}
		} catch (JSONException e) {
			HMSLog.e(TAG, "in parase AuthResp, jsonResult invalid. ");
		}
	}

	@Override
	public String toString() {
		return "errorCode: " + rtnCode + ", errorReason: " + errorReason;
	}

	public int getRtnCode() {
		return rtnCode;
	}

	public void setRtnCode(int rtnCode) {
		this.rtnCode = rtnCode;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}
}
