package ads.mriad.util;

/**
 * Callbacks of the rich-media web view's video player.
 */
public interface XPlayerListener {

    /** The video has played to its end. */
    void onComplete();

    /** The video could not be played. */
    void onError();

    /** The video is ready to play. */
    void onPrepared();
}
