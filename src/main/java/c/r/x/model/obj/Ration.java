/*
 * Holds one network entry as public fields, with two behaviours. compareTo orders by priority
 * alone, and clone makes a field-for-field copy. All fields are primitives or Strings, so the copy
 * shares no state that can change.
 */
package c.r.x.model.obj;

/**
 * One ad network entry of a configuration, as filled by NetworkAdapterFactory.parseRations.
 * The natural order is by priority, lowest number first; rations of equal priority keep their
 * order in the configuration.
 */
public class Ration implements Comparable<Ration>, Cloneable {
	public String nid;
	// Types 1000..1499 are the server-to-server variants of type - 1000.
	public int type;
	public String name;
	public int weight;
	public int priority;
	public String key;
	public boolean testmodel;
	// Minutes after which a loaded ad is stale; -1 when the server sends none.
	public int ate = -1;
	public boolean isS2s;
	// Request timeout in ms; 0 keeps the adapter's own timeout.
	public int timeOut;
	public String thirdDomain;
	public String tag;
	public boolean isCc;
	public String videoplaytime;
	public int videoend;

	public Ration() {
	}

	@Override
	public int compareTo(Ration another) {
		// Integer.compare avoids the overflow a subtraction could hit, for example priority
		// Integer.MAX_VALUE against -1. Only priority is compared, so two different rations of
		// equal priority compare as 0. Keeping their configuration order then depends on the sort
		// being stable, as Collections.sort and List.sort are.
		return Integer.compare(this.priority, another.priority);
	}

	@Override
	public Ration clone() {
		try {
			// Object.clone copies every field as it stands. With only primitives and immutable
			// Strings here, a change to the copy never reaches the original.
			return (Ration) super.clone();
		} catch (CloneNotSupportedException e) {
			// Cannot happen: this class is Cloneable.
			throw new AssertionError(e);
		}
	}
}
