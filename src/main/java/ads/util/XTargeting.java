package ads.util;

import java.util.GregorianCalendar;

/** Targeting details the app may give about its user; the networks that accept them read them here. */
public final class XTargeting {

	private static Gender gender;
	private static GregorianCalendar birthDate;
	private static String postalCode;

	private XTargeting() {
	}

	public static Gender getGender() {
		return gender;
	}

	public static void setGender(Gender value) {
		gender = value;
	}

	public static GregorianCalendar getBirthDate() {
		return birthDate;
	}

	public static void setBirthDate(GregorianCalendar value) {
		birthDate = value;
	}

	public static String getPostalCode() {
		return postalCode;
	}

	public static void setPostalCode(String value) {
		postalCode = value;
	}
}
