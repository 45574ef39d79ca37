/*
 * Supplies TLS building blocks built from the secure SSL library for a given Context: an SSL
 * socket factory, an X509 trust manager and a hostname verifier. Access goes through one lazily
 * created shared instance. Each getter logs, then either returns the library object or turns a
 * failure into an IOException, so callers handle a single checked exception type.
 */
package com.huawei.hwid.vermanager;

import android.content.Context;

import com.huawei.hwid.core.util.log.LogUtil;
import com.huawei.secure.android.common.ssl.SecureSSLSocketFactory;
import com.huawei.secure.android.common.ssl.SecureX509TrustManager;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

public final class NetworkClient {
    private static NetworkClient instance;

    /**
     * Creation happens under the class lock, so concurrent first calls all receive the same
     * instance.
     */
    public static final NetworkClient getInstance() {
        synchronized (NetworkClient.class) {
            if (instance == null) {
                instance = new NetworkClient();
            }
            return instance;
        }
    }

    /**
     * Each of the five checked exceptions is logged by its type name and then falls through to the
     * one IOException thrown after the try, without the original cause attached; runtime
     * exceptions escape unchanged.
     */
    public final SSLSocketFactory getSSLSocketFactory(Context context) throws IOException {
        LogUtil.info("NetworkClient", "product getSSLSocketFactory HmsTrustManagerFactory", true);
        try {
            return SecureSSLSocketFactory.getInstance(context);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.warn("NetworkClient", "exception in getSSLSocketFactory, NoSuchAlgorithmException", true);
        } catch (KeyManagementException e) {
            LogUtil.warn("NetworkClient", "exception in getSSLSocketFactory, KeyManagementException", true);
        } catch (KeyStoreException e) {
            LogUtil.warn("NetworkClient", "exception in getSSLSocketFactory, KeyStoreException", true);
        } catch (CertificateException e) {
            LogUtil.warn("NetworkClient", "exception in getSSLSocketFactory, CertificateException", true);
        } catch (IllegalAccessException e) {
            LogUtil.warn("NetworkClient", "exception in getSSLSocketFactory, IllegalAccessException", true);
        }
        throw new IOException("getSSLSocketFactory");
    }

    public final X509TrustManager getX509TrustManager(Context context) throws IOException {
        LogUtil.info("NetworkClient", "product getX509TrustManager SecureX509TrustManager", true);
        try {
            return new SecureX509TrustManager(context);
        } catch (Exception e) {
            LogUtil.warn("NetworkClient", "Failed to new SecureX509TrustManager instance", true);
            // Unlike the socket factory path, the original exception is kept as the cause here.
            throw new IOException("Failed to get SecureX509TrustManager instance", e);
        }
    }

    /**
     * The same shared browser-compatible verifier from the library is returned on every call,
     * whatever string is passed.
     */
    public final HostnameVerifier getHostnameVerifier(String str) {
        LogUtil.info("NetworkClient", "product getSafeIPHostnameVerifier SafeIPHostnameVerifier", true);
        return SecureSSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
    }
}
