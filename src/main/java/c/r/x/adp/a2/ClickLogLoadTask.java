/*
 * Runnable that opens the landing page for a click URL through openLandingPage and logs both URLs
 * when the result is not null.
 */
package c.r.x.adp.a2;

import ads.util.Logger;

/**
 * 加载点击链接任务
 */
final class ClickLogLoadTask implements Runnable {
	private BaiDuInterstitialApiAdapter adapter;
	private String clickUrl;

	ClickLogLoadTask(BaiDuInterstitialApiAdapter adapter, String clickUrl) {
		this.adapter = adapter;
		this.clickUrl = clickUrl;
		
	}
	
	@Override
	public final void run() {
		String clklogurl = BaiDuInterstitialApiAdapter.openLandingPage(adapter, clickUrl);
		if(clklogurl != null) {
			Logger.d("Sample SDK", "BaiDuApiAdapter load Clklogurl:"
					+ clickUrl + "," + clklogurl);
		}
		
	}

}
