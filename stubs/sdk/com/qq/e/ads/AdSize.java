/*
 * Stand-in for an outside ad SDK (this package): the banner size, of which only BANNER is used.
 */
package com.qq.e.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
