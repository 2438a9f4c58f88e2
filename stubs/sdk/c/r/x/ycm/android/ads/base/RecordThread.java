/*
 * Stand-in for an outside ad SDK embedded under this package name: its recording thread, which
 * c.r.x.adview.XWebView stops on close. The stand-in records nothing; stopBlow interrupts it.
 */
package c.r.x.ycm.android.ads.base;

public class RecordThread extends Thread {

	public void stopBlow() {
		interrupt();
	}
}
