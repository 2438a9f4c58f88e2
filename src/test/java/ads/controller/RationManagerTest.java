/*
 * Checks how RationManager picks the next ration from the config center's current list. A true
 * argument starts a new round with a weighted draw that skips zero-weight rations. A false
 * argument, after a failure, walks the rest of the round by ascending priority number until it
 * returns null. Each test builds rations and an XConfigCenter through the two helpers, so
 * RationManager reads exactly those lists. reload re-reads the list and resets the round, and a
 * config with no positive weight, or with no config at all, yields no ration.
 */
package ads.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import c.r.x.model.obj.Ration;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import sdk.controller.adsmogoconfigsource.XConfigData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The rule the banner rotation rests on: which ration RationManager hands the core next.
 */
public class RationManagerTest {

	/**
	 * Builds a ration whose nid is also its name. Weight drives the draw and priority drives the
	 * fallback order; the tests check identity with assertSame.
	 */
	private static Ration ration(String nid, int weight, int priority) {
		Ration ration = new Ration();
		ration.nid = nid;
		ration.name = nid;
		ration.weight = weight;
		ration.priority = priority;
		return ration;
	}

	/** A config center whose current config holds the given ration list. */
	private static XConfigCenter center(List<Ration> rations) {
		XConfigData data = new XConfigData();
		// Copied into an ArrayList so that the list can take an add later, which a list from
		// Arrays.asList would reject.
		data.setConfigList(new ArrayList<Ration>(rations));
		XConfigCenter center = new XConfigCenter();
		center.adsMogoConfigDataList.addConfigData(data);
		return center;
	}

	@Test
	public void drawsByWeightAndNeverAZeroWeight() {
		Ration heavy = ration("heavy", 3, 2);
		Ration light = ration("light", 1, 1);
		Ration off = ration("off", 0, 0);
		RationManager manager = new RationManager(center(Arrays.asList(heavy, light, off)));
		assertTrue(manager.hasValidRations());
		int heavyCount = 0;
		// Every call passes true, so each draw starts a new round and no earlier pick excludes a
		// later one.
		for (int i = 0; i < 4000; i++) {
			Ration next = manager.nextRation(true);
			assertTrue(next == heavy || next == light);
			if (next == heavy) {
				heavyCount++;
			}
		}
		// 3 of 4 expected (3000); the margin is over ten standard deviations.
		assertTrue("heavy drawn " + heavyCount + " times", heavyCount > 2700 && heavyCount < 3300);
	}

	@Test
	public void afterAFailureFallsBackByPriorityUntilNoneIsLeft() {
		Ration third = ration("third", 1, 3);
		Ration first = ration("first", 1, 1);
		Ration second = ration("second", 1, 2);
		Ration off = ration("off", 0, 0);
		RationManager manager = new RationManager(center(Arrays.asList(third, first, second, off)));
		// The first draw is random among the three weighted rations, so the expected fallbacks are
		// computed from whichever one was drawn. The zero-weight ration is never among them.
		Ration drawn = manager.nextRation(true);
		List<Ration> fallbacks = new ArrayList<Ration>(Arrays.asList(first, second, third));
		fallbacks.remove(drawn);
		// The failed ration is not tried again in the round; the others come by priority.
		assertSame(fallbacks.get(0), manager.nextRation(false));
		assertSame(fallbacks.get(1), manager.nextRation(false));
		assertNull(manager.nextRation(false));
		// A new round (a success, or reload) makes every ration eligible again.
		assertTrue(manager.nextRation(true) != null);
		manager.reload();
		// After reload nothing has failed in the round, so the first fallback is priority 1,
		// whatever was drawn before.
		assertSame(first, manager.nextRation(false));
	}

	@Test
	public void zeroTotalWeightGivesNoRation() {
		RationManager manager = new RationManager(center(Arrays.asList(ration("a", 0, 1), ration("b", 0, 2))));
		assertFalse(manager.hasValidRations());
		assertNull(manager.nextRation(true));
		assertNull(manager.nextRation(false));
		// No config yet counts the same.
		assertFalse(new RationManager(new XConfigCenter()).hasValidRations());
	}

	@Test
	public void reloadReadsTheCurrentConfigAgain() {
		XConfigCenter center = center(Arrays.asList(ration("off", 0, 1)));
		RationManager manager = new RationManager(center);
		Ration added = ration("added", 5, 2);
		center.adsMogoConfigDataList.getCurConfigData().getConfigList().add(added);
		// Until reload, the manager answers from its earlier reading, in which the only ration has
		// weight 0.
		assertFalse(manager.hasValidRations());
		manager.reload();
		assertTrue(manager.hasValidRations());
		assertSame(added, manager.nextRation(true));
		// The one valid ration was just drawn, so no fallback remains.
		assertNull(manager.nextRation(false));
	}
}
