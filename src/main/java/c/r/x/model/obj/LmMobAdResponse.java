/*
 * Carries one parsed answer as plain properties, which the parser sets and the adapters read back
 * unchanged; the object does no checking of its own. The int fields read 0 and the others null
 * until set. beacon starts null, not empty, so a reader must check it before iterating.
 */
package c.r.x.model.obj;

import java.util.Vector;

/**
 * One answer as the two adapters of network type 46 parse it: status code, creative type,
 * click URL, image URL or text, and the beacon URLs.
 */
public class LmMobAdResponse {
	private int statuscode;
	private int type;
	private String clickurl;
	private String imgurl;
	private String txt;
	private Vector<String> beacon;

	public int getStatuscode() {
		return statuscode;
	}

	public void setStatuscode(int statuscode) {
		this.statuscode = statuscode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getClickurl() {
		return clickurl;
	}

	public void setClickurl(String clickurl) {
		this.clickurl = clickurl;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getTxt() {
		return txt;
	}

	public void setTxt(String txt) {
		this.txt = txt;
	}

	public Vector<String> getBeacon() {
		return beacon;
	}

	public void setBeacon(Vector<String> beacon) {
		this.beacon = beacon;
	}
}
