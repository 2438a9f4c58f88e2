/*
 * Timer task that calls the adapter's requestTimeOut on the Timer's thread once its delay passes.
 */
package ads.adapter;

import java.util.TimerTask;

final class RequestTimeOutTask extends TimerTask {

    private XAdapter adapter;

    RequestTimeOutTask(XAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void run() {
        adapter.requestTimeOut();
    }
}
