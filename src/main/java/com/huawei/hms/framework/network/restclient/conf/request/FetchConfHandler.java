/*
 * Fetches one configuration entry from the config platform and stores it as a local file,
 * returning that file's path or an empty string. fetchRemoteConfig sends the list query with
 * headers built from the app ID, the trace ID, the saved ETag and the verify params, and with
 * query parameters taken from the matcher params. getStoragePath then handles one of three cases:
 * a 304, a list of files to download and verify, or inline text to write. Progress is kept in the
 * shared preference under this entry's hashKey as lastModified, duration, ifNoneMatch, fileVersion
 * and storagePath.
 */
package com.huawei.hms.framework.network.restclient.conf.request;

import android.text.TextUtils;

import com.huawei.hms.framework.common.CreateFileUtil;
import com.huawei.hms.framework.common.IoUtils;
import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.common.StringUtils;
import com.huawei.hms.framework.network.restclient.Headers;
import com.huawei.hms.framework.network.restclient.conf.ConfManager;
import com.huawei.hms.framework.network.restclient.conf.ConfParams;
import com.huawei.hms.framework.network.restclient.conf.ConfSharePreference;
import com.huawei.hms.framework.network.restclient.conf.Constant;
import com.huawei.hms.framework.network.restclient.conf.ConfigFile;
import com.huawei.hms.framework.network.restclient.conf.MatcherParams;
import com.huawei.hms.framework.network.restclient.conf.VerifyParams;
import com.huawei.hms.framework.network.restclient.conf.hianalytics.NetworkHelper;
import com.huawei.hms.framework.network.restclient.hwhttp.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchConfHandler {
    private static final String TAG = "FetchConfHandler";

    private ConfRequest confRequest = new ConfRequest();
    private ConfParams confParams;
    private String domain;
    /**
     * Every stored file is named with this prefix followed by the current time in milliseconds.
     */
    private String fileNamePrefix;
    /**
     * Key under which every preference value for this config entry is read and written.
     */
    private String hashKey;
    private String savePath;
    private ConfSharePreference sp;

    public FetchConfHandler(String domain, ConfParams confParams, String savePath) {
        this.domain = domain;
        this.confParams = confParams;
        this.hashKey = confParams.getHashKey();
        this.savePath = savePath;
        this.fileNamePrefix = "networkkit_config_";
        // The preference store comes from the ConfManager singleton, so handlers for different
        // entries share it and are kept apart only by hashKey.
        this.sp = ConfManager.getInstance().getSharePreference();
    }

    /**
     * Always sends App-ID and traceId. The ETag saved from the last response that stored a file
     * goes out as If-None-Match, so the server can answer 304 when nothing changed. Verify params
     * are added last, so they replace any header of the same name set above.
     */
    private Map<String, String> getHeaderParams() {
        Map<String, String> head = new HashMap<>();
        head.put("App-ID", ConfManager.getInstance().getAppID());
        head.put("traceId", ConfManager.getInstance().getTraceId());
        String ifNoneMatch = this.sp.get(this.hashKey, "ifNoneMatch");
        if (!TextUtils.isEmpty(ifNoneMatch)) {
            head.put("If-None-Match", ifNoneMatch);
            Logger.v(TAG, "query config platform use a http request header with Etag: " + head.get("If-None-Match"));
        }
        VerifyParams verifyParams = this.confParams.getVerifyParams();
        if (verifyParams != null) {
            Map<String, String> verifyParamMap = verifyParams.getVerifyParams();
            if (verifyParamMap != null && verifyParamMap.size() > 0) {
                head.putAll(verifyParamMap);
            }
        }
        return head;
    }

    /**
     * Returns null when there are no matcher params, which ConfRequest treats as no query string.
     */
    private Map<String, String> getQueryParams() {
        MatcherParams matcherParams = this.confParams.getMatcherParams();
        if (matcherParams == null) {
            return null;
        }
        return matcherParams.getAllMatcherParams();
    }

    /**
     * Returns the path of a newly stored config file, or an empty string when nothing new was
     * stored. A null response means the request failed with an I/O error. In that case the
     * duration is set to "24" and lastModified to the current time.
     */
    public String fetchRemoteConfig() {
        Response response = this.confRequest.getConfigList(this.domain, this.confParams.getConfigID(), getHeaderParams(), getQueryParams());
        if (response != null) {
            return getStoragePath(response);
        }
        Logger.e(TAG, "get config info occur error.");
        this.sp.set(this.confParams.getHashKey(), "duration", "24");
        this.sp.set(this.confParams.getHashKey(), "lastModified", System.currentTimeMillis() + "");
        return "";
    }

    /**
     * lastModified is refreshed for every response that arrives, whatever its code. A code that is
     * neither 304 nor successful, or a success without headers or body, returns an empty path and
     * leaves duration and ETag untouched.
     */
    private String getStoragePath(Response response) {
        String hashKey = this.confParams.getHashKey();
        this.sp.set(hashKey, "lastModified", System.currentTimeMillis() + "");
        int httpCode = response.getCode();
        Logger.v(TAG, "query config platform return a httpcode: %s", httpCode);
        // A 304 means the config is unchanged. The saved ETag and file are kept, only duration is
        // refreshed from the response header, and an empty path is returned.
        if (Constant.HTTP_CODE_304 == httpCode) {
            Logger.v(TAG, "query config platform return a httpcode: %s", httpCode);
            Headers respHeaders = response.getHeaders();
            if (respHeaders != null) {
                this.sp.set(hashKey, "duration", respHeaders.get("duration"));
                return "";
            }
        } else if (response.isSuccessful()) {
            Logger.v(TAG, "ConfManager's queryConfigList method is successful.");
            Headers headers = response.getHeaders();
            if (headers == null || response.getBody() == null) {
                Logger.e(TAG, "response header is null.");
            } else {
                String etag = headers.get("ETag");
                String storagePath = "";
                // Result-Type "0" means the body is a JSON array describing files to download. Any
                // other value, including a missing header, treats the body itself as the config
                // text.
                if ("0".equals(headers.get("Result-Type"))) {
                    Logger.v(TAG, "config info's result type is file.");
                    List<ConfigFile> configList = new ArrayList<>();
                    try {
                        configList = parseConfigList(StringUtils.byte2Str(response.getBody().bytes()));
                    } catch (IOException e) {
                        Logger.w(TAG, "parseConfigList {IOException}", e);
                    }
                    List<String> pathLists = getPathLists(configList);
                    // Every listed file is downloaded and verified, but only the first path that
                    // succeeded is returned.
                    if (!pathLists.isEmpty()) {
                        storagePath = pathLists.get(0);
                    }
                } else {
                    try {
                        Logger.v(TAG, "config info's result type is text.");
                        storagePath = writeFile(hashKey, response.getBody().bytes());
                    } catch (IOException e) {
                        Logger.w(TAG, "info getBody() {IOException}", e);
                    }
                }
                // Duration is saved after any successful response with headers and body, the ETag
                // only when a file was stored. The next query then sends this ETag.
                this.sp.set(hashKey, "duration", headers.get("duration"));
                if (!TextUtils.isEmpty(storagePath)) {
                    this.sp.set(hashKey, "ifNoneMatch", etag);
                }
                return storagePath;
            }
        }
        return "";
    }

    /**
     * Each array element must have ver, signature, downloadUrl and fileId. A missing key throws
     * JSONException, which ends parsing but keeps the entries already added. fileVersion is
     * overwritten for each entry, so the last parsed entry wins. A null or empty string yields an
     * empty list.
     */
    private List<ConfigFile> parseConfigList(String config) {
        List<ConfigFile> fileInfoList = new ArrayList<>();
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONArray arr = new JSONArray(config);
                int len = arr.length();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonObj = arr.getJSONObject(i);
                    if (jsonObj != null) {
                        ConfigFile configInfo = new ConfigFile();
                        configInfo.setVer(jsonObj.getString("ver"));
                        configInfo.setSignature(jsonObj.getString("signature"));
                        configInfo.setDownloadUrl(jsonObj.getString("downloadUrl"));
                        configInfo.setFileId(jsonObj.getString("fileId"));
                        this.sp.set(this.hashKey, "fileVersion", jsonObj.getString("ver"));
                        fileInfoList.add(configInfo);
                    }
                }
            } catch (JSONException e) {
                Logger.w(TAG, "parse config list body catch JSONException.", e);
            }
        }
        return fileInfoList;
    }

    /**
     * Keeps the input order and skips entries whose download or verification produced an empty
     * path.
     */
    private List<String> getPathLists(List<ConfigFile> configLists) {
        List<String> pathList = new ArrayList<>();
        for (ConfigFile configInfo : configLists) {
            String filePath = downloadAndStorage(configInfo);
            if (!TextUtils.isEmpty(filePath)) {
                pathList.add(filePath);
            }
        }
        return pathList;
    }

    /**
     * Only http and https URLs are fetched. A null entry, an empty URL or any other scheme yields
     * an empty path without a request.
     */
    private String downloadAndStorage(ConfigFile configInfo) {
        if (configInfo == null) {
            Logger.v(TAG, "config lists is null.");
            return "";
        }
        String downloadUrl = configInfo.getDownloadUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            Logger.v(TAG, "downloadUrl is null or empty.");
            return "";
        } else if (downloadUrl.startsWith("https://") || downloadUrl.startsWith("http://")) {
            Response response = download(configInfo);
            if (response == null) {
                return "";
            }
            return storage(response, configInfo);
        } else {
            Logger.v(TAG, "downloadUrl is not https or http.");
            return "";
        }
    }

    /**
     * Null means the download request failed with an I/O error. It is logged here and passed on.
     */
    private Response download(ConfigFile configInfo) {
        Response response = this.confRequest.downloadConfigFile(configInfo.getDownloadUrl());
        if (response == null) {
            Logger.e(TAG, "download Method{configInfo == null}");
        }
        return response;
    }

    /**
     * Writes the body to a new timestamp-named file under savePath, then checks the signature over
     * the same bytes. The file is kept and recorded as storagePath only when the check passes,
     * otherwise it is deleted. mkdir creates only the last directory level, so a missing parent
     * makes the later write fail with an IOException.
     */
    private String storage(Response response, ConfigFile configInfo) {
        if (!response.isSuccessful() || response.getBody() == null) {
            Logger.v(TAG, "Http code is failure or response body is null");
            return "";
        }
        File saveDir = CreateFileUtil.newFile(this.savePath);
        if (!saveDir.exists()) {
            Logger.v(TAG, "save directory isn't exists.");
            Logger.v(TAG, "save directory is created:" + saveDir.mkdir());
        }
        InputStream inputStream = response.getBody().getInputStream();
        if (inputStream == null) {
            Logger.v(TAG, "inputStream of download is null");
            return "";
        }
        OutputStream outputStream = null;
        // For example, a save time of 1000 ms gives networkkit_config_1000 inside savePath.
        String filePath = saveDir + File.separator + this.fileNamePrefix + System.currentTimeMillis();
        File configFileTemp = CreateFileUtil.newFile(filePath);
        try {
            outputStream = CreateFileUtil.newFileOutputStream(configFileTemp);
            byte[] bytes = NetworkHelper.readInputStream(inputStream);
            outputStream.write(bytes);
            outputStream.flush();
            // The stream is closed before the signature check so the file is complete on disk. The
            // close in the finally block then acts on an already closed stream.
            outputStream.close();
            if (configInfo.verifySignature(bytes)) {
                this.sp.set(this.hashKey, "storagePath", filePath);
            } else {
                Logger.w(TAG, "Fail to verify signature");
                Logger.v(TAG, "config file is deleted:" + configFileTemp.delete());
                return "";
            }
        } catch (IOException e) {
            Logger.w(TAG, "storage config file occur error.", e);
            return "";
        } finally {
            IoUtils.closeSecure(outputStream);
            IoUtils.closeSecure(inputStream);
        }
        return filePath;
    }

    /**
     * Writes inline config text to a new timestamp-named file. storagePath is recorded only after
     * the write succeeds. Null or empty content, or an IOException, returns an empty string.
     */
    private String writeFile(String hashKey, byte[] content) {
        if (content == null || content.length == 0) {
            return "";
        }
        File saveDir = CreateFileUtil.newFile(this.savePath);
        if (!saveDir.exists()) {
            Logger.v(TAG, "config dictory is created:" + saveDir.mkdir());
        }
        String filePath = saveDir + File.separator + this.fileNamePrefix + System.currentTimeMillis();
        File configFile = CreateFileUtil.newFile(filePath);
        OutputStream outputStream = null;
        try {
            // A file with the same name, such as one written in the same millisecond, is deleted
            // and recreated empty before the new content is written.
            if (configFile.exists()) {
                Logger.v(TAG, "config file has existed.");
                Logger.v(TAG, "config file is deleted:" + configFile.delete());
                Logger.v(TAG, "config file is created:" + configFile.createNewFile());
            }
            outputStream = CreateFileUtil.newFileOutputStream(configFile);
            outputStream.write(content);
            this.sp.set(hashKey, "storagePath", filePath);
        } catch (IOException e) {
            Logger.w(TAG, "write file occur error.", e);
            return "";
        } finally {
            IoUtils.closeSecure(outputStream);
        }
        return filePath;
    }
}
