/*
 * Holds the settings as public fields, each preset to its default in its declaration. A freshly
 * built Extra is therefore already a complete settings block, and the parser only overwrites the
 * keys it finds.
 */
package c.r.x.model.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-level settings block of a configuration. The defaults are those that
 * NetworkAdapterFactory.parseExtra gives when a key is absent. Times are in seconds, except
 * ach, which parseExtra stores in milliseconds.
 */
public class Extra {
	public int insc = 30;
	public int transitionResult = 0;
	public int ib = 1;
	/**
	 * The default 0 is the same in any unit, so it needs no scaling.
	 */
	public int ach = 0;
	public int cn = 1;
	/**
	 * Each Extra gets its own empty list, so adding to one block's list never touches another's.
	 */
	public List js_url = new ArrayList();
	public int cycleTime = 30;
	public int bai = 1;
	public int locationOn = 1;
	public int transition = 6;
	public int improveClick = 1;
	public int closeAdOn = 0;
	public int adFirst = 0;
	public String timestamp = "";
	public int version = -1;
	public int SDKversion = 0;
	public String packageName = "";
	public String bgColor = "000000";
	public String textColor = "FFFFFF";
	public boolean cl = true;
	public String br = "";

	public Extra() {
	}
}
