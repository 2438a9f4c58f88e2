/*
 * Two plain properties set by the parser and read back unchanged. act reads 0 until set, which is
 * neither click action named below.
 */
package c.r.x.model.obj;

/**
 * One ad as its WebViewClient reads it: the click action (1 = open the URL, 2 = download)
 * and the application name.
 */
public class BaiDuAdData {
	private int act;
	private String appName;

	public int getAct() {
		return act;
	}

	public void setAct(int act) {
		this.act = act;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}
}
