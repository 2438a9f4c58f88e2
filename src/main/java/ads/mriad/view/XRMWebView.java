/*
 * The MRAID state string drives the whole view. Loading moves it to default or hidden, expand and
 * collapse move an inline ad between its banner and a layout over the activity, and close picks
 * collapse, hide or the listener from the state and placement. Each change is pushed into the page
 * through fireChangeEvent, and every call from the page arrives through runCommand.
 */
package ads.mriad.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import ads.mriad.util.XRMWebViewListener;
import ads.util.L;
import ads.util.XUtilTool;

import java.io.InputStream;

/**
 * The rich-media (MRAID) web view. It shows an ad page whose "mraid.js" the adapters have replaced
 * by the server's bridge scripts, and tells its listener when the page has loaded or failed, opens
 * a link or asks to be closed.
 * The page calls the view by loading "mraid://" URLs (see RMWebViewClient): close, expand,
 * usecustomclose?shouldUseCustomClose=true|false, open?url=..., playvideo?url=...; the view tells
 * the page its state by running mraidbridge.fireChangeEvent({...}).
 * Inline (in a banner) the ad can expand over the activity and close back; in an interstitial its
 * close is the adapter's (onClose), and the adapter reports the dialog's show and close
 * (onShowFull, onCloseFull).
 */
public class XRMWebView extends WebView {

	/** Id of the player layout over the screen; PlayerEventListener removes it when the video ends. */
	static final int PLAYER_LAYOUT_ID = 102;

	private Activity activity;
	private XRMWebViewListener listener;
	/** true: the ad sits in a banner; false: it fills an interstitial. */
	private boolean inline;
	/**
	 * Set only by the page's usecustomclose call; when true, expand adds no close button.
	 */
	private boolean useCustomClose = false;
	/** MRAID state: loading, default, expanded, hidden. */
	private String state = "loading";

	/** The layout over the activity that holds the expanded ad. */
	private RelativeLayout expandedLayout;
	/**
	 * Where the ad sat before expanding, so that collapse can put it back at the same index with
	 * the same layout params.
	 */
	private ViewGroup defaultParent;
	private int defaultIndex;
	private ViewGroup.LayoutParams defaultParams;

	public XRMWebView(Activity activity, XRMWebViewListener listener, boolean inline) {
		super(activity);
		this.activity = activity;
		this.listener = listener;
		this.inline = inline;
		// JavaScript must be on, since both the bridge scripts and fireChangeEvent run script in
		// the page.
		getSettings().setJavaScriptEnabled(true);
		setBackgroundColor(0);
		setWebChromeClient(new AlertChromeClient(this));
		setWebViewClient(new RMWebViewClient(this));
	}

	/** true when the ad draws its own close button. */
	public boolean getUseCustomClose() {
		return useCustomClose;
	}

	/** The interstitial dialog that holds the ad is shown. */
	public void onShowFull() {
		state = "default";
		fireChangeEvent("{\"state\":\"default\",\"viewable\":true}");
	}

	/** The interstitial dialog that holds the ad is closed. */
	public void onCloseFull() {
		state = "hidden";
		fireChangeEvent("{\"state\":\"hidden\",\"viewable\":false}");
	}

	/**
	 * Closes the ad: an expanded ad goes back to its banner; an inline ad hides itself and tells
	 * the listener; an interstitial asks its adapter to close it.
	 */
	public void close() {
		L.d("Quillon SDK", "RMWebView close, state:" + state);
		// Example: a close on an expanded banner collapses it, and the banner stays visible. A
		// second close hides it and calls onClose, and further closes do nothing because the state
		// is hidden.
		if ("expanded".equals(state)) {
			collapse();
		} else if (inline) {
			if (!"hidden".equals(state)) {
				state = "hidden";
				setVisibility(View.GONE);
				fireChangeEvent("{\"state\":\"hidden\",\"viewable\":false}");
				listener.onClose();
			}
		} else {
			// An interstitial keeps its state here; it changes only when the adapter reports the
			// dialog's close through onCloseFull.
			listener.onClose();
		}
	}

	/**
	 * The video player has gone (PlayerEventListener): the page learns that the video ended
	 * (or failed); closeAd then closes the ad.
	 */
	public void onPlayEnd(boolean closeAd, boolean failed) {
		// The event repeats the current state and adds whether the video ended or failed.
		fireChangeEvent("{\"state\":\"" + state + "\",\"video\":\"" + (failed ? "error" : "ended") + "\"}");
		if (closeAd) {
			close();
		}
	}

	/** The page has loaded (RMWebViewClient): it is ready once. */
	final void onPageLoaded() {
		// Only the first finished load counts; later loads in the page do not call onReady again.
		if ("loading".equals(state)) {
			state = "default";
			// An interstitial reports viewable false here, because it is not on screen until
			// onShowFull.
			fireChangeEvent("{\"placementType\":\"" + (inline ? "inline" : "interstitial")
					+ "\",\"state\":\"default\",\"viewable\":" + inline + "}");
			listener.onReady();
		}
	}

	/** The page failed to load (RMWebViewClient). */
	final void onLoadError() {
		// Once loading is over, errors are ignored, and only the first error calls onFailure.
		if ("loading".equals(state)) {
			state = "hidden";
			listener.onFailure();
		}
	}

