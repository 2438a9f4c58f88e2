/*
 * Holds three static targeting values that no shown code assigns, and there are no setters. Every
 * getter therefore returns null, and readers must treat null as not given.
 */
package ads.util;

import java.util.GregorianCalendar;

/** Targeting details about the user, read by the networks that accept them; none is set, so each is null. */
public final class XTargeting {

	private static Gender gender;
	private static GregorianCalendar birthDate;
	private static String postalCode;

	private XTargeting() {
	}

	public static Gender getGender() {
		return gender;
	}

	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	public static String getPostalCode() {
		return postalCode;
	}
}
