/*
 * Config sources add or replace entries while ad views read the one in use. All state is in one
 * list guarded by this object's monitor.
 */
package c.r.x.model;

import java.util.ArrayList;

import sdk.controller.adsmogoconfigsource.XConfigData;

/**
 * The configurations obtained in this session, oldest first. The first entry is the one in use;
 * a configuration added later (for example the server's, after the cached one) waits behind it
 * until the next getCurConfigData, which switches to the newest and drops the older ones.
 * The config sources add from background threads while the ad views read, so every access is
 * synchronized.
 */
public class XConfigDataList {
	private final ArrayList<XConfigData> configDataList = new ArrayList<XConfigData>();

	public XConfigDataList() {
	}

	public synchronized void addConfigData(XConfigData configData) {
		configDataList.add(configData);
	}

	/**
	 * Puts configData in place of the configuration in use, or lists it when there is none.
	 */
	public synchronized void replaceConfigData(XConfigData configData) {
		if (configDataList.isEmpty()) {
			configDataList.add(configData);
		} else {
			// Only index 0 is replaced; newer configurations waiting behind it stay listed and
			// still win on the next switch.
			configDataList.set(0, configData);
		}
	}

	/**
	 * The configuration in use, or null when none is listed. With switchToNewest the newest
	 * listed configuration becomes the one in use first.
	 */
	public synchronized XConfigData getConfigData(boolean switchToNewest) {
		if (configDataList.isEmpty()) {
			return null;
		}
		if (switchToNewest) {
			// Removes from the front until one entry is left: with [A, B, C] listed, A and B are
			// dropped and C is returned.
			while (configDataList.size() > 1) {
				configDataList.remove(0);
			}
		}
		return configDataList.get(0);
	}

	/**
	 * This method is not synchronized itself, but the call it makes is, so the switch and the read
	 * happen under one lock.
	 */
	public XConfigData getCurConfigData() {
		return getConfigData(true);
	}

	public synchronized int size() {
		return configDataList.size();
	}
}