	/** Runs a call of the page: mraid://command?arguments. */
	final void runCommand(Uri uri) {
		String command = uri.getHost();
		L.d("Quillon SDK", "RMWebView command:" + uri);
		if ("close".equals(command)) {
			close();
		} else if ("expand".equals(command)) {
			expand();
		} else if ("usecustomclose".equals(command)) {
			// Any value other than the exact string true turns custom close off.
			useCustomClose = "true".equals(uri.getQueryParameter("shouldUseCustomClose"));
		} else if ("open".equals(command)) {
			String url = uri.getQueryParameter("url");
			if (!TextUtils.isEmpty(url)) {
				listener.onOpenUrl(url);
			}
		} else if ("playvideo".equals(command)) {
			playVideo(uri.getQueryParameter("url"));
		}
	}

	/** A link of the page that is not a call of the view: the ad's click. */
	final void openUrl(String url) {
		listener.onOpenUrl(url);
	}

	/** An inline ad fills the activity, over a background that takes the touches, with a close button. */
	private void expand() {
		// Only an inline ad in the default state with a parent view group can expand; an
		// interstitial or an ad that is already expanded stays as it is.
		if (!inline || !"default".equals(state) || !(getParent() instanceof ViewGroup)) {
			return;
		}
		ViewGroup content = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		if (content == null) {
			return;
		}
		// The place in the banner is saved before the removal, because indexOfChild gives -1 once
		// the view is gone.
		defaultParent = (ViewGroup) getParent();
		defaultIndex = defaultParent.indexOfChild(this);
		defaultParams = getLayoutParams();
		defaultParent.removeView(this);

		expandedLayout = new RelativeLayout(activity);
		expandedLayout.setBackgroundColor(Color.BLACK);
		expandedLayout.setOnTouchListener(new BackgroundTouchListener(this));
		expandedLayout.addView(this, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		if (!useCustomClose) {
			ImageButton closeButton = new ImageButton(activity);
			// The button size in pixels when the icon cannot be read; otherwise the bitmap's width
			// sets both sides.
			int size = 60;
			try {
				// The icon is looked up on the classpath first and then among the app's assets;
				// any failure leaves a plain button of the fallback size.
				InputStream stream = getClass().getResourceAsStream("/c/r/x/assets/mg_rm_closeBtn.png");
				if (stream == null) {
					stream = XUtilTool.readAssetStream(activity, "mg_rm_closeBtn.png");
				}
				BitmapDrawable icon = new BitmapDrawable(activity.getResources(), stream);
				size = icon.getBitmap().getWidth();
				stream.close();
				closeButton.setBackgroundDrawable(icon);
			} catch (Exception e) {
				L.e("Quillon SDK", "RMWebView close icon:" + e);
			}
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
			// The button sits at the top right and above the ad, because it is added after it.
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			closeButton.setOnClickListener(new CloseClickListener(this));
			expandedLayout.addView(closeButton, params);
		}
		content.addView(expandedLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The state and the event come only after the layout is in place, so the page hears
		// expanded once the ad fills the activity.
		state = "expanded";
		fireChangeEvent("{\"state\":\"expanded\"}");
	}

	/** The expanded ad goes back to its place in the banner. */
	private void collapse() {
		expandedLayout.removeView(this);
		ViewGroup content = (ViewGroup) expandedLayout.getParent();
		if (content != null) {
			content.removeView(expandedLayout);
		}
		expandedLayout = null;
		// The index is clamped because the banner may now have fewer children than when the ad
		// left it, and addView throws for an index past the end.
		defaultParent.addView(this, Math.min(defaultIndex, defaultParent.getChildCount()), defaultParams);
		state = "default";
		fireChangeEvent("{\"state\":\"default\"}");
	}

	/**
	 * Plays a video over the screen: the player layout (id 102) takes the touches, the web view
	 * waits hidden; PlayerEventListener puts it back when the video ends or fails.
	 */
	private void playVideo(String url) {
		View root = getRootView();
		// Without a URL or a view-group root there is nowhere to play, so the page hears of a
		// failed video and the ad stays open.
		if (TextUtils.isEmpty(url) || root == this || !(root instanceof ViewGroup)) {
			onPlayEnd(false, true);
			return;
		}
		RelativeLayout playerLayout = new RelativeLayout(activity);
		playerLayout.setId(PLAYER_LAYOUT_ID);
		playerLayout.setBackgroundColor(Color.BLACK);
		playerLayout.setOnTouchListener(new OverlayTouchListener(this));
		RMPlayer player = new RMPlayer(activity, new PlayerEventListener(this));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		playerLayout.addView(player, params);
		((ViewGroup) root).addView(playerLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// INVISIBLE, unlike GONE, keeps the ad's space in the layout while the video plays.
		setVisibility(View.INVISIBLE);
		player.setVideoURI(Uri.parse(url));
		player.start();
	}

	/** Tells the page its new properties. */
	private void fireChangeEvent(String properties) {
		// The window.mraidbridge guard makes the call do nothing on pages that lack the bridge
		// script.
		loadUrl("javascript:window.mraidbridge&&mraidbridge.fireChangeEvent(" + properties + ")");
	}
}
