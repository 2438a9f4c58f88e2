/*
 * Stand-in for an outside ad SDK embedded under this package name: its ad record, which
 * c.r.x.adview.XWebView only holds as a type (setAdEntity). Not the project's own AdSpec.
 */
package c.r.x.ycm.android.ads.base;

public class AdEntity {
}
