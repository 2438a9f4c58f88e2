package ads.mriad.util;

/**
 * Listener of the rich-media web view (ads.mriad.view.XRMWebView): the adapter that shows the ad
 * learns that the ad has loaded or failed, that it opens a link, and that it asks to be closed.
 */
public interface XRMWebViewListener {

    /** The ad's page has loaded. */
    void onReady();

    /** The ad's page could not be loaded. */
    void onFailure();

    /** The ad opens a link (its click). */
    void onOpenUrl(String url);

    /** The ad asks to be closed (its close button or its own close). */
    void onClose();
}
