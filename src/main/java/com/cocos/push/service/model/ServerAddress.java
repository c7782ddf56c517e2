/*
 * Immutable host and port pair; both fields are final and set only by the constructor, with no
 * check of the port range.
 */
package com.cocos.push.service.model;

/**
 * One push server address, host and port.
 */
public class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }
}
