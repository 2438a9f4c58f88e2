/*
 * A bare holder whose public fields the adapter assigns directly; each stays null until set.
 */
package c.r.x.model.obj;

/**
 * One answer as the banner adapter of network type 39 (AnMobAPIAdapter) reads it: the status
 * ("0" = an ad) and the ad's image and link.
 */
public class AnMobAdData {
	public String status;
	public String img;
	public String link;
}
