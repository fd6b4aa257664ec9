/*
 * Stores IP-to-MAC pairs. A list keeps the IPs in insertion order for getIpAt, and a map gives the
 * MAC for each IP. Adding the same IP twice lists it twice, but the map keeps only the last MAC.
 */
package com.braderio.m9ikandian.common.box;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IpMacTable {
	private List<String> ips;
	private Map<String, String> macs;

	public IpMacTable() {		
		ips = new ArrayList();
		macs = new HashMap();		
	}

	public void add(String ip, String mac) {
		ips.add(ip);
		macs.put(ip, mac);
	}

	public int size() {
		return ips.size();
	}

	public String getIpAt(int i) {
		return ips.get(i);
	}

	public String getMacByIp(String ip) {
		return macs.get(ip);
	}
}
