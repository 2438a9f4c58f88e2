/*
 * A plain holder for one parsed answer: four String properties set by the parser and returned
 * unchanged, each null until set. type and clicktype are kept as text, so callers compare them as
 * strings, not numbers.
 */
package com.sdk.ads.model.obj;

/**
 * One answer as the banner adapter of network type 90 parses it: the response type, the ad
 * HTML and the click type and URL.
 */
public class MobFoxResponse {
	private String type;
	private String htmlString;
	private String clicktype;
	private String clickurl;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getHtmlString() {
		return htmlString;
	}

	public void setHtmlString(String htmlString) {
		this.htmlString = htmlString;
	}

	public String getClicktype() {
		return clicktype;
	}

	public void setClicktype(String clicktype) {
		this.clicktype = clicktype;
	}

	public String getClickurl() {
		return clickurl;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}
}
