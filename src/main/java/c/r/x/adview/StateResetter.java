package c.r.x.adview;

/**
 * Runnable wrapper so that resetState can be queued on the layout's scheduler.
 */
final class StateResetter implements Runnable {

	private XLayout layout;

	StateResetter(XLayout layout) {
		this.layout = layout;
	}

	public final void run() {
		layout.resetState();
	}
}
