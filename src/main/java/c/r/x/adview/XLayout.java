/*
 * Hosts rotating banner ads inside a RelativeLayout. Each constructor runs initAd, which keeps
 * weak references to the layout and its Activity, queues configuration loading on the layout's own
 * scheduler, and records whether two services are declared in the manifest. Once configuration
 * arrives, isReadyLoadAd marks info as finished, and updateAdviewState then starts rotation on the
 * main handler only while the window is focused and visible and the view is visible; otherwise it
 * pauses rotation. Each new ad view goes through pushSubView, which swaps it in with an optional
 * transition, attaches a close button when the config asks for one, and notifies the ad's bridge.
 * Touches are intercepted to catch taps on that close button or to report clicks to the core.
 */
package c.r.x.adview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import c.r.x.animation.FlipAnimation;
import ads.adapter.NetworkAdapterFactory;
import ads.controller.XCore;
import sdk.controller.adsmogoconfigsource.XConfigCenter;
import c.r.x.controller.listener.XListener;
import ads.controller.service.CountService;
import ads.controller.service.UpdateService;
import c.r.x.itl.XConfigInterface;
import c.r.x.model.obj.Extra;
import ads.util.CacheCleaner;
import ads.util.L;
import ads.util.NetworkJudge;
import ads.util.RepeatCheck;
import ads.util.ScheduledTaskExecutor;
import ads.util.XLayoutPosition;
import ads.util.XUtil;
import ads.util.XUtilTool;

import java.lang.ref.WeakReference;
import java.util.Random;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Implements XConfigInterface so the configuration and ad code can reach this layout's handler,
 * scheduler, activity reference and config center through the getters below.
 */
public class XLayout extends RelativeLayout implements XConfigInterface {
    /**
     * Shared by every instance in the process: only the first layout whose info finishes queues
     * ControllerStarter, and later layouts skip it.
     */
    private static boolean firstLoad = true;
    /**
     * Process-wide switch that initAd reads to choose VISIBLE or GONE; changing it later does not
     * touch layouts already built.
     */
    private static boolean allAdEnabled = true;
    /**
     * Bound to the looper of the thread that constructs the layout; RotateStarter tasks are posted
     * here.
     */
    public final Handler handler = new Handler();
    public final ScheduledTaskExecutor scheduler = new ScheduledTaskExecutor();
    public XConfigCenter configCenter;
    /**
     * Like superViewReference, this points at the layout itself (set in initAd); a null get()
     * means the layout has been collected.
     */
    public WeakReference adsMogoLayoutReference;
    public boolean downloadIsShowDialog = false;
    public boolean isOtherSizes = true;
    public WeakReference superViewReference;
    /**
     * Held weakly so the layout does not keep its Activity alive; get() returns null once the
     * Activity is collected.
     */
    public WeakReference activityReference;

    Timer timer;

    /**
     * Created on the first close-button push and reused afterwards, while the container around it
     * is rebuilt on each push.
     */
    Button closeButton = null;


    /**
     * Sized once from the close bitmap and kept for later pushes.
     */
    RelativeLayout.LayoutParams closeButtonParams = null;
    RelativeLayout closeButtonContainer = null;
    private RelativeLayout.LayoutParams containerParams = null;
    BitmapDrawable closeButtonDrawable;
    /**
     * Changed only through setADEnable and reported by isADEnable.
     */
    private boolean adEnabled = true;
    /**
     * Follows the close button's visibility and gates the close hit test in onInterceptTouchEvent.
     */
    private boolean closeButtonEnabled = true;

    /**
     * The four gates of updateAdviewState: rotation runs only while all are true. The window flag
     * starts false and waits for onWindowVisibilityChanged, and infoFinished is set by
     * isReadyLoadAd.
     */
    private boolean windowVisible = false;
    private boolean windowFocused = true;
    private boolean adViewVisible = true;
    private boolean infoFinished = false;


    XCore adsMogoCore;


    /**
     * Formatted with a single name to build the XML attribute namespace that the inflation
     * constructor reads.
     */
    private String urlTemplate = "http://www.%s.com";

    XListener listener;


    /**
     * The ad view shown by the previous pushSubView call; the next call leaves it in place while
     * it animates out.
     */
    ViewGroup lastSubView = null;


    /**
     * The current ad view, which the touch handler uses to forward close events to its bridge.
     */
    private ViewGroup subView;

