/*
 * A plain three-value enum with no fields or behaviour of its own.
 */
package ads.util;

/** Where a splash ad is shown: the whole screen, or a part at the top or bottom. */
public enum XSplashMode {
	FULLSCREEN, TOP, BOTTOM
}
