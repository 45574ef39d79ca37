/*
 * Result codes of the VR pay flow ("0" and 30001 come from the service; the rest are this app's).
 */
package internal;

public final class PayCodes {
    public static final String OK = "0";
    public static final String DECLINED = "30000";
    public static final String PARAM_ERROR = "30001";
    public static final String LOGIN_REQUIRED = "30002";
    public static final String LAND_MISMATCH = "30003";
    public static final String ROOTED = "30004";
    public static final String NO_SERVER = "30005";
    public static final String UNPAID = "30006";

    private PayCodes() {
    }
}
