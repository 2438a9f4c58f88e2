/*
 * Holds one parsed ad as settable properties, except the two tracking lists, which have no setter.
 * Those lists are created empty with the object, and the parser fills them through their getters.
 * Which creative field is meant depends on ad_type, as listed below.
 */
package c.r.x.model.obj;

import java.util.ArrayList;

/**
 * One ad as the two adapters of network type 115 parse it: the creative (ad_type 1/4 image,
 * 2 icon and text, 3 HTML body), the tracking URLs and the click action (click_type 1..7).
 */
public class BeiJingMobileAd {
	private int ad_type;
	private String img;
	private String backgroundcolor;
	private String adtext;
	private String iconurl;
	private String body;
	/**
	 * Reads 0 until set, which lies outside the 1..7 range named above.
	 */
	private int click_type;
	private String url;
	private String appname;
	private String sms_tel;
	private String sms_text;
	/**
	 * Created here and never replaced, so getClick_count never returns null and callers add to the
	 * list it returns. An ad with no click URLs leaves it empty.
	 */
	private ArrayList<String> click_count = new ArrayList<String>();
	/**
	 * Same rule as click_count: it is never null, and entries are appended through
	 * getDisplay_count.
	 */
	private ArrayList<String> display_count = new ArrayList<String>();

	public int getAd_type() {
		return ad_type;
	}

	public void setAd_type(int ad_type) {
		this.ad_type = ad_type;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getBackgroundcolor() {
		return backgroundcolor;
	}

	public void setBackgroundcolor(String backgroundcolor) {
		this.backgroundcolor = backgroundcolor;
	}

	public String getAdtext() {
		return adtext;
	}

	public void setAdtext(String adtext) {
		this.adtext = adtext;
	}

	public String getIconurl() {
		return iconurl;
	}

	public void setIconurl(String iconurl) {
		this.iconurl = iconurl;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public int getClick_type() {
		return click_type;
	}

	public void setClick_type(int click_type) {
		this.click_type = click_type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getSms_tel() {
		return sms_tel;
	}

	public void setSms_tel(String sms_tel) {
		this.sms_tel = sms_tel;
	}

	public String getSms_text() {
		return sms_text;
	}

	public void setSms_text(String sms_text) {
		this.sms_text = sms_text;
	}

	public ArrayList<String> getClick_count() {
		return click_count;
	}

	public ArrayList<String> getDisplay_count() {
		return display_count;
	}
}
