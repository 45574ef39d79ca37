/*
 * Stand-in for the secure library's SecureSSLSocketFactory: a TLS socket factory over
 * SecureX509TrustManager, and a host name check against the certificate's DNS and IP names.
 */
package com.huawei.secure.android.common.ssl;

import android.content.Context;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SecureSSLSocketFactory extends SSLSocketFactory {
    /** Matches the host against the subject alternative names; "*.a.com" covers any name ending ".a.com". */
    public static final HostnameVerifier BROWSER_COMPATIBLE_HOSTNAME_VERIFIER = new HostnameVerifier() {
        @Override
        public boolean verify(String host, SSLSession session) {
            try {
                X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
                return matches(host.toLowerCase(Locale.ROOT), cert.getSubjectAlternativeNames());
            } catch (SSLPeerUnverifiedException | CertificateParsingException | RuntimeException e) {
                return false;
            }
        }
    };

    private static volatile SecureSSLSocketFactory instance;

    private final SSLSocketFactory delegate;

    private SecureSSLSocketFactory(Context context) throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS");
        try {
            sslContext.init(null, new TrustManager[] {new SecureX509TrustManager(context)}, null);
        } catch (NoSuchAlgorithmException | KeyManagementException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyManagementException(e);
        }
        delegate = sslContext.getSocketFactory();
    }

    public static SecureSSLSocketFactory getInstance(Context context) throws IOException, NoSuchAlgorithmException,
            KeyManagementException, KeyStoreException, CertificateException, IllegalAccessException {
        if (instance == null) {
            synchronized (SecureSSLSocketFactory.class) {
                if (instance == null) {
                    instance = new SecureSSLSocketFactory(context);
                }
            }
        }
        return instance;
    }

    static boolean matches(String host, Collection<List<?>> names) {
        if (names == null) {
            return false;
        }
        for (List<?> entry : names) {
            int type = (Integer) entry.get(0);
            String name = String.valueOf(entry.get(1)).toLowerCase(Locale.ROOT);
            if (type == 7 && name.equals(host)) {
                return true;
            }
            if (type == 2 && (name.equals(host) || name.startsWith("*.") && host.endsWith(name.substring(1)))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(s, host, port, autoClose);
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return delegate.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return delegate.createSocket(host, port);
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
