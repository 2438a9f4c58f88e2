/*
 * Two values with no other state; their ordinals are MALE 0 and FEMALE 1.
 */
package ads.util;

/** The user's gender, for ad targeting. */
public enum Gender {
	MALE, FEMALE
}
