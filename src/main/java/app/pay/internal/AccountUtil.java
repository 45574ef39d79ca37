package app.pay.internal;

import com.huawei.wallet.logic.account.AccountManager;
import com.huawei.wallet.model.account.AccountInfo;

/**
 * Utility class for account operations
 */
public final class AccountUtil extends AccountManager {
    
    /**
     * Get account information for a specific user ID
     * @param userId User ID
     * @return AccountInfo for the specified user
     */
    public static AccountInfo getAccountInfoOf(final String userId) {
        return getInstance().getOtherAccountInfo(userId);
    }
    
    /**
     * Check if the server country is China
     * @return true if server country is China, false otherwise
     */
    public static boolean isServerCountryChina() {
        return "CN".equals(getInstance().getAccountInfo().getServiceCountryCode());
    }
}