    /**
     * Uses ad type 2, size 0 and automatic refresh.
     */
    public XLayout(final Activity context, final String appid) {
        super(context);
        initAd(context, appid, 2, false, 0, false);

    }

    /**
     * layoutType becomes the ad_size handed to ConfigInitializer.
     */
    public XLayout(final Activity context, final String appid, int layoutType) {
        super(context);
        initAd(context, appid, 2, false, layoutType, false);

    }

    /**
     * The only constructor that reaches initAd with ad type 16 and an explicit height and width.
     */
    public XLayout(final Activity context, final String appid, final int adHeight, final int adWidth, final boolean height_Ad) {
        super(context);
        initAd(context, appid, 16, false, adHeight, adWidth, height_Ad, 0, false);

    }

    public XLayout(final Activity context, final String appid, int layoutType, boolean isShow) {
        super(context);
        initAd(context, appid, 2, false, layoutType, isShow);

    }


    /**
     * After initAd, the layout adds itself to the Activity content with a gravity chosen from the
     * position. A position outside the nine listed leaves gravity unset. If the Activity is
     * already gone, the constructor logs and the layout is not added.
     */
    public XLayout(final Activity context, final String appid, XLayoutPosition adsMogoAdPosition, int adsMogoLayoutType, boolean isShow) {
        super(context);
        initAd(context, appid, 2, false, adsMogoLayoutType, isShow);
        Activity activity = null;
        if (activityReference != null) {
            activity = (Activity) activityReference.get();
        }
        if (activity == null) {
            L.d("AdsMOGO SDK", "addContentView failure error: activity is null");
            return;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        if (adsMogoAdPosition == XLayoutPosition.LEFT_TOP) {
            params.gravity = Gravity.LEFT | Gravity.TOP;
        } else if (adsMogoAdPosition == XLayoutPosition.CENTER_TOP) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        } else if (adsMogoAdPosition == XLayoutPosition.RIGHT_TOP) {
            params.gravity = Gravity.RIGHT | Gravity.TOP;
        } else if (adsMogoAdPosition == XLayoutPosition.LEFT_MIDDLE) {
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else if (adsMogoAdPosition == XLayoutPosition.CENTER_MIDDLE) {
            params.gravity = Gravity.CENTER;
        } else if (adsMogoAdPosition == XLayoutPosition.RIGHT_MIDDLE) {
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else if (adsMogoAdPosition == XLayoutPosition.LEFT_BOTTOM) {
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        } else if (adsMogoAdPosition == XLayoutPosition.CENTER_BOTTOM) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        } else if (adsMogoAdPosition == XLayoutPosition.RIGHT_BOTTOM) {
            params.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        }


        activity.addContentView(this, params);
    }

    public XLayout(final Activity context, final String appid, boolean isShow) {
        super(context);
        initAd(context, appid, 2, false, 0, isShow);

    }

    /**
     * pushSubView passes true for the incoming view and false for the outgoing one.
     */
    private Animation createAnimation(ViewGroup adWebView, int transNum, boolean show) {
        return new NetworkAdapterFactory().createAnimation(transNum, adWebView, (Activity) activityReference.get(), show);
    }


    /**
     * Set true when a flip of the whole layout starts.
     */
    boolean animating = false;

    /**
     * Inflation path: appid and adsize may each be a resource reference, resolved through
     * getResources, or a literal string. manualRefresh is a plain boolean that defaults to false.
     */
    public XLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        String appId = "";
        int value = attrs.getAttributeResourceValue(String.format(urlTemplate, "adsmogo"), "appid", 0);
        if (value == 0) {
            appId = attrs.getAttributeValue(String.format(urlTemplate, "adsmogo"), "appid");
        } else {
            appId = getResources().getString(value);
        }
        // A missing appid is only logged, and initialization still goes ahead with the empty id.
        if (TextUtils.isEmpty(appId))
            L.e("AdsMOGO SDK", "You forget input appId for xml type!!");
        String adsize = "";
        int ad_size = 0;
        int adsize_value = attrs.getAttributeResourceValue(String.format(urlTemplate, "adsmogo"), "adsize", 0);
        if (adsize_value == 0) {
            adsize = attrs.getAttributeValue(String.format(urlTemplate, "adsmogo"), "adsize");
        } else {
            adsize = getResources().getString(adsize_value);
        }

        boolean manualRefresh = attrs.getAttributeBooleanValue(String.format(
                urlTemplate, "adsmogo"), "manualRefresh", false);
        // Unknown, empty or unset adsize values keep ad_size 0, the same value as the first banner
        // string.
        if (!TextUtils.isEmpty(adsize)) {

            if (adsize.equals("AdsMoGoBanner")) {
                ad_size = 0;

            } else if (adsize.equals("AdsMoGoMediumBanner")) {

                ad_size = 1;

            } else if (adsize.equals("AdsMoGoLargerBanner")) {
                ad_size = 2;
            } else if (adsize.equals("XAutomaticScreen")) {
                ad_size = 3;
            }
        }

        // Inflating with a context that is not an Activity fails the cast; the error is logged and
        // no configuration loading is queued.
        try {
            initAd(
                    (Activity) context, appId, 2, false, ad_size, manualRefresh);
        } catch (ClassCastException e) {
            L.e("AdsMOGO SDK", "Use inflater Must be in Activity", e);
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "init error", e);
        }
    }

    /**
     * Applies the global visibility switch, stores the weak references, then queues
     * ConfigInitializer with zero delay. Note that screenHeight and screenWidth reach
     * ConfigInitializer in width-then-height order.
     */
    private void initAd(
            Activity context, String appId, int adType, boolean isTest, int screenHeight, int screenWidth, boolean height_Ad, int ad_size, boolean manualRefresh) {
        if (allAdEnabled)
            this.setVisibility(View.VISIBLE);
        else this.setVisibility(View.GONE);

        L.d_developer("AdsMOGO SDK", "Welcome to use Mogo SDK 1.5.5"
                + "\nYour appId is " + appId + "\n adtype is " + adType);
        L.d("AdsMOGO SDK", "Internal version number :329");

        adsMogoLayoutReference = new WeakReference(this);
        superViewReference = new WeakReference(this);
        activityReference = new WeakReference(context);

        scheduler.scheduleDelayed(new ConfigInitializer(this, context,
                appId, adType, isTest, screenWidth, screenHeight, height_Ad, ad_size, manualRefresh), 0, TimeUnit.SECONDS);

        // cpaFlag becomes "0" only when both UpdateService and CountService resolve from the
        // manifest, and "1" if either is missing.
        Intent serverIntent = new Intent(context, UpdateService.class);
        Intent serverIntent_cpa = new Intent(context, CountService.class);
        if (context.getPackageManager().resolveService(serverIntent, 0) != null
                && context.getPackageManager().resolveService(serverIntent_cpa, 0) != null) {

            XUtil.cpaFlag = "0";
            L.e("AdsMOGO SDK", "cpaService  is  configured");
        } else {
            XUtil.cpaFlag = "1";
            L.e("AdsMOGO SDK", "cpaService  is not configured");
        }
        XUtilTool.checkBaiduSdk(context);
    }

    /**
     * Does not pass on its adType and isTest arguments; it always forwards type 2, non-test, zero
     * height and width, and height_Ad true.
     */
    private void initAd(
            Activity context, String appId, int adType, boolean isTest, int ad_size, boolean manualRefresh) {
        initAd(
                context, appId, 2, false, 0, 0, true, ad_size, manualRefresh);
    }

    /**
     * Replaces any pending timer, so at most one DelayedHideTask per layout is waiting; it fires
     * after 820 ms on the Timer's background thread.
     */
    static void scheduleDelayedViewTask(XLayout layout, ViewGroup group) {
        layout.cancelTimer();
        layout.timer = new Timer();
        layout.timer.schedule(new DelayedHideTask(layout, group), 820L);
    }

    static void checkInstalledApps(XLayout layout) {
        Context context = (Context) layout.activityReference.get();
        if (context != null) {
            RepeatCheck.getInstalledApps(context);
        }
    }

    /**
     * Process-wide cleanup of the static config registry, caches and pending network judges. It
     * does not touch any layout's scheduler or core; clearThread does that.
     */
    public static void clear() {
        L.d_developer("AdsMOGO SDK", "cache Is Cleaning");
        if (XConfigCenter.registry != null && !XConfigCenter.registry.isEmpty()) {
            XConfigCenter.registry.clear();
        }
        CacheCleaner.clean();
        NetworkJudge.cancelAllJudges();
    }

    /**
     * Called after every gate change. With all four gates open, it starts rotation unless the core
     * is already rotating (rotateStopped false); with any gate closed, it pauses the core.
     * Example: the window loses focus, windowFocused becomes false and pauseRotate runs; regaining
     * focus with the other gates true posts RotateStarter again.
     */
    final void updateAdviewState() {
        L.d("AdsMOGO SDK", "XLayout changeAdviewState");
        L.d("AdsMOGO SDK", "windowFocusChangedFlag>" + windowFocused
                + "<windowVisibilityFlag>" + windowVisible
                + "<adViewVisibilityFlag>" + adViewVisible
                + "<getInfoFinishFlag>" + infoFinished
                + "<adsMogoCore>" + adsMogoCore);
        if (adsMogoCore != null) {
            L.d("AdsMOGO SDK", "XLayout isStop " + adsMogoCore.rotateStopped);
        }
        if (windowFocused && windowVisible
                && adViewVisible && infoFinished) {
            // Prevents a second RotateStarter while rotation is already active.
            if (adsMogoCore != null && !adsMogoCore.rotateStopped) {
                return;
            }
            try {
                // Manual-refresh mode with a cycle under 30 s (cycleTime is in seconds) still
                // rotates automatically. If reading the config throws, rotation also starts.
                if (configCenter != null && (!configCenter.isManualRefresh() || configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cycleTime < 30)) {
                    L.i("AdsMOGO SDK", "Banner is not ManualRefresh mode ！");
                    handler.post(new RotateStarter(this));
                } else {
                    L.i("AdsMOGO SDK", "Banner is ManualRefresh mode ！");
                }
            } catch (Exception e) {
                handler.post(new RotateStarter(this));
            }
        } else {
            if (adsMogoCore != null) {
                adsMogoCore.pauseRotate();
            }
        }
    }

    /**
     * A cancelled Timer cannot accept new tasks, so the field is cleared and
     * scheduleDelayedViewTask builds a fresh Timer.
     */
    final void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public static boolean isAllADEnable() {
        return allAdEnabled;
    }

    public static void setAllADEnable(boolean isAllADEnable) {
        allAdEnabled = isAllADEnable;
    }

    /**
     * Reloads configuration by queuing ConfigLoadTask on the same scheduler with no delay.
     */
    public final void thirtyMinutesRefresh() {
        L.d("AdsMOGO SDK", "banner thirtyMinutesRefresh");
        scheduler.scheduleDelayed(new ConfigLoadTask(this), 0, TimeUnit.SECONDS);
    }


    /**
     * Swaps in a new ad view. Order matters: stale children are removed, a transition is chosen,
     * the view is added at index 0 and animated, the close button is rebuilt on top, and only then
     * do the bridge's display hook, the load thread and the transition-start hook run. Does
     * nothing if the layout itself has been collected.
     */
    public final void pushSubView(ViewGroup lastSubView, ViewGroup view, int adType, int lastWidth, int lastHeight) {

        RelativeLayout superView = (RelativeLayout) superViewReference.get();
        if (superView != null) {

            subView = view;
            boolean contains = false;
            int count = superView.getChildCount();
            // Walks backwards so removing a child does not shift indices still to be visited.
            // Every child except the new view and the previous one is dropped, including the old
            // close-button container.
            for (int i = count - 1; i >= 0; i--) {
                View child = superView.getChildAt(i);
                if (view == child) {
                    contains = true;
                } else {
                    if (lastSubView != null && lastSubView == child) {

                    } else {
                        superView.removeView(child);
                    }
                }
            }

            // Needs configCenter and its current config data to be loaded; superView is this
            // layout, so the cast holds.
            int transNum = ((XLayout) superView).configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().transition;


            // 8 picks a random transition; 8 itself is skipped
            if (transNum == 8) {
                // Example: a remainder of 7 gives 8, which is bumped to 9, and a remainder of 8
                // gives 10.
                transNum = Math.abs(new Random().nextInt()) % 9 + 1;

                if (transNum > 7) {
                    transNum++;
                }
            }

            // Two consecutive ads of type 35 switch with no transition.
            if (adsMogoCore != null && adsMogoCore.getCurrentAdType() == adType && adType == 35) {
                transNum = 0;
            }

            // Without a transition the previous view is removed at once; with one, it stays in
            // place while the animation runs.
            if (transNum == 0) {

                removeView(lastSubView);
            } else {
                // For a wrapper view, only its first direct AdWebView2 child is searched for, and
                // only that child's bridge is told to prepare.
                if (!(view instanceof AdWebView2)) {
                    int adCount = view.getChildCount();
                    for (int i = 0; i < adCount; i++) {
                        View v = view.getChildAt(i);
                        if (v instanceof AdWebView2) {
                            AdWebView2 adWV = (AdWebView2) v;
                            adWV.adsBridge.prepareTransition(adWV, transNum, getTransitionResult());
                            break;
                        }
                    }
                } else {
                    AdWebView2 adView = (AdWebView2) view;
                    adView.adsBridge.prepareTransition(adView, transNum, getTransitionResult());
                }


            }


            // The view is detached from any former parent first, because addView rejects a child
            // that already has a parent. Index 0 keeps it beneath the close-button container.
            if (!contains) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(lastWidth, lastHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                try {
                    ViewParent parent = view.getParent();
                    if (parent != null) ((ViewGroup) parent).removeView(view);
                    superView.addView(view, 0, lp);
                } catch (Exception e) {
                    L.e("AdsMOGO SDK", "adsmogolayout pushSubView err: " + e);
                }


            }

            if (transNum != 0) {
                // these transitions animate the whole layout instead of the single views
                if (transNum == 9
                        || transNum == 10
                        || transNum == 1
                        || transNum == 2) {
                    // The halfway listener receives the outgoing view, while the animation
                    // callback gets null in its place.
                    Animation curAnimation = ((XLayout) superView).createAnimation(superView, transNum, true);
                    superView.clearAnimation();
                    ((FlipAnimation) curAnimation).setListener(new FlipHalfwayListener(this, lastSubView));
                    Animation.AnimationListener mAnimationCallback = new AnimationCallback(this, null);
                    curAnimation.setAnimationListener(mAnimationCallback);
                    curAnimation.setFillAfter(true);
                    // Stays true until the flip's progress listener resets it half-way.
                    animating = true;
                    superView.startAnimation(curAnimation);
                } else {
                    // Otherwise the old view animates out and the new view animates in, and the
                    // new view's callback receives the outgoing view.
                    if (lastSubView != null) {

                        Animation lastAnimation = ((XLayout) superView).createAnimation(lastSubView, transNum, false);
                        this.lastSubView.clearAnimation();
                        lastSubView.startAnimation(lastAnimation);

                    }
                    if (view != null) {
                        Animation curAnimation = ((XLayout) superView).createAnimation(view, transNum, true);
                        Animation.AnimationListener animationCallback = new AnimationCallback(this, lastSubView);
                        curAnimation.setAnimationListener(animationCallback);
                        view.clearAnimation();
                        view.startAnimation(curAnimation);
                    }
                }
            }


            L.d("AdsMOGO SDK", "Added subview");
            Extra extra = configCenter.adsMogoConfigDataList
                    .getCurConfigData().getExtra();
            // The close button is attached only for ad types 2 and 16 when the current extra has
            // closeAdOn 1, and below only if closeButtonDrawable is set.
            if (((extra.closeAdOn == 1) && configCenter.getAdType() == 2)
                    || ((extra.closeAdOn == 1) && configCenter.getAdType() == 16)) {
                try {
                    Activity activity = (Activity) activityReference.get();
                    if (activity != null && closeButtonDrawable != null && view != null && superView != null) {
                        int width = 0;
                        int height = 0;

                        // Picks the first usable size from the passed size, the laid-out size and
                        // the measured size, where usable means wider than 100 and taller than 20.
                        // Example: 320×50 passed in is used as is, while 0×0 falls through to the
                        // view's own size.
                        if (lastWidth > 100 && lastHeight > 20) {
                            width = lastWidth;
                            height = lastHeight;
                        } else {
                            width = view.getWidth();
                            height = view.getHeight();
                            if (width > 100 && height > 20) {

                            } else {
                                width = view.getMeasuredWidth();
                                height = view.getMeasuredHeight();
                            }
                        }

                        boolean check_result = width > 100 && height > 20;

                        // With no usable size, the container spans the width and is aligned to the
                        // ad, which gets id 10001 for that rule, and AdSizeLayout replaces the
                        // plain container.
                        if (check_result) {
                            containerParams = new RelativeLayout.LayoutParams(width, height);
                            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                        } else {
                            view.setId(10001);
                            containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                    RelativeLayout.LayoutParams.WRAP_CONTENT);
                            containerParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                            containerParams.addRule(RelativeLayout.ALIGN_RIGHT, 10001);

                        }

                        // Detaches the button from the previous container before a new one is
                        // built, since a view can have only one parent.
                        if (closeButtonContainer != null) {
                            if (closeButton != null) {
                                closeButtonContainer.removeView(closeButton);
                            }

                        }

                        if (check_result) {
                            closeButtonContainer = new RelativeLayout(activity);
                            if (closeButtonParams == null) {
                                if (configCenter.getAdType() == 2) {


                                    Bitmap bitmap_close = closeButtonDrawable.getBitmap();
                                    closeButtonParams = new RelativeLayout.LayoutParams(bitmap_close.getWidth(), bitmap_close.getHeight());
                                    closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    closeButtonParams.setMargins(0, 0, 0, 0);


                                } else if (configCenter.getAdType() == 16) {
                                    Bitmap bitmap_close = closeButtonDrawable.getBitmap();
                                    closeButtonParams = new RelativeLayout.LayoutParams(bitmap_close.getWidth(), bitmap_close.getHeight());
                                    closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                                    closeButtonParams.setMargins(0, 0, 0, 0);
                                }
                            }

                            if (closeButton == null) {
                                closeButton = new Button(activity);
                                closeButton.setBackgroundDrawable(closeButtonDrawable);
                            } else {
                                // Empties whichever container still holds the button so it can be
                                // added again.
                                ViewParent parent = closeButton.getParent();
                                if (parent != null)
                                    ((RelativeLayout) parent).removeAllViews();
                            }
                            closeButtonContainer.addView(closeButton, closeButtonParams);
                        } else {
                            closeButtonContainer = new AdSizeLayout(this, activity, view, superView, activity);
                        }

                        // Added after the ad view, so it draws above the ad.
                        superView.addView(closeButtonContainer, containerParams);

                        setCloseButtonVisibility(View.VISIBLE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }


            // Recorded so the next call treats this view as the outgoing one.
            this.lastSubView = view;

            if (!(view instanceof AdWebView2)) {
                int adCount = view.getChildCount();
                for (int i = 0; i < adCount; i++) {
                    View v = view.getChildAt(i);
                    if (v instanceof AdWebView2) {
                        AdWebView2 adWV = (AdWebView2) v;
                        adWV.adsBridge.onAdDisplayed();
                        break;
                    }
                }
            } else {
                AdWebView2 adView = (AdWebView2) view;
                adView.adsBridge.onAdDisplayed();
            }


            // AdLoadThread starts only while the core exists, that is, until clearThread drops it.
            if (adsMogoCore != null) {
                if (view != null) {
                    AdLoadThread loadThread = new AdLoadThread(this, view);
                    loadThread.start();
                }
            }


            // Transition start is signalled only after the view is in the hierarchy and reported
            // as displayed.
            if (transNum != 0) {
                if (!(view instanceof AdWebView2)) {
                    int adCount = view.getChildCount();
                    for (int i = 0; i < adCount; i++) {
                        View v = view.getChildAt(i);
                        if (v instanceof AdWebView2) {
                            AdWebView2 adWV = (AdWebView2) v;
                            adWV.adsBridge.startTransition(adWV, transNum, getTransitionResult());
                            break;
                        }
                    }
                } else {
                    AdWebView2 adView = (AdWebView2) view;
                    adView.adsBridge.startTransition(adView, transNum, getTransitionResult());
                }

            }


        }
    }

    @Override
    public void addMogoView(ViewGroup view, RelativeLayout.LayoutParams p) {
        addView(view, 0, p);
    }

    /**
     * Maps the configured transitionResult: 3 picks 0 or 1 at random, 2 becomes 1, and any other
     * value passes through unchanged. Example: 2 gives 1, and 0 gives 0.
     */
    public final int getTransitionResult() {
        int extra_result = configCenter.adsMogoConfigDataList
                .getCurConfigData().getExtra().transitionResult;
        int ex_result = extra_result;
        if (extra_result == 3) {
            ex_result = Math.abs(new Random().nextInt()) % 2;
        } else if (extra_result == 2) {
            ex_result = 1;
        }
        return ex_result;
    }


    public final void closeMogoDialog() {

        if (listener != null) {
            listener.onCloseMogoDialog();
        }

    }


    /**
     * Stops this layout's scheduler, then has the core release its adapters and its thirty-minute
     * refresh, and drops the core so later pushes start no AdLoadThread.
     */
    public void clearThread() {
        L.d("AdsMOGO SDK", "Thread Is Cleaning");
        if (scheduler != null) {
            scheduler.shutdown();
            scheduler.shutdownNow();
        }


        if (adsMogoCore != null) {
            adsMogoCore.releaseAdapters();
            adsMogoCore.destroyThirtyMinutesRefresh();
            adsMogoCore = null;
        }
        NetworkJudge.cancelAllJudges();
    }

    public final XListener getXListener() {
        return listener;
    }

    /**
     * True only while the layout and its Activity are still referenced and the Activity is not
     * finishing; any exception counts as false.
     */
    @Override
    public boolean isGetinfoRefresh() {
        try {
            return adsMogoLayoutReference != null && adsMogoLayoutReference.get() != null && activityReference != null && activityReference.get() != null && !((Activity) activityReference.get()).isFinishing();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Called once configuration is available. The listener hears onInitFinish before
     * updateAdviewState may start rotation.
     */
    @Override
    public void isReadyLoadAd() {
        L.d_developer("AdsMOGO SDK", "getInfo finish");
        if (firstLoad) {
            firstLoad = false;
            scheduler.scheduleDelayed(new ControllerStarter(this), 0, TimeUnit.SECONDS);
        }
        infoFinished = true;

        if (listener != null) {
            listener.onInitFinish();
        }

        updateAdviewState();
    }

    @Override
    public void isSplashNotGetInfo() {

    }

    @Override
    public Handler getHandler() {
        return this.handler;
    }

    @Override
    public boolean getDownloadIsShowDialog() {
        return this.downloadIsShowDialog;
    }

    @Override
    public ScheduledTaskExecutor getScheduler() {
        return scheduler;
    }

    @Override
    public WeakReference getActivityReference() {
        return activityReference;
    }

    @Override
    public boolean getIsOtherSizes() {
        return this.isOtherSizes;
    }

    @Override
    public XConfigCenter getXConfigCenter() {
        return configCenter;
    }

    /**
     * Has no effect before the close button exists. The flag follows the requested visibility, so
     * a hidden button cannot be hit through the touch test.
     */
    @Override
    public void setCloseButtonVisibility(int visibility) {
        if (closeButton != null) {
            closeButton.setVisibility(visibility);
            if (visibility == View.VISIBLE) {
                closeButtonEnabled = true;
            } else {
                closeButtonEnabled = false;
            }

        }
    }

    /**
     * Each visibility or focus callback updates one gate and re-evaluates rotation.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        windowVisible = (visibility == View.VISIBLE);
        updateAdviewState();
    }

    /**
     * Also fires when an ancestor's visibility changes, in which case changedView is that
     * ancestor; the flag still comes from the reported visibility.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        adViewVisible = (visibility == View.VISIBLE);
        updateAdviewState();
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        windowFocused = hasWindowFocus;
        updateAdviewState();
    }

    public boolean isADEnable() {
        return adEnabled;
    }

    /**
     * Clears the layout's own animation first, so a flip set with fillAfter is dropped before the
     * visibility change.
     */
    @Override
    public void setVisibility(int visibility) {
        L.d("AdsMOGO SDK", "adsmogoLayout setVisibility" + visibility);
        this.clearAnimation();
        super.setVisibility(visibility);
    }

    /**
     * Only ACTION_DOWN is inspected. A tap inside the close button is handled as a close and
     * returns early, while any other down counts as a click on the core. The result always comes
     * from super, so children still receive the event.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {

            WeakReference wr = adsMogoLayoutReference;
            XLayout adsMogoLayout = null;
            Extra extra = null;

            if (wr != null) {
                try {
                    adsMogoLayout = (XLayout) wr.get();
                    if (adsMogoLayout != null) {
                        extra = adsMogoLayout.configCenter
                                .adsMogoConfigDataList.getCurConfigData().getExtra();
                    }
                } catch (Exception e) {
                }
            }

            if (extra != null && adsMogoLayout != null && extra.closeAdOn == 1) {
                if (closeButtonEnabled && closeButton != null ) {

                    Rect closeRegion = new Rect();
                    closeButton.getGlobalVisibleRect(closeRegion);

                    Rect mogoViewRegion = new Rect();
                    adsMogoLayout.getGlobalVisibleRect(mogoViewRegion);

                    // Converts the button's screen rectangle into this layout's coordinates to
                    // match getX and getY. Example: a button spanning 530–560 inside a layout
                    // whose top is 500 gives 30–60, so a touch at y 40 is inside it.
                    float closeTop = closeRegion.top - mogoViewRegion.top;
                    float closeBottom = closeRegion.bottom - mogoViewRegion.top;

                    float closeLeft = closeRegion.left - mogoViewRegion.left;
                    float closeRight = closeRegion.right - mogoViewRegion.left;

                    float clickX = ev.getX();
                    float clickY = ev.getY();

                    if (clickY >= closeTop && clickY <= closeBottom &&
                            clickX >= closeLeft && clickX <= closeRight) {

                        // With no listener, or a listener returning false, the layout hides
                        // itself; true keeps it visible. Either way the bridge is told which case
                        // happened.
                        boolean off = false;
                        if (listener != null) {
                            off = listener.onCloseAd();
                        }

                        if (off == false) {
                            adsMogoLayout.setVisibility(View.GONE);
                        }

                        if (!(subView instanceof AdWebView2)) {
                            int adCount = subView.getChildCount();
                            for (int i = 0; i < adCount; i++) {
                                View v = subView.getChildAt(i);
                                if (v instanceof AdWebView2) {
                                    AdWebView2 adWV = (AdWebView2) v;
                                    adWV.adsBridge.onAdClosed(off);
                                    break;
                                }
                            }
                        } else {
                            AdWebView2 adView = (AdWebView2) subView;
                            adView.adsBridge.onAdClosed(off);
                        }

                        return super.onInterceptTouchEvent(ev);
                    }
                }
            }


            if (adsMogoCore != null) {
                adsMogoCore.clickAd();
            }
        }

        return super.onInterceptTouchEvent(ev);
    }


    /**
     * Manual refresh is refused unless info is finished, manual mode applies, the core is idle and
     * all visibility gates are open. Each refusal is logged and returns.
     */
    public void refreshAd() {
        try {

            if (infoFinished == false) {
                L.e("AdsMOGO SDK", "getInfoFinishFlag is false,call refreshAd fail");
                return;
            }

            // This is the exact inverse of the auto-rotate test in updateAdviewState. Manual
            // refresh works only when the cycle is at least 30 s (cycleTime is in seconds).
            if (configCenter != null && configCenter.isManualRefresh() && configCenter.adsMogoConfigDataList.getCurConfigData().getExtra().cycleTime >= 30) {

            } else {
                L.e("AdsMOGO SDK", "Banner is not ManualRefresh mode,call refreshAd fail");
                return;
            }

            // rotateStopped false means a request is already in progress.
            if (adsMogoCore != null && !adsMogoCore.rotateStopped) {
                L.e("AdsMOGO SDK", "Banner is requesting, call refreshAd fail");
                return;
            }


            if (windowFocused && windowVisible
                    && adViewVisible && infoFinished) {
                handler.post(new RotateStarter(this));
                L.i("AdsMOGO SDK", "Banner call refreshAd success");
            } else {
                L.e("AdsMOGO SDK", "windowFocusChangedFlag:" + windowFocused + ",windowVisibilityFlag:" + windowVisible + ",adViewVisibilityFlag:" + adViewVisible + ",getInfoFinishFlag:" + infoFinished + ", call refreshAd fail");

            }
        } catch (Exception e) {
            L.e("AdsMOGO SDK", "Banner refreshAd Exception:" + e.getMessage());
        }
    }

    /**
     * Sets visibility directly, overriding the global allAdEnabled state applied at init.
     */
    public void setADEnable(boolean enabled) {
        adEnabled = enabled;
        if (adEnabled)
            this.setVisibility(View.VISIBLE);
        else this.setVisibility(View.GONE);
    }

    /**
     * Forwards the listener to the core only if the core has none, so a listener already set on
     * the core is kept.
     */
    public void setXListener(XListener listener) {
        this.listener = listener;
        if (adsMogoCore != null && adsMogoCore.getXListener() == null)
            adsMogoCore.setXListener(listener);
    }

}
