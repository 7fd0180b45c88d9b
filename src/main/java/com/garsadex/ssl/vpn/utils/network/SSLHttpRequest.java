/*
 * Exposes three native calls to Java: one sends a request body and optional bytes to a URL, and
 * two read the current twfid and the VPN base URL.
 */
package com.garsadex.ssl.vpn.utils.network;

public class SSLHttpRequest {

	public static String send(String url, String body, byte[] data) {
		return nSendRequest(url, body, data);
	}
	
	/**
	 * 获取twfid
	 */
	public static String getTwfId() {
		return nGetTwfId();
	}
	/**
	 * 获取baseurl
	 */
	public static String getVpnUrl() {
		return nGetVpnUrl();
	}
	
	private native static String nGetTwfId();
	private native static String nGetVpnUrl();
	private native static String nSendRequest(String url, String body,
			byte[] data);
}
