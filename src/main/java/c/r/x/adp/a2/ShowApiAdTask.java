/*
 * Wraps the static XItlAdapter.loadAdView for one adapter in a Runnable, so it runs wherever the
 * task is posted.
 */
package c.r.x.adp.a2;

final class ShowApiAdTask implements Runnable {

    private XItlAdapter adapter;

    ShowApiAdTask(XItlAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void run() {
        XItlAdapter.loadAdView(adapter);
    }
}
