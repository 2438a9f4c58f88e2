/*
 * Timer task that, when its delay expires, reports the owning interstitial adapter's ad as closed,
 * running on the Timer's background thread.
 */
package ads.adapter;

import java.util.TimerTask;

/**
 * the class for the Interstitial close Timer Task.
 */
final class InterstitialCloseTimerTask extends TimerTask {

    private XInterstitialCustomEventPlatformAdapter adapter;

    InterstitialCloseTimerTask(XInterstitialCustomEventPlatformAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.colseedTimeOut();
    }
}
