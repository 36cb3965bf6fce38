/*
 * Builds the TLS setup for a server host: an SSLContext together with the X509TrustManager it was
 * initialized with, returned as one SslBundle so callers get both from a single call.
 * contextForHost chooses by exact host name. The cloud host gets a context that trusts one bundled
 * CA certificate and presents a bundled PKCS12 client key. The QA host gets either a CA-only
 * context (gRPC) or a client-key context, and every other host goes to createTrustAllContext.
 * Certificate material is read from raw resources again on every call, and nothing is cached
 * between calls.
 */
package com.zenbefen.android.util;

import android.content.res.Resources;

import com.zenbefen.android.R;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class SslContexts {

    /**
     * Pairs a context with the trust manager from the same call; trustManager is the exact object
     * that was passed to context.init.
     */
    public static class SslBundle {
        public final SSLContext context;
        public final X509TrustManager trustManager;

        SslBundle(SSLContext context, X509TrustManager trustManager) {
            this.context = context;
            this.trustManager = trustManager;
        }
    }

    /**
     * Trust rests on the single CA certificate in the raw resource, stored under the alias "ca" in
     * an in-memory BKS store. No key managers are given, so this context presents no client
     * certificate.
     */
    private static SslBundle createCaContext(Resources resources, int rawId) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = new BufferedInputStream(resources.openRawResource(rawId));
        Certificate ca = cf.generateCertificate(caInput);

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null streams initializes an empty store; without this step
        // setCertificateEntry throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        KeyStoreTrustManager trustManager = new KeyStoreTrustManager(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {trustManager}, null);

        return new SslBundle(context, trustManager);
    }

    /**
     * The CA resource supplies trust exactly as in createCaContext. The client resource is a
     * PKCS12 file, and its store password is reused below as the key password.
     */
    private static SslBundle createClientContext(Resources resources, int caRawId, int clientRawId, String password) throws Exception {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = new BufferedInputStream(resources.openRawResource(caRawId));
        Certificate ca = cf.generateCertificate(caInput);

        // Create a KeyStore containing our trusted CAs
        KeyStore trustStore = KeyStore.getInstance("BKS");
        trustStore.load(null, null);
        trustStore.setCertificateEntry("ca", ca);
        KeyStoreTrustManager trustManager = new KeyStoreTrustManager(trustStore);

        InputStream crtInput = new BufferedInputStream(resources.openRawResource(clientRawId));
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(crtInput, password.toCharArray());

        KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The factory recovers the private keys with this password, so the key password inside the
        // PKCS12 file must match its store password.
        keyManagerFactory.init(keyStore, password.toCharArray());

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing key managers lets the context send the client certificate when the server
        // requests one.
        context.init(keyManagerFactory.getKeyManagers(), new TrustManager[] {trustManager}, null);

        return new SslBundle(context, trustManager);
    }

    private static SslBundle createTrustAllContext() throws NoSuchAlgorithmException, KeyManagementException {
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {}
        };

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] {trustManager}, null);

        return new SslBundle(context, trustManager);
    }

    public static SslBundle contextForHost(Resources resources, String host) throws Exception {
        // Non-gRPC variant, so the QA host gets the client-certificate context.
        return contextForHost(resources, host, false);
    }

    public static SslBundle contextForHost(Resources resources, String host, boolean grpc) throws Exception {
        // A switch on a String throws NullPointerException for a null host. Names are matched
        // exactly, so any other spelling of either constant reaches the default branch.
        switch (host) {
            case HostNames.CLOUD_SERVER:
                return createClientContext(resources, R.raw.server_prod_crt, R.raw.client_prod, "<prod-client-password>");
            case HostNames.QA_SERVER:
                // Only the QA host looks at grpc: with it set, the context trusts the https_qa CA
                // alone and sends no client certificate.
                if (grpc) {
                    return createCaContext(resources, R.raw.https_qa);
                } else {
                    return createClientContext(resources, R.raw.new_qa, R.raw.client_pkcs12, "<qa-client-password>");
                }
            default:
                return createTrustAllContext();
        }
    }

}
