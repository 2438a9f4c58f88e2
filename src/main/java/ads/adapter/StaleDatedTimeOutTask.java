/*
 * Timer task that calls the adapter's onStaleDatedTimeOut on the Timer's thread when its delay
 * passes.
 */
package ads.adapter;

import java.util.TimerTask;

final class StaleDatedTimeOutTask extends TimerTask {

    private XAdapter adapter;

    StaleDatedTimeOutTask(XAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.onStaleDatedTimeOut();
    }
}
