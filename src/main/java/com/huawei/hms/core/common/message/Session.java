/*
 * A connected client's session: its id, app, package and last access time.
 */
package com.huawei.hms.core.common.message;

public class Session {
    private final String sessionId;

    private final String appId;

    private final String packageName;

    /**
     * volatile, because touch can run on different binder threads. The clock starts when the
     * session is created, so a new session is live for one full timeout.
     */
    private volatile long lastAccess = System.currentTimeMillis();

    public Session(String sessionId, ClientIdentity clientIdentity) {
        this.sessionId = sessionId;
        this.appId = clientIdentity.getAppID();
        this.packageName = clientIdentity.getPackageName();
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * A session whose stored appId or packageName is null never matches any identity.
     */
    boolean belongsTo(ClientIdentity clientIdentity) {
        return appId != null && appId.equals(clientIdentity.getAppID())
            && packageName != null && packageName.equals(clientIdentity.getPackageName());
    }

    /**
     * Expiry needs strictly more than timeout ms. With a 30-minute timeout and last access at 0,
     * now = 1,800,000 still passes and refreshes the time; 1,800,001 fails and leaves lastAccess
     * unchanged.
     */
    boolean touch(long now, long timeout) {
        if (now - lastAccess > timeout) {
            return false;
        }
        lastAccess = now;
        return true;
    }
}
