package com.braderio.m9ikandian.entity;

/**
 * The UDP announcement of a TV running the TV app, read with Gson by UdpReceiveThread: its app
 * package, address, MAC, command-channel port, box type id (0: none) and the TV's name.
 */
public class TvReceiveInfo {
    private String packageName;
    private String ip;
    private String mac;
    private String serverPort;
    private int boxId;
    private String tvName;

    public String getPackageName() {
        return packageName;
    }

    public String getIp() {
        return ip;
    }

    public String getMac() {
        return mac;
    }

    public String getServerPort() {
        return serverPort;
    }

    public int getBoxId() {
        return boxId;
    }

    public String getTvName() {
        return tvName;
    }
}
