/*
 * ACTION_EXIT_PAY: ends the pay session, dropping its cache entries and listener.
 */
package internal;

import app.pay.internal.InitCache;

public class ExitPayCommand extends BridgeCommand {
    @Override
    public String executeCommandSync(String key, String jsonStr, String appId) {
        InitCache.remove(appId);
        setListener(appId, null);
        return PayCodes.OK;
    }
}
