/*
 * Stand-in for an outside ad SDK (this package): the static source tag the adapters set before
 * each request. The stand-in only keeps it.
 */
package com.qq.e.comm;

public class SDKSrcConfig {

	private static String sdkSrc;

	public static void setSdkSrc(String src) {
		sdkSrc = src;
	}
}
