/*
 * A mutable holder with public fields and no logic. Each ad form has a type that selects between
 * its Sdk and Api class. Banner and interstitial also carry a fixed server-to-server class, and
 * interstitial and video carry a load mode.
 */
package c.r.x.model;

/**
 * Which adapter classes one network type has, per ad form, as XUtilTool.getPlatformInfo fills
 * it and NetworkAdapterFactory.createAdapter reads it.
 * A form's type picks the class: 0 = the Sdk class only, 1 = the Api class only, 2 = the Sdk
 * class when it is in the build, else the Api class, 3 = a custom event class from the app's
 * listener. Splash is ad type 32, video ad type 8, interstitial ad type 128.
 * Class names default to "", which Class.forName rejects like any class not in the build.
 */
public class PlatformInfo {
	/**
	 * Int fields start at 0, so a form whose type is never set uses only its Sdk class.
	 */
	public int bannerType;
	public String bannerApiClass = "";
	public String bannerSdkClass = "";
	// Server-to-server classes, the same ones createAdapter uses for a type with no entry.
	public String bannerS2sClass = "c.r.x.adp.a2.XS2sAdapter";

	public int interstitialType;
	public String interstitialApiClass = "";
	public String interstitialSdkClass = "";
	public String interstitialS2sClass = "c.r.x.adp.a2.XItlAdapter";
	// 0 turns off the adapter's load support; any other value leaves the adapter's own setting.
	public int interstitialLoadMode = 1;

	public int videoType;
	public String videoApiClass = "";
	public String videoSdkClass = "";
	/**
	 * Follows the same rule as interstitialLoadMode, for the video form.
	 */
	public int videoLoadMode = 1;

	public int splashType;
	public String splashApiClass = "";
	public String splashSdkClass = "";

	public int enableFlag;
	public int shortcutFlag;

	public PlatformInfo() {
	}
}
