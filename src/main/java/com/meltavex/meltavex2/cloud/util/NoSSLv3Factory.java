/*
 * Wraps the socket factory of a newly initialised TLS context and runs every socket it makes
 * through one filter. Each createSocket overload passes its arguments unchanged to the delegate
 * and then removes SSLv3 from the result's enabled protocols; the two cipher suite queries are
 * forwarded as they are.
 */
package com.meltavex.meltavex2.cloud.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Socket factory of a TLS context with the default key and trust managers. It removes SSLv3
 * from the enabled protocols of every socket it makes.
 */
public class NoSSLv3Factory extends SSLSocketFactory {

    /**
     * Built once in the constructor and used by every call.
     */
    private final SSLSocketFactory delegate;

    public NoSSLv3Factory() {
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers, trust managers and random source make the context use the
            // platform defaults.
            context.init(null, null, null);
            delegate = context.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // A missing TLS provider becomes an unchecked exception, so construction fails instead
            // of returning a factory without a delegate.
            throw new IllegalStateException("No default TLS context", e);
        }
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
        // This overload layers TLS over an existing socket; the result is filtered the same way.
        return withoutSSLv3(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return withoutSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return withoutSSLv3(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket withoutSSLv3(Socket socket) {
        // Sockets that are not SSLSocket instances are returned untouched.
        if (socket instanceof SSLSocket) {
            SSLSocket sslSocket = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String protocol : sslSocket.getEnabledProtocols()) {
                // The match is exact and case-sensitive; the other protocols keep their order,
                // e.g. SSLv3, TLSv1, TLSv1.2 becomes TLSv1, TLSv1.2.
                if (!"SSLv3".equals(protocol)) {
                    protocols.add(protocol);
                }
            }
            // If SSLv3 was the only enabled protocol, an empty array is set.
            sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }
}
