package com.huawei.hms.dnsbackup;

/**
 * DNS backup query status.
 */
abstract class Status {

    /**
     * error code of DNS backup
     */
    public static final int ACCESS_FAILED = -2;

    public static final int PARAMS_INVALID = -1;

    public static final int OK = 0;

    /**
     * The backup DNS interface does not resolve to a valid IP address.
     */
    public static final int NO_DOMAIN = 1;

    /**
     * other reasons, except above
     */
    public static final int UNKNOWN_ERROR = 9;

    /**
     * Converts a status value to its name.
     *
     * @param status status value
     * @return the string value of status in DNSBackup
     */
    public static String statusToString(long status) {
        if (status > Integer.MAX_VALUE || status < Integer.MIN_VALUE) {
            return String.valueOf(status);
        }
        String statusName;
        switch ((int) status) {
            case ACCESS_FAILED:
                statusName = "ACCESS_DNS_BACKUP_FAILED";
                break;
            case PARAMS_INVALID:
                statusName = "PARAMS_INVALID";
                break;
            case OK:
                statusName = "OK";
                break;
            case NO_DOMAIN:
                statusName = "NO_DOMAIN_RECORD";
                break;
            case UNKNOWN_ERROR:
                statusName = "UNKNOWN_ERROR";
                break;
            default:
                statusName = String.valueOf(status);
        }
        return statusName;
    }
}
