/*
 * Nine screen anchors, made by crossing a row (top, middle, bottom) with a column (left, center,
 * right).
 */
package ads.util;

/** Where a self-positioned banner sits on the screen. */
public enum XLayoutPosition {
	LEFT_TOP, CENTER_TOP, RIGHT_TOP, LEFT_MIDDLE, CENTER_MIDDLE, RIGHT_MIDDLE, LEFT_BOTTOM, CENTER_BOTTOM, RIGHT_BOTTOM
}
