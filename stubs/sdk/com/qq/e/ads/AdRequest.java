/*
 * Stand-in for an outside ad SDK (this package): a banner request's settings. The stand-in keeps
 * them and fetches nothing.
 */
package com.qq.e.ads;

public class AdRequest {

	private int refresh;
	private boolean testAd;

	public void setRefresh(int refresh) {
		this.refresh = refresh;
	}

	public void setTestAd(boolean testAd) {
		this.testAd = testAd;
	}
}
