/*
 * Holds a hosted game's id, display name and join code. There are no setters, so the no-argument
 * constructor leaves all three null unless something fills the fields directly.
 */
package com.veltenex.tambola.model;

public class Host {
    private String hostId;
    private String hostName;
    private String hostCode;

    public Host() {
    }

    public Host(String hostId, String hostName, String hostCode) {
        this.hostId = hostId;
        this.hostName = hostName;
        this.hostCode = hostCode;
    }

    public String getHostId() {
        return hostId;
    }

    public String getHostName() {
        return hostName;
    }

    public String getHostCode() {
        return hostCode;
    }
}
