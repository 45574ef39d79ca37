package app.pay.internal;

import android.text.TextUtils;

import com.huawei.wallet.utils.ClassCastUtil;
import com.huawei.wallet.utils.log.LogC;

/**
 * Contains initialization parameters for payment SDK
 */
public class InitParams extends BasePayInfo implements Cloneable {

    /** Application identifier used as cache key */
    public String appPid;
    /** Currency type for transactions */
    public String currency = "CNY";
    public int payChannel;
    public PayConfig payConfig;
    /** Expiration time for the transaction */
    public String expireTime;
    /** SDK payment version number */
    public int sdkPayVersion;
    /** Payment password */
    public String payPassword;
    public boolean fingerprintEnabled = false;
    public String pendingAction= "";
    public boolean needSign= false;

    /**
     * Get the CvCache for appPid, creating and storing one if absent
     * @return CvCache instance
     */
    public final CvCache getCvCache() {
        if (InitCache.findCvCache(this.appPid) == null) {
            CvCache cvCache = new CvCache();
            InitCache.putCvCache(this.appPid, cvCache);
            return cvCache;
        }
        return InitCache.findCvCache(this.appPid);
    }

    /**
     * Get payment type information for appPid, creating and storing one if absent
     * @return PayTypeInfo instance
     */
    public final PayTypeInfo getMyPayType() {
        if (InitCache.findPayTypeInfo(this.appPid) == null) {
            PayTypeInfo payTypeInfo = new PayTypeInfo();
            InitCache.putPayTypeInfo(this.appPid, payTypeInfo);
            return payTypeInfo;
        }
        return InitCache.findPayTypeInfo(this.appPid);
    }

    /**
     * Copy payment password from InitParams to PayParams
     * @param initParams Source initialization parameters
     * @param payParams Destination payment parameters
     */
    public static void copyPayPassword(final InitParams initParams, final PayParams payParams) {
        if (initParams == null) {
            return;
        }
        if (!TextUtils.isEmpty(initParams.payPassword)) {
            payParams.payPassword = new StringBuilder()
                    .append("pay pass=")
                    .append(initParams.payPassword)
                    .toString();
        } else {
            LogC.w("InitParams", "there is no pay passwd and finger print pwd", false);
        }
    }

    /**
     * Check if amount is within the limit
     * @param initParams Initialization parameters containing limit key and amount
     * @return true if amount is within limit, false otherwise
     */
    public static boolean isAmountWithinLimit(final InitParams initParams) {
        long calCulationAmount;
        if (initParams == null || TextUtils.isEmpty(initParams.limitKey)) {
            return false;
        }
        PayLimitRecord limitRecord = PayStore.instance.limitStore.getLimitRecord(initParams.limitKey);
        if (limitRecord != null && limitRecord.limitInfo != null && 
                "1".equals(limitRecord.limitInfo.limitType) && limitRecord.enabled) {
            String str = initParams.amount;
            if (TextUtils.isEmpty(str)) {
                calCulationAmount = 0L;
            } else {
                calCulationAmount = ClassCastUtil.stringToLong(str.replaceAll("\\.|\\,", ""));
            }
            if (calCulationAmount <= limitRecord.limitInfo.maxAmount) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Check if this is a special service type
     * @return true if service type is H8 or H9
     */
    public final boolean isSpecialService() {
        return "H8".equals(this.serviceCatalog) || "H9".equals(this.serviceCatalog);
    }

    /**
     * Get transaction amount
     * @return Amount string or empty string if not set
     */
    @Override
    public final String getAmount() {
        return TextUtils.isEmpty(amount) ? "" : amount;
    }
}
