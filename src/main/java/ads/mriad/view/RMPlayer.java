/*
 * A VideoView that registers itself as its own prepared, completion and error listener, and
 * forwards each of these events to the XPlayerListener it was built with.
 */
package ads.mriad.view;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import ads.mriad.util.XPlayerListener;

/**
 * The video player of the rich-media web view; it reports to its XPlayerListener.
 */
final class RMPlayer extends VideoView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private XPlayerListener listener;

    RMPlayer(final Context context, final XPlayerListener listener) {
        super(context);
        this.listener = listener;
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
        listener.onPrepared();
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        listener.onComplete();
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        listener.onError();
        // Returning true marks the error as handled, so VideoView shows no error dialog and
        // MediaPlayer does not call the completion listener afterwards.
        return true;
    }
}
