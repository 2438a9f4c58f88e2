/*
 * Stand-in for an outside ad SDK (this package): only the nested error type that the failure
 * callbacks carry. The stand-in never fails, so no error value is ever made.
 */
package cn.domob.android.ads;

public class DomobAdManager {

	public enum ErrorCode {
	}
}
