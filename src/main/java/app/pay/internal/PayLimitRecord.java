/*
 * One password-free limit from the config dictionary.
 */
package app.pay.internal;

public class PayLimitRecord {
    public LimitInfo limitInfo;
    public boolean enabled;

    public static class LimitInfo {
        public String limitType;
        public long maxAmount;
    }
}
