package com.solrovo.hexin;

import com.solrovo.hexin.server.Server;

/**
 * Starts the replacement server once per JVM (per Robolectric class loader) and points the http
 * proxy at it; tests read and seed its state through {@code start().store}.
 */
public final class TestServer {
    private static Server server;

    private TestServer() {
    }

    public static synchronized Server start() {
        if (server == null) {
            try {
                server = new Server();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server.useAsProxy();
    }
}
