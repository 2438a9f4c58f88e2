/*
 * Creating the handler on the main looper binds it to the UI thread whichever thread builds it. It
 * holds XItlAdapter but overrides nothing, so messages get the base handling.
 */
package c.r.x.adp.a2;

import android.os.Handler;
import android.os.Looper;

/**
 * The S2S interstitial adapter's handler on the main thread. Nothing in the adapter sends it a
 * message; it is kept as the adapter's public handler.
 */
final class MessageHandler extends Handler {

    private XItlAdapter adapter;

    MessageHandler(XItlAdapter adapter) {
        super(Looper.getMainLooper());
        this.adapter = adapter;
    }
}
