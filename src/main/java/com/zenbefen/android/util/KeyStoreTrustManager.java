/*
 * Combines two platform trust managers: one built from the supplied key store and one from the
 * platform default store. Server chains are tried against the key store first, and only when that
 * check fails against the default store; client chains are checked against the key store alone.
 * Both managers are created once in the constructor and never change.
 */
package com.zenbefen.android.util;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts server certificates that chain to a CA in the given key store, and also those the system
 * trusts. Client certificates are checked against the key store only.
 */
public final class KeyStoreTrustManager implements X509TrustManager {

    private final X509TrustManager keyStoreTrustManager;
    private final X509TrustManager systemTrustManager;

    public KeyStoreTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        this.keyStoreTrustManager = findX509(keyStore);
        // A null key store makes the factory use the platform's default trusted CAs.
        this.systemTrustManager = findX509(null);
    }

    private static X509TrustManager findX509(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        // The first X509TrustManager the factory returns is used. When there is none, construction
        // fails with this KeyStoreException.
        throw new KeyStoreException("no X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        keyStoreTrustManager.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        try {
            keyStoreTrustManager.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // When both stores reject the chain, the caller sees the default store's
            // CertificateException, not the key store's.
            systemTrustManager.checkServerTrusted(chain, authType);
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        X509Certificate[] own = keyStoreTrustManager.getAcceptedIssuers();
        X509Certificate[] system = systemTrustManager.getAcceptedIssuers();
        // The key store's issuers come first, then the default ones; a CA present in both stores
        // is listed twice.
        X509Certificate[] all = new X509Certificate[own.length + system.length];
        System.arraycopy(own, 0, all, 0, own.length);
        System.arraycopy(system, 0, all, own.length, system.length);
        return all;
    }
}
