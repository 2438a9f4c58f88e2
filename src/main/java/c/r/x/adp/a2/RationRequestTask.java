/*
 * Runnable that, when run on whatever thread executes it, asks the given adapter for ad content
 * using the ration's key.
 */
package c.r.x.adp.a2;

import c.r.x.model.obj.Ration;

final class RationRequestTask implements Runnable {

	public RationRequestTask(FXrXaXcXtXaXlAdapter adapter, Ration ration)
	{
		this.adapter = adapter;
		this.ration = ration;
	}

	@Override
	public final void run()
	{
		adapter.requestAdContent(this.ration.key);
	}

	private FXrXaXcXtXaXlAdapter adapter;
	private Ration ration;
}
