/*
 * Holds one app's authorization state: the permission map of named scopes, the set of scope URIs
 * the user granted, tokens and IDs from an auth response, and a cache duration. Auth data comes in
 * through updateAuthInfo and goes out as a fresh AppAuthInfo from getAuthInfo. checkPermission
 * answers scope queries by combining the permission map, the granted set and the token expiry.
 * Setters and compound methods synchronize on one private lock object. Token-like fields are
 * transient and are written by custom serialization as encrypted strings in a fixed order, which
 * deserialization must read back in the same order.
 */
package com.huawei.hms.auth.scope.bean;

import android.text.TextUtils;

import com.huawei.hms.auth.utils.AESUtil;
import com.huawei.hms.support.api.entity.auth.AppAuthInfo;
import com.huawei.hms.support.log.HMSLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class AppScope implements Serializable {
    private static final String TAG = "AppScope";

    /**
     * Cache durations in milliseconds: 300000 is five minutes and is used after a failed
     * verification; 86400000 is twenty-four hours and is the default.
     */
    private static final long VERIFY_FAILED_EXPIRED_TIME = 300000;

    private static final long DEFAULT_EXPIRED_TIME = 86400000;

    private static final long serialVersionUID = -7064142756865763627L;

    /**
     * Default serialization writes this before the encrypted strings, and readObject uses it to
     * pick the decrypt path; writeObject resets it to 1 on every write.
     */
    public int version = 1;

    /**
     * Transient, so default serialization skips it; writeObject appends this and the other
     * transient strings encrypted, in a fixed order.
     */
    private transient String accessToken;

    private transient String certFingerprint;

    private transient String refreshToken;

    private transient String clientID;

    private transient String clientSecret;

    private transient String openID;

    private transient String unionID;

    private long expiredTime;

    /**
     * A sorted concurrent set, so the unfiltered scope list from getAuthInfo comes out in natural
     * string order and duplicates collapse.
     */
    private Set<String> authorizedScopes = new ConcurrentSkipListSet<String>();

    private String appID;

    /**
     * Passed to decryption only for streams whose version is not 1; writeObject stores it as the
     * empty string.
     */
    private String iv;

    private Map<String, Scope> permissionMap;

    /**
     * Holds a duration in milliseconds; the methods here set it only to one of the two constants
     * above.
     */
    private long cacheExpiryTimestamp = DEFAULT_EXPIRED_TIME;

    private transient String venderCode;

    private transient String idToken;

    private long idTokenExpiredTime;

    private boolean isH5 = false;

    /**
     * Set at construction; default serialization carries it, so a deserialized object keeps the
     * stored value rather than the time of reading.
     */
    private long timestamp = System.currentTimeMillis();

    /**
     * Transient, so readObject must create a new one; every synchronized block here depends on it
     * being non-null.
     */
    private transient Object lock=new Object();

    /**
     * @return serialization format version
     */
    public int getVersion() {
        return version;
    }

    /**
     * get appID
     */
    public String getAppID() {
        return appID;
    }

    /**
     * set appID
     */
    public void setAppID(String appID) {
        synchronized (lock){
            this.appID=appID;
        }
    }

    /**
     * get cert fingerprint
     */
    public String getCertFingerprint() {
        return certFingerprint;
    }

    /**
     * set cert fingerprint
     */
    public void setCertFingerprint(String certFingerprint) {
        synchronized (lock){
            this.certFingerprint = certFingerprint;
        }
    }

    /**
     * get cache expire timestamp
     */
    public long getCacheExpiryTimestamp() {
        return cacheExpiryTimestamp;
    }

    /**
     * reset cache expire timestamp
     */
    public void resetCacheExpiryTimestamp() {
        synchronized (lock){
            cacheExpiryTimestamp = DEFAULT_EXPIRED_TIME;
        }
    }

    /**
     * change cache expire timestamp
     */
    public void changeCacheExpiryTimestamp() {
        synchronized (lock){
            cacheExpiryTimestamp = VERIFY_FAILED_EXPIRED_TIME;
        }
    }

    /**
     * determine whether the cache uses the verify-failed expire time
     */
    public boolean isVerifyFailedCache() {
        // Compares exactly against the constant, so a value read from a stream that matches
        // neither constant makes both this and isDefaultCache return false.
        synchronized (lock){
            return cacheExpiryTimestamp == VERIFY_FAILED_EXPIRED_TIME;
        }

    }

    /**
     * It used to determine whether the default cache
     * @return true if the default expire time is in use
     */
    public boolean isDefaultCache(){
        synchronized (lock){
            return cacheExpiryTimestamp == DEFAULT_EXPIRED_TIME;
        }


    }


    /**
     * get the permission list
     */
    public Map<String, Scope> getPermissionMap() {
        return permissionMap;
    }

    /**
     * set the permission list
     */
    public void setPermissionMap(Map<String, Scope> permissionMap) {
        synchronized (lock){
            this.permissionMap = permissionMap;
        }
    }

    /**
     * get vender code
     */
    public String getVenderCode() {
        return venderCode;
    }

    /**
     * set vender code
     */
    public void setVenderCode(String venderCode) {
        synchronized (lock){
            this.venderCode = venderCode;
        }
    }

    /**
     * get timestamp
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * set timestamp
     */
    public void setTimestamp(long timestamp) {
        synchronized (lock){
            this.timestamp = timestamp;
        }
    }

    /**
     * the return indicates whether the product is an H5 product
     *
     * @return true, H5 product, false,not H5 product
     */
    public boolean isH5() {
        return isH5;
    }
    /**
     * set is H5 product
     *
     * @param isH5  the value true indicates  H5 product,the value false indicates not H5 product
     */
    public void setH5(boolean isH5) {
        synchronized (lock){
            this.isH5 = isH5;
        }
    }
    /**
     * set idToken
     */
    public void setIdToken(String idToken) {
        synchronized (lock){
            this.idToken = idToken;
        }
    }


    /**
     * get idTokenExpiredTime
     */
    public long getIdTokenExpiredTime() {
        return idTokenExpiredTime;
    }

    /**
     * set idTokenExpiredTime
     */
    public void setIdTokenExpiredTime(long idTokenExpiredTime) {
        synchronized (lock){
            this.idTokenExpiredTime = idTokenExpiredTime;
        }
    }
    /**
     * get idToken
     */
    public String getIdToken() {
        return idToken;
    }

    /**
     * update authInfo
     *
     * @param appAuthInfo info
     */
    public void updateAuthInfo(AppAuthInfo appAuthInfo) {
        synchronized (lock){
            // Overwrites every token and ID field with whatever the incoming info's getters
            // return, so earlier values are never kept.
            this.clientID = appAuthInfo.getClientID();
            this.clientSecret = appAuthInfo.getClientSecret();
            this.expiredTime = appAuthInfo.getExpiredTime();
            this.accessToken = appAuthInfo.getAccessToken();
            this.refreshToken = appAuthInfo.getRefreshToken();
            this.openID = appAuthInfo.getOpenID();
            this.unionID=appAuthInfo.getUnionID();
            this.idToken =appAuthInfo.getIdToken();
            this.idTokenExpiredTime = appAuthInfo.getIdTokenExpiredTime();
            List<String> scopeList = appAuthInfo.getScopeList();
            // The granted set is replaced, not merged: a list ["a", "b"] leaves exactly {a, b},
            // and a null or empty list leaves it empty.
            if (scopeList != null && scopeList.size() > 0) {
                authorizedScopes.clear();
                for (String scope : scopeList) {
                    authorizedScopes.add(scope);
                }
            }else{
                authorizedScopes.clear();
            }
        }
    }

    /**
     * clear authInfo
     */
    public void clearAuthInfo() {
        synchronized (lock){
            // Resets the auth fields, venderCode, the H5 flag and the cache duration; appID,
            // certFingerprint, permissionMap and timestamp are kept.
            this.clientID = null;
            this.clientSecret = null;
            this.expiredTime = 0;
            this.accessToken = null;
            this.refreshToken = null;
            this.openID = null;
            this.unionID=null;
            this.venderCode = null;
            this.idToken = null;
            this.idTokenExpiredTime = 0;
            if (authorizedScopes != null) {
                authorizedScopes.clear();
            }
            this.cacheExpiryTimestamp = DEFAULT_EXPIRED_TIME;
            this.isH5 = false;
        }

    }

    /**
     * get auth info
     *
     * @return AppAuthInfo
     */
    public AppAuthInfo getAuthInfo() {
        return getAuthInfo(false);
    }

    /**
     * get auth info
     *
     * @param isFilerScopes true: authorized scopes that are also in the permission map, false: all authorized scopes
     * @return AppAuthInfo
     */
    public AppAuthInfo getAuthInfo(boolean isFilerScopes) {
        synchronized (lock){
            // A new AppAuthInfo and a new scope list are built on each call, so changing the
            // result does not change this object's fields.
            AppAuthInfo appAuthInfo = new AppAuthInfo();
            appAuthInfo.setAppID(this.appID);
            appAuthInfo.setClientID(this.clientID);
            appAuthInfo.setClientSecret(this.clientSecret);
            appAuthInfo.setExpiredTime(this.expiredTime);
            appAuthInfo.setAccessToken(this.accessToken);
            appAuthInfo.setRefreshToken(this.refreshToken);
            appAuthInfo.setOpenID(this.openID);
            appAuthInfo.setUnionID(this.unionID);
            appAuthInfo.setVenderCode(this.venderCode);
            appAuthInfo.setIdToken(this.idToken);
            appAuthInfo.setIdTokenExpiredTime(this.idTokenExpiredTime);
            if (authorizedScopes != null) {
                List<String> scopeList = new ArrayList<String>();
                if (isFilerScopes) {
                    // Filtered mode starts from the URIs of every scope in the permission map and
                    // keeps only those also granted; map URIs {x, y} with granted {y, z} give [y],
                    // in the map's iteration order.
                    Iterator<Scope> iter = permissionMap.values().iterator();
                    while (iter.hasNext()) {
                        Scope scope = iter.next();
                        scopeList.add(scope.getURI());
                    }
                    //Update permission list
                    scopeList.retainAll(authorizedScopes);
                } else {
                    scopeList.addAll(authorizedScopes);
                }
                appAuthInfo.setScopeList(scopeList);
            }
            // The whole info, tokens included, goes to the log only when debug logging is enabled.
            if (HMSLog.isDebugEnable()) {
                HMSLog.d(TAG, "getAuthInfo, info:" + appAuthInfo);
            }
            return appAuthInfo;
        }

    }

    /**
     * check permission
     *
     * @param scopeName scope name
     */
    public int checkPermission(String scopeName) {
        return checkPermission(scopeName, 1);
    }

    /**
     * check permission
     *
     * @param scopeName scope name
     * @param certType cert type
     */
    public int checkPermission(String scopeName, int certType) {
        synchronized (lock){
            // The scope is looked up by its map key, but the grant is checked by the scope's URI.
            Scope scope = permissionMap.get(scopeName);
            if (scope != null) {
                // Default scopes return 0 without any grant or expiry check.
                if (scope.isDefault()) {
                    return 0;
                } else if (authorizedScopes != null && authorizedScopes.contains(scope.getURI())) {
                    // The expiry check runs only when certType is 1, the value the one-argument
                    // overload passes; with certType 2 a granted scope returns 0 even after
                    // expiredTime has passed.
                    if (certType == 1
                            && expiredTime < System.currentTimeMillis()) {
                        // expired
                        return 6006;
                    }
                    return 0;
                } else {
                    // no auth
                    return 6005;
                }
            } else {
                // no permission
                return 6004;
            }
        }

    }

    /**
     * the enumerated permission result
     */
    public enum Result {
        OK, NO_PERMISSION, NOT_AUTHORIZED, EXPIRED
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Both fields are set before defaultWriteObject so the stream records version 1 and an
        // empty iv, which sends readObject down the readV1 path.
        version = 1;
        iv = "";
        out.defaultWriteObject();
        // These nine writes must stay in the same order as the reads in readObject, because the
        // stream carries bare values with no field names.
        writeV1(out, certFingerprint);
        writeV1(out, accessToken);
        writeV1(out, refreshToken);
        writeV1(out, clientID);
        writeV1(out, clientSecret);
        writeV1(out, openID);
        writeV1(out, unionID);
        writeV1(out, venderCode);
        writeV1(out, idToken);

    }

    private static void writeV1(ObjectOutputStream out, String str) throws IOException {

        try {
            // Null and empty values are written as unencrypted empty strings, so a null field
            // comes back as an empty string after a round trip.
            if (TextUtils.isEmpty(str)) {
                out.writeObject("");
                return;
            }
            String encrypted = AESUtil.encrypt(str);
            // An empty encryption result fails the whole write instead of storing a value that
            // would read back as empty.
            if (TextUtils.isEmpty(encrypted)) {
                throw new IOException("writeObject encrypt error");
            }
            out.writeObject(encrypted);
        }catch (IOException e2){
            HMSLog.e(TAG,"readObject error",e2);
            throw e2;
        }catch (Throwable e){
            HMSLog.e(TAG,"readObject error",e);
            throw new IOException(e.getMessage());
        }


    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        // Restores the non-transient fields, including version and iv, which the branch below
        // depends on.
        in.defaultReadObject();
        // The set is non-transient and may arrive null from the stream, so it is replaced with an
        // empty set.
        if (authorizedScopes == null) {
            authorizedScopes = new ConcurrentSkipListSet<String>();
        }
        // Field initializers do not run during deserialization, so without this the lock would be
        // null and every synchronized block would throw.
        lock = new Object();

        if (version == 1) {
            this.certFingerprint = readV1(in);
            this.accessToken = readV1(in);
            this.refreshToken = readV1(in);
            this.clientID = readV1(in);
            this.clientSecret = readV1(in);
            this.openID = readV1(in);
            this.unionID = readV1(in);
            this.venderCode = readV1(in);
            this.idToken = readV1(in);
            return;
        }

        // Other versions decrypt with the stored iv through read, which returns null for a field
        // that fails instead of aborting deserialization.
        this.certFingerprint = read(in);
        this.accessToken = read(in);
        this.refreshToken = read(in);
        this.clientID = read(in);
        this.clientSecret = read(in);
        this.openID = read(in);
        this.unionID = read(in);
        this.venderCode = read(in);
        this.idToken = read(in);
    }

    private String read(ObjectInputStream in) {
        String str ;

        try{
            // A failed cast, read or decryption is caught below and gives null; empty strings stay
            // empty and skip decryption.
            str = (String) in.readObject();
            if(!TextUtils.isEmpty(str)){
                str = AESUtil.decrypt(str, iv);
            }else{
                str = "";
            }

            return str;
        }catch (Throwable e){
            str = null;
            HMSLog.e(TAG,"readObject error",e);
        }
        return str;
    }


    private static String readV1(ObjectInputStream in) throws IOException {
        String str ="";

        try{
            str = (String) in.readObject();
            if(!TextUtils.isEmpty(str)){
                str = AESUtil.decrypt(str);
                // An empty decryption of non-empty input counts as failure and aborts
                // deserialization with IOException.
                if (TextUtils.isEmpty(str)){
                    throw new IOException("readObject decrypt error");
                }
            }else{
                str = "";
            }

        }catch (Exception e){
            HMSLog.e(TAG,"readObject error",e);
            throw new IOException(e.getMessage());

        }


        return str;
    }

}
