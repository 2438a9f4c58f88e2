/*
 * A mutable holder for one report's values: its owner fills it through setters and the count
 * sender reads it. clone gives a copy whose map and lists are new containers. The owner can then
 * keep changing or clearing its own object while a count task sends the copy. The strings and the
 * list elements themselves are shared.
 */
package app.ads.controller.count;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One batch of counts to report: the app key (aid), the config's cn, the ad type code, the
 * city (lc), the block flag (bk = 1 for a round that ended with no ration), the "nid|type" keys
 * of the rations requested or shown, and for a single ad its nid, type, action tag, the
 * server-to-server sid, key and type and its third-party impression and click URLs.
 * The count tasks send a clone(), so the core can go on filling its own copy.
 */
public class AdsCount implements Cloneable {
	/**
	 * Created with the object and has no setter. Callers fill it through getNidAndType, which
	 * returns the live map; the report sends its values, not its keys.
	 */
	private HashMap<String, String> nidAndType = new HashMap<String, String>();
	private String aid;
	private String cn;
	private int adtype;
	private String lc;
	/**
	 * 0 unless set; the sender skips the impression trackers when it is 1.
	 */
	private int bk;
	private String nid;
	private String type;
	private String actionTag;
	private String s2sSid;
	private String s2sKey;
	private String s2sType;
	/**
	 * Raw lists whose elements are sent by their toString(); null means no trackers.
	 */
	private List clickList;
	private List impList;

	// The context is not kept: the count tasks are handed one of their own.
	public AdsCount(Context context) {
	}

	@Override
	public AdsCount clone() {
		AdsCount copy;
		try {
			// Object.clone copies every field as is, so without the steps below the map and list
			// references would still be shared.
			copy = (AdsCount) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen: this class is Cloneable.
			throw new AssertionError(e);
		}
		// New containers over the same entries, so adding to or clearing the original afterwards
		// leaves the copy unchanged.
		copy.nidAndType = new HashMap<String, String>(nidAndType);
		// A null list stays null in the copy.
		if (clickList != null) {
			copy.clickList = new ArrayList(clickList);
		}
		if (impList != null) {
			copy.impList = new ArrayList(impList);
		}
		return copy;
	}

	public HashMap<String, String> getNidAndType() {
		return nidAndType;
	}

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public int getAdtype() {
		return adtype;
	}

	public void setAdtype(int adtype) {
		this.adtype = adtype;
	}

	public String getLc() {
		return lc;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}

	public int getBk() {
		return bk;
	}

	public void setBk(int bk) {
		this.bk = bk;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getActionTag() {
		return actionTag;
	}

	public void setActionTag(String actionTag) {
		this.actionTag = actionTag;
	}

	public String getS2sSid() {
		return s2sSid;
	}

	public void setS2sSid(String s2sSid) {
		this.s2sSid = s2sSid;
	}

	public String getS2sKey() {
		return s2sKey;
	}

	public void setS2sKey(String s2sKey) {
		this.s2sKey = s2sKey;
	}

	public String getS2sType() {
		return s2sType;
	}

	public void setS2sType(String s2sType) {
		this.s2sType = s2sType;
	}

	public List getClickList() {
		return clickList;
	}

	public void setClickList(List clickList) {
		this.clickList = clickList;
	}

	public List getImpList() {
		return impList;
	}

	public void setImpList(List impList) {
		this.impList = impList;
	}
}
