package com.huawei.hms.framework.network.restclient.conf;

import java.util.concurrent.TimeUnit;

/**
 * 配置获取静态常量类
 *
 */
public interface Constant {
    /**
     * 云配置查询默认检查间隔,以小时计算
     */
    long CONFIG_DEFAULT_CHECKDURATION = 24 * 7;

    /**
     * Check config update duration on exception, in hours
     */
    long CONFIG_EXCEPTION_CHECKDURATION = 24;

    /**
     * App id
     */
    String APP_ID = "App-ID";

    /**
     * Config interface
     */
    String CONFIG_SERVICE_API = "/servicesupport/updateserver/data/";

    /**
     * Default timeout
     */
    int DEFAULT_TIMEOUT = 10000;

    /**
     * Default timeout unit
     */
    TimeUnit DEFAULT_TIMEOUT_UNIT = TimeUnit.MILLISECONDS;

    /**
     * Etag
     */
    String ETAG = "ETag";

    /**
     * If none match
     */
    String IF_NONE_MATCH = "If-None-Match";

    /**
     * Result type
     */
    String RESULT_TYPE = "Result-Type";

    /**
     * Empty string
     */
    String EMPTY_STRING = "";

    /**
     * Config save path prefix
     */
    String CONFIG_FILE_PREFIX = "networkkit_config_";

    /**
     * Resource type 0--file
     */
    String RESULT_TYPE_FILE = "0";

    /**
     * Resource type 1--text
     */
    String RESULT_TYPE_TXT = "1";

    /**
     * Fetch remote config http method
     */
    String FETCH_REMOTE_CONFIG_HTTP_METHOD = "GET";

    /**
     * Fetch remote config http scheme
     */
    String FETCH_REMOTE_CONFIG_HTTP_SCHEME = "https://";

    /**
     * Http scheme
     */
    String HTTP_SCHEME_HTTP = "http";

    /**
     * Http status code304
     */
    int HTTP_CODE_304 = 304;

    /**
     * Config attribute fileId
     */
    String FILEID = "fileId";

    /**
     * Config attribute version
     */
    String VERSION = "ver";

    /**
     * Config attribute file_version
     */
    String FILE_VERSION = "fileVersion";

    /**
     * Config attribute domain
     */
    String DOMAIN = "domain";

    /**
     * Config attribute downloadUrl
     */
    String DOWNLOADURL = "downloadUrl";

    /**
     * Config attribute storagepath
     */
    String STORAGEPATH = "storagePath";

    /**
     * Config attribute lastModified
     */
    String LASTMODIFIED = "lastModified";

    /**
     * Config attribute duration
     */
    String DURATION = "duration";

    /**
     * Config attribute ifNoneMatch
     */
    String IFNONEMATCH = "ifNoneMatch";

    /**
     * Config attribute signature
     */
    String SIGNATURE = "signature";

    /**
     * Gray id
     */
    String GRAYID = "grayid";

    /**
     * Config name
     */
    String CONFIG = "config";

    /**
     * Unit config id suffix
     */
    String UNIT_CONFIGID_SUFFIX = "_clientaccessgatway_cagConfig";

    /**
     * Default config id suffix
     */
    String DEFAULT_CONFIGID_SUFFIX = "_networkkit_config";

    /**
     * Dl-from header
     */
    String DL_FROM = "dl-from";

    /**
     * The 0---9 of gray hash-node does not exceed this value
     */
    int TEN_DIGIT = 10;

    /**
     * The 10---99 of gray hash-node does not exceed this value
     */
    int HUNDRED_DIGIT = 100;

    /**
     * Android pad
     */
    String DEVICE_ANDROID_PAD = "Android Pad";

    /**
     * Android phone
     */
    String DEVICE_ANDROID_PHONE = "Android Phone";

    /**
     * App version
     */
    String APP_VERSION = "app_version";

    /**
     * Uid
     */
    String UID = "uid";

    /**
     * Register country
     */
    String REG_COUNTRY = "reg_country";

    /**
     * Service country
     */
    String SER_COUNTRY = "ser_country";

    /**
     * Issue country
     */
    String ISSUE_COUNTRY = "issue_country";

    /**
     * Android version
     */
    String ANDROID_VERSION = "android_version";

    /**
     * Rom version
     */
    String ROM_VERSION = "rom_version";

    /**
     * Device model
     */
    String DEVICE_MODEL = "device_model";

    /**
     * Sdk version
     */
    String SDK_VERSION = "sdk_version";

    /**
     * Trace id
     */
    String TRACEID = "traceId";
}
