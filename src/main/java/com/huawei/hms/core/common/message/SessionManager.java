/*
 * Keeps the live sessions by id; a session unused for 30 minutes expires.
 */
package com.huawei.hms.core.common.message;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class SessionManager {
    /**
     * 30 × 60 × 1000 = 1,800,000 ms.
     */
    static final long SESSION_TIMEOUT = 30 * 60 * 1000L;

    private static final SessionManager INSTANCE = new SessionManager();

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    private SessionManager() {
    }

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public Session createSession(ClientIdentity clientIdentity) {
        // The id is a random UUID with its dashes removed, giving 32 hex characters. Each call
        // adds a new session, even for an identity that already has one.
        Session session = new Session(UUID.randomUUID().toString().replace("-", ""), clientIdentity);
        sessions.put(session.getSessionId(), session);
        return session;
    }

    public void deleteSession(ClientIdentity clientIdentity) {
        String id = clientIdentity.getSessionId();
        Session session = id == null ? null : sessions.get(id);
        // The session is removed only if it matches the caller's app and package. A matching id
        // presented with a different identity leaves the session in place.
        if (session != null && session.belongsTo(clientIdentity)) {
            sessions.remove(id);
        }
    }

    public boolean checkSession(ClientIdentity clientIdentity) {
        String id = clientIdentity.getSessionId();
        Session session = TextUtils.isEmpty(id) ? null : sessions.get(id);
        // False for an empty or unknown id or a mismatched identity. Otherwise, touch either
        // refreshes the time or drops the expired session.
        return session != null && session.belongsTo(clientIdentity) && touch(id, session);
    }

    public boolean updateSessionTime(String sessionId) {
        Session session = TextUtils.isEmpty(sessionId) ? null : sessions.get(sessionId);
        // Unlike checkSession, no identity check is made here; knowing the id is enough to extend
        // the session.
        return session != null && touch(sessionId, session);
    }

    /**
     * Expired sessions are taken out of the map only when they are checked here, or when
     * deleteSession is called for them.
     */
    private boolean touch(String id, Session session) {
        long now = System.currentTimeMillis();
        if (session.touch(now, SESSION_TIMEOUT)) {
            return true;
        }
        sessions.remove(id);
        return false;
    }
}
