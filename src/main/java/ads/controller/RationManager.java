/*
 * The core keeps one manager per config center and asks it for a ration at each step, and reload
 * resets both the list and the round whenever the config changes. Every public method locks the
 * instance, so the ration list and the tried set always change together.
 */
package ads.controller;

import c.r.x.model.XConfigDataList;
import c.r.x.model.obj.Ration;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import sdk.controller.adsmogoconfigsource.XConfigData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Chooses which ration (ad network) a core requests next, over the ration list of the current
 * config. A round starts with a weighted random pick; each failure in the round falls back to the
 * untried ration of best priority (lowest number first, config order on ties). A ration of weight
 * 0 or less is never chosen.
 */
public class RationManager {
	private final XConfigCenter configCenter;
	private final Random random = new Random();
	/** The rations of the config read at the last reload, by priority. */
	private final List<Ration> rations = new ArrayList<Ration>();
	/** The rations already chosen in this round (by identity). */
	private final Set<Ration> tried = Collections.newSetFromMap(new IdentityHashMap<Ration, Boolean>());

	public RationManager(XConfigCenter configCenter) {
		this.configCenter = configCenter;
		reload();
	}

	/**
	 * Reads the ration list of the current config again (it may have been refreshed) and starts a
	 * new round.
	 */
	public synchronized void reload() {
		rations.clear();
		tried.clear();
		// A missing config center or an empty data list leaves both collections empty, so
		// nextRation returns null and hasValidRations returns false.
		XConfigDataList dataList = configCenter != null ? configCenter.adsMogoConfigDataList : null;
		if (dataList == null || dataList.size() <= 0) {
			return;
		}
		XConfigData data = dataList.getCurConfigData();
		if (data == null || data.getConfigList() == null) {
			return;
		}
		// Null entries are dropped; any other entry must be a Ration, or the cast throws.
		for (Object ration : data.getConfigList()) {
			if (ration != null) {
				rations.add((Ration) ration);
			}
		}
		// Ration's natural order is by priority; the sort is stable, so ties keep config order.
		Collections.sort(rations);
	}

	/**
	 * False when the weights of the rations add up to 0 or less, so that no ad can be shown.
	 */
	public synchronized boolean hasValidRations() {
		return totalWeight() > 0;
	}

	/**
	 * With advance true (the last ad succeeded, or a new cycle starts) a new round begins: a
	 * ration is drawn with a chance of its weight over the total weight. With advance false the
	 * ration chosen last failed: the next untried ration of the round by priority is returned,
	 * or null when every ration has been tried.
	 */
	public synchronized Ration nextRation(boolean advance) {
		Ration next = null;
		if (advance) {
			tried.clear();
			int total = totalWeight();
			if (total > 0) {
				// Example: weights 3, 0 and 2 give a total of 5, and r is 0 to 4. An r of 2 goes
				// to 2-3=-1 and picks the first ration. An r of 3 goes to 3-3=0, then 0-2=-2, and
				// picks the third. The weight-0 ration is never reached.
				int r = random.nextInt(total);
				for (Ration ration : rations) {
					if (ration.weight > 0) {
						r -= ration.weight;
						if (r < 0) {
							next = ration;
							break;
						}
					}
				}
			}
		} else {
			for (Ration ration : rations) {
				// Since the list is sorted by priority, the first match is the best untried
				// ration, and the ration drawn at the start of the round is already in tried and
				// is skipped.
				if (ration.weight > 0 && !tried.contains(ration)) {
					next = ration;
					break;
				}
			}
		}
		if (next != null) {
			// Recording the choice is what makes later calls with advance false pass over it.
			tried.add(next);
		}
		return next;
	}

	private int totalWeight() {
		int total = 0;
		for (Ration ration : rations) {
			if (ration.weight > 0) {
				total += ration.weight;
			}
		}
		return total;
	}
}
