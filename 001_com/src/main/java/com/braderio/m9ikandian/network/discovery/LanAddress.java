package com.braderio.m9ikandian.network.discovery;

/**
 * The {@code lan.address} setting (a system property, e.g. 127.0.0.1): where it is set, discovery
 * sends what it would send to a fixed multicast, broadcast or LAN address (the UDP probes, the
 * subnet sweep and the per-host probes built from its results) to that address instead.
 */
public final class LanAddress {

    private LanAddress() {
    }

    /**
     * The address to send to in place of the given one: lan.address when set, else the address.
     */
    public static String of(String address) {
        String lan = System.getProperty("lan.address");
        return lan == null || lan.isEmpty() ? address : lan;
    }
}
