/*
 * Builds a TLS socket factory from a keystore and keeps the X509 trust manager it checks servers
 * with. The constructor does all the setup. Every socket method hands straight to the context's
 * factory, so each socket gets the same trust settings. getTrustManager gives callers that need
 * both the same instance the factory uses.
 */
package com.mirotra.customer.core.common.misc;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TLS socket factory that trusts only the certificates of the given keystore, with the trust
 * manager it checks servers with.
 */
public class TrustManagerWrapper extends SSLSocketFactory {
    private final X509TrustManager trustManager;
    private final SSLSocketFactory delegate;

    public TrustManagerWrapper(KeyStore keyStore) throws GeneralSecurityException {
        // With a null keyStore, TrustManagerFactory falls back to the platform's default trust
        // store.
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore);
        X509TrustManager found = null;
        // Takes the first X509TrustManager the factory offers; the loop stops there, so any later
        // ones are ignored.
        for (TrustManager manager : factory.getTrustManagers()) {
            if (manager instanceof X509TrustManager) {
                found = (X509TrustManager) manager;
                break;
            }
        }
        if (found == null) {
            // Thrown before any field is set, so no partly built wrapper is returned.
            throw new GeneralSecurityException("No X509TrustManager for the keystore");
        }
        trustManager = found;
        SSLContext context = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom uses
        // the default source. The context trusts only this one manager.
        context.init(null, new TrustManager[]{trustManager}, null);
        delegate = context.getSocketFactory();
    }

    public X509TrustManager getTrustManager() {
        return trustManager;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    /**
     * Layers TLS over a socket that is already connected, for example one opened through a proxy;
     * autoClose decides whether closing the TLS socket also closes the underlying one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return delegate.createSocket(socket, host, port, autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {
        // Returns an unconnected socket for the caller to connect later.
        return delegate.createSocket();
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
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return delegate.createSocket(address, port, localAddress, localPort);
    }
}
