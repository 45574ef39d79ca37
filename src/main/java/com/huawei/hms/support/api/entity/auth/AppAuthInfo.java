/*
 * An app's authorisation: client credentials, tokens, their expiry and the authorised scopes.
 * The JSON form uses the keys that ParseJson.buildAppAuthInfo writes.
 */
package com.huawei.hms.support.api.entity.auth;

import com.huawei.hms.support.log.HMSLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder filled either through setters or from the JSON string; tokens, secret and ids are
 * kept only in the fields and are not printed by toString.
 */
public class AppAuthInfo {
    private String appID;
    private String clientID;
    private String clientSecret;
    private long expiredTime;
    private String accessToken;
    private String refreshToken;
    private String openID;
    private List<String> scopeList;
    private String unionID;
    private String venderCode;
    private String idToken;
    private long idTokenExpiredTime;

    public AppAuthInfo() {
    }

    /**
     * Keys that are absent leave the string fields null and the two expiry longs 0, because
     * optString is given null as its fallback and optLong falls back to 0.
     */
    public AppAuthInfo(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            appID = jo.optString("app_id", null);
            clientID = jo.optString("client_id", null);
            clientSecret = jo.optString("client_secret", null);
            expiredTime = jo.optLong("expired_time");
            accessToken = jo.optString("access_token", null);
            refreshToken = jo.optString("refresh_token", null);
            openID = jo.optString("open_id", null);
            unionID = jo.optString("union_id", null);
            venderCode = jo.optString("vender_code", null);
            idToken = jo.optString("id_token", null);
            idTokenExpiredTime = jo.optLong("id_token_expired_time");
            // scope_list is read last, so a failure while reading it keeps every scalar field
            // already set; scopeList stays null when the key is absent.
            JSONArray scopes = jo.optJSONArray("scope_list");
            if (scopes != null) {
                scopeList = new ArrayList<String>();
                // scopeList is assigned before this loop runs, so an element that throws leaves
                // the list holding only the scopes read before it.
                for (int i = 0; i < scopes.length(); i++) {
                    scopeList.add(scopes.getString(i));
                }
            }
        } catch (JSONException | NullPointerException e) {
            HMSLog.e("AppAuthInfo", "auth info json invalid.");
        }
    }

    public String getAppID() { return appID; }
    public void setAppID(String appID) { this.appID = appID; }
    public String getClientID() { return clientID; }
    public void setClientID(String clientID) { this.clientID = clientID; }
    public String getClientSecret() { return clientSecret; }
    public void setClientSecret(String clientSecret) { this.clientSecret = clientSecret; }
    public long getExpiredTime() { return expiredTime; }
    public void setExpiredTime(long expiredTime) { this.expiredTime = expiredTime; }
    public String getAccessToken() { return accessToken; }
    public void setAccessToken(String accessToken) { this.accessToken = accessToken; }
    public String getRefreshToken() { return refreshToken; }
    public void setRefreshToken(String refreshToken) { this.refreshToken = refreshToken; }
    public String getOpenID() { return openID; }
    public void setOpenID(String openID) { this.openID = openID; }
    public List<String> getScopeList() { return scopeList; }
    public void setScopeList(List<String> scopeList) { this.scopeList = scopeList; }
    public String getUnionID() { return unionID; }
    public void setUnionID(String unionID) { this.unionID = unionID; }
    public String getVenderCode() { return venderCode; }
    public void setVenderCode(String venderCode) { this.venderCode = venderCode; }
    public String getIdToken() { return idToken; }
    public void setIdToken(String idToken) { this.idToken = idToken; }
    public long getIdTokenExpiredTime() { return idTokenExpiredTime; }
    public void setIdTokenExpiredTime(long idTokenExpiredTime) { this.idTokenExpiredTime = idTokenExpiredTime; }

    @Override
    public String toString() {
        // Prints only appID, the two expiry times and the scopes, leaving out the client secret,
        // tokens and the open, union and vender ids.
        return "AppAuthInfo{appID=" + appID + ", expiredTime=" + expiredTime + ", scopeList=" + scopeList
                + ", idTokenExpiredTime=" + idTokenExpiredTime + "}";
    }
}
