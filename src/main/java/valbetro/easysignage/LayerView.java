/*
 * Shows one screen-layout layer as a ViewPager2 slideshow of its Media items, scaled and placed
 * from the layer's design coordinates. The constructor loads the playlist settings and media on
 * background threads. prepareAdapter then runs on the UI thread and either sets up manual
 * navigation with a reset-to-start timer or posts runSlideshow. Each slideshow step checks expiry,
 * rebuilds the MediaPagerAdapter when needed, moves the pager through moveTo and reschedules
 * itself for the item's remaining duration. playLayerContent starts the content of the page parked
 * at targetPosition, doReset, run from a delayed cleanup timer, stops every other bound page, and
 * clean tears everything down when the layer is removed.
 */
package valbetro.easysignage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.BackgroundToForegroundTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.DepthPageTransformer;
import com.ToxicBakery.viewpager.transforms.FlipHorizontalTransformer;
import com.ToxicBakery.viewpager.transforms.FlipVerticalTransformer;
import com.ToxicBakery.viewpager.transforms.ForegroundToBackgroundTransformer;
import com.ToxicBakery.viewpager.transforms.RotateDownTransformer;
import com.ToxicBakery.viewpager.transforms.RotateUpTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.ToxicBakery.viewpager.transforms.TabletTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomInTransformer;
import com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer;
import com.bumptech.glide.Glide;

import datetime.DateTimeView;

import hdmi.HdmiInCamera;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import roomdb.Layer;
import roomdb.Media;
import roomdb.MediaStat;
import roomdb.Playlist;
import roomdb.Repository;

import ticker.TickerLayout;

import transformations.FadeOutTransformation;

import util.Philips;

import weather.ForecastWeatherView;
import weather.SimpleWeatherView;
import weather.WeatherView;

/**
 * A FrameLayout placed at the layer's scaled position; its navigation buttons and no-content label
 * are added to the parent layout, not to this view.
 */
public class LayerView extends FrameLayout {

    public static final String SIZE_1920x1080  = "1920x1080";
    public static final String SIZE_1920x120   = "1920x120";
    public static final String SIZE_300x120    = "300x120";
    public static final String SIZE_1385x840   = "1385x840";
    public static final String SIZE_1080x120   = "1080x120";
    public static final String SIZE_1080x1920  = "1080x1920";
    public static final String SIZE_1920x960   = "1920x960";
    public static final String SIZE_1385x960   = "1385x960";
    public static final String SIZE_535x1080   = "535x1080";
    public static final String SIZE_1080x1680  = "1080x1680";
    public static final String SIZE_640x1080   = "640x1080";
    public static final String SIZE_535x320    = "535x320";
    public static final String SIZE_535x480    = "535x480";
    public static final String SIZE_535x540    = "535x540";
    public static final String SIZE_535x960    = "535x960";
    public static final String SIZE_1080x1800  = "1080x1800";
    public static final String SIZE_1080x640   = "1080x640";
    public static final String SIZE_324_226    = "324x226";
    public static final String SIZE_1385x1080  = "1385x1080";

    Context context;
    Layer layer;
    /**
     * Layer staged by updateAdapter; slideShowRun swaps it in only when it reaches page 0 with a
     * rebuild pending, so a running cycle finishes with the old layer.
     */
    Layer tempLayer;
    RelativeLayout mainLayout;
    /**
     * Index into media of the item being shown or about to be shown; prepareNext advances it right
     * after scheduling, so between steps it usually already points at the next item.
     */
    public int page = 0;
    /**
     * Index of the item being left, or -1 before any move; resetLayers schedules cleanup only when
     * it is a valid index.
     */
    int previousPage = -1;
    /**
     * Lock held for a whole slideshow step; clean also takes it to clear slideShowRunning and wake
     * waiters.
     */
    public final Object monitor = new Object();
    /**
     * Guards runSlideshow against starting a second step while slideShowRun is executing.
     */
    public boolean slideShowRunning = false;
    boolean send_delete_message = false;
    /**
     * Pending rebuild, deferred until slideShowRun is back at page 0 so a rebuild does not cut
     * into the middle of a cycle.
     */
    boolean needsResetAdapter = false;
    public boolean isDestroyed = false;
    /**
     * Set by prepareNext when the list holds a single item; updateAdapter then reposts
     * runSlideshow at once instead of waiting for that item's duration.
     */
    private boolean needsRestart = false;

    /**
     * Items of this layer in play order; replaced by the loader thread and applyAudienceMedia, and
     * reordered in place by shuffle.
     */
    List<Media> media = new ArrayList<>();
    /**
     * Restarted by every touch and nav click in manual mode; when it runs out, resetToStart jumps
     * back to the first item.
     */
    CountDownTimer resetToStartTimer;
    /**
     * Cleanup timers started by cleanNext: this one waits one transition so the leaving page stays
     * intact while it animates out, the short one (20 ms) is used when there is no transition.
     */
    CountDownTimer resetPreviousCountDown;
    CountDownTimer resetPreviousCountDownShort;
    // Per-page WebView reload timers, keyed by the page's root view.
    HashMap<View, CountDownTimer> webViewReloadTimers = new HashMap<>();
    // Time (ms) of the last handled WebView render-process-gone reset; used to throttle resets.
    private long lastRenderGoneReset = 0;

    /**
     * Manual-mode idle timeout in seconds, read from the playlist; prepareAdapter turns 0 into 30.
     */
    private int resetTimeout;
    private boolean manual_control = false;
    private boolean shuffle_play = false;
    private boolean is_screen_saver = false;

    /**
     * When true and this is layer 0, the next step calls shared.main.syncNext; slideShowRun sets
     * it back to true after each step, so clearing it from outside suppresses just one sync.
     */
    public boolean doSync = true;
    /**
     * True until the first step has run; while true, a single-item list still goes through
     * scrollToCurrent and playLayerContent instead of only rescheduling.
     */
    boolean isFirstLoop = true;
    /**
     * Start of the current slideshow step in ms; prepareNext and the single-item branch turn it
     * into the elapsed time that getMediaDuration subtracts.
     */
    private long time;
    /**
     * Item whose play statistics are recorded when the next item starts, paired with
     * previousEntryTime.
     */
    private Media previousMedia;
    /**
     * Layer index, also used as the view id; only index 0 drives shared.main.syncNext.
     */
    int layer_index = 0;
    final int videowallStartDelayTime = 1;
    /**
     * Layer geometry in screen pixels, derived from the layer's design values by the scaling
     * helpers below.
     */
    int realTop, realLeft, realWidth, realHeight;
    public Handler handler;
    public Runnable runSlideshow;

    SignageVideoView.Playback currentPlayback;

    /**
     * When true, the next prepared video is not started; the prepare listener resets it to false
     * each time.
     */
    boolean stopPlayOnPrepare = false;
    /**
     * When true, prepared videos do not loop and report completion to
     * shared.main.onSyncedVideoLayerCompleted.
     */
    boolean syncVideoRestart = false;

    TextView txtNoContent;
    ImageView leftNav, rightNav;

    /**
     * Camera of the input_source page now shown, together with the page view that opened it;
     * releases are tied to that page so another input page's camera is not closed.
     */
    HdmiInCamera hdmiInCamera;
    private View hdmiInCameraPage;

    // Offline-app WebView and its media, target of token pushes
    private CustomWebView appWebView;
    private Media appMedia;

    /**
     * Length in ms of both the fake-drag animation and the long cleanup timer, so cleanup starts
     * once the slide animation is over.
     */
    final int TRANSITION_DURATION = 800;
    RecyclerView rv;
    ViewPager2 pager;
    /**
     * Rebuilt by resetAdapter whenever the list or layer changes; indexOf, offsetOf and
     * adapterIndexOf translate between its positions and media indexes.
     */
    MediaPagerAdapter pagerAdapter;
    // Pager position we consider ourselves parked at (-1 before the first move).
    private int targetPosition = -1;
    // True while a programmatic page move is in progress.
    private boolean isProgrammaticMove = false;

    /**
     * Animator driving the current fake drag; callbacks compare against it to ignore animators
     * that were replaced or cancelled.
     */
    private ValueAnimator fakeDragAnimator;
    /**
     * Pixels already fed to fakeDragBy during the current drag, so each frame sends only the
     * difference.
     */
    private int fakeDragDelivered = 0;
    private long previousEntryTime = 0;
    /**
     * Makes the shuffle happen once per pass through page 0 rather than on every rebuild at page
     * 0; cleared as soon as page moves off 0.
     */
    private boolean hasShuffledAtStart = false;

    /**
     * Read once; playLayerContent uses it to choose between two video start sequences.
     */
    private final String manufacturer = shared.main.getManufacturer();

    /**
     * Scales a design width to screen pixels: the screen side and scale are chosen from
     * shared.main.orientation (group 0/8, group 1/9, anything else like 0/8) and
     * getRealOrientation. Multiplying before dividing keeps integer precision; e.g. a screen width
     * of 3840 with widthScale 1920 turns 960 into 3840*960/1920 = 1920.
     */
    public static int getLayerWidth(long width) {
        int width_layer = (int) width;
        int realOrientation = shared.main.getRealOrientation();
        if (shared.main.orientation == 0 || shared.main.orientation == 8) {
            if (realOrientation == 0 || realOrientation == 8) {
                width_layer = (shared.main.width * (int) width / shared.main.widthScale);
            } else {
                width_layer = (shared.main.height * (int) width / shared.main.widthScale);
            }

        } else if (shared.main.orientation == 1 || shared.main.orientation == 9) {
            if (realOrientation == 0 || realOrientation == 8) {
                width_layer = (shared.main.height * (int) width / shared.main.heightScale);
            } else {
                width_layer = (shared.main.height * (int) width / shared.main.widthScale);
            }
        } else {
            if (realOrientation == 0 || realOrientation == 8) {
                width_layer = (shared.main.width * (int) width / shared.main.widthScale);
            } else {
                width_layer = (shared.main.height * (int) width / shared.main.widthScale);
            }
        }
        return width_layer;
    }

    /**
     * Same scheme as getLayerWidth for heights; e.g. a screen height of 2160 with heightScale 1080
     * turns 120 into 2160*120/1080 = 240.
     */
    public static int getLayerHeight(long height) {
        int height_layer = (int) height;
        int realOrientation = shared.main.getRealOrientation();
        if (shared.main.orientation == 0 || shared.main.orientation == 8) {
            if (realOrientation == 0 || realOrientation == 8) {
                height_layer = (shared.main.height * (int) height / shared.main.heightScale);
            } else {
                height_layer = (shared.main.width * (int) height / shared.main.heightScale);
            }
        } else if (shared.main.orientation == 1 || shared.main.orientation == 9) {
            if (realOrientation == 0 || realOrientation == 8) {
                height_layer = (shared.main.width * (int) height / shared.main.widthScale);
            } else {
                height_layer = (shared.main.width * (int) height / shared.main.heightScale);
            }
        } else {
            if (realOrientation == 0 || realOrientation == 8) {
                height_layer = (shared.main.height * (int) height / shared.main.heightScale);
            } else {
                height_layer = (shared.main.width * (int) height / shared.main.heightScale);
            }
        }
        return height_layer;
    }

    /**
     * Uses getLayerWidth's choice of screen side and scale for the left offset, so a layer's
     * position scales with its size.
     */
    private int getLeftPosition(long left) {
        int left_pos = (int) left;
        int realOrientation = shared.main.getRealOrientation();
        if (shared.main.orientation == 0 || shared.main.orientation == 8) {
            if (realOrientation == 0 || realOrientation == 8) {
                left_pos = (shared.main.width * (int) left / shared.main.widthScale);
            } else {
                left_pos = (shared.main.height * (int) left / shared.main.widthScale);
            }

        } else if (shared.main.orientation == 1 || shared.main.orientation == 9) {
            if (realOrientation == 0 || realOrientation == 8) {
                left_pos = (shared.main.height * (int) left / shared.main.heightScale);
            } else {
                left_pos = (shared.main.height * (int) left / shared.main.widthScale);
            }
        } else {
            if (realOrientation == 0 || realOrientation == 8) {
                left_pos = (shared.main.width * (int) left / shared.main.widthScale);
            } else {
                left_pos = (shared.main.height * (int) left / shared.main.widthScale);
            }
        }
        return left_pos;
    }

    /**
     * Decides whether a page change is animated: a per-item attr_7 of no_transition wins, then the
     * layer's transition setting. Any exception, such as page being out of range, counts as having
     * a transition.
     */
    private boolean hasTransition() {
        try {
            if ("no_transition".equals(media.get(page).getAttr_7())) {
                return false;
            } else {
                if (layer != null) {
                    if ("no_transition".equals(layer.getTransition())) {
                        return false;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return true;
    }

    /**
     * Builds the two one-shot cleanup timers once in the constructor; cleanNext restarts whichever
     * applies, so repeated page changes push the cleanup back instead of stacking it.
     */
    private void createResetPreviousTimer() {
        resetPreviousCountDown = new CountDownTimer(TRANSITION_DURATION, TRANSITION_DURATION) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            // Cleans up pages left behind once the transition is over
            @Override
            public void onFinish() {
                garbageCollector();
            }
        };

        // Used instead of the timer above when there is no transition
        resetPreviousCountDownShort = new CountDownTimer(20, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                garbageCollector();
            }
        };
    }

    /**
     * Resets every page currently bound in the pager's RecyclerView except the one at
     * targetPosition, so only the page on screen keeps playing. Layout positions here are the same
     * adapter positions that moveTo uses.
     */
    private void garbageCollector() {
        if (media != null && rv != null && pagerAdapter != null) {
            for (int i = 0; i < rv.getChildCount(); i++) {
                RecyclerView.ViewHolder vh = rv.getChildViewHolder(rv.getChildAt(i));
                if (vh == null) continue;

                int pos = vh.getLayoutPosition();
                // Only clean if the position is valid AND not our destination page.
                if (pos >= 0 && pos != targetPosition) {
                    doReset(pos);
                    Log.e("yyyy clean", "yyy clean: " + pos);
                }
            }
        }
    }


    /**
     * Black full-size label that slideShowRun shows when all media have expired; created hidden.
     */
    private void addNoContent() {
        txtNoContent = new TextView(context);
        txtNoContent.setBackgroundColor(Color.BLACK);
        txtNoContent.setLayoutParams(new ViewGroup.LayoutParams(realWidth, realHeight));
        txtNoContent.setText(context.getString(R.string.lang_content_expired));
        txtNoContent.setTextColor(Color.WHITE);
        txtNoContent.setBackgroundColor(Color.BLACK);
        txtNoContent.setGravity(Gravity.CENTER);
        txtNoContent.setVisibility(View.INVISIBLE);
        mainLayout.addView(txtNoContent);
    }

    /**
     * Places prev/next buttons in the parent layout, in parent coordinates taken from getX/getY.
     * Size is 6% of the width, 10% for layers up to 535 wide and at least 320 high, and 30% of the
     * height for layers under 320 high; e.g. 1920x1080 gives 115 px, 1080x120 gives 36 px.
     */
    private void addNavButtons() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        // Left nav: 30px from left edge, vertically centered
        // Right nav: 30px from right edge, vertically centered
        int nav_size = (int) (layoutParams.width * 0.06);
        if (layoutParams.width <= 535 && layoutParams.height >= 320) {
            nav_size = (int) (layoutParams.width * 0.1);
        }
        if (layoutParams.height < 320) {
            nav_size = (int) (layoutParams.height * 0.3);
        }
        int padding = 30;
        int left_x = (int) (getX() + padding);
        int left_y = (int) (getY() + (layoutParams.height / 2) - (nav_size / 2));
        int right_x = (int) (getX() + layoutParams.width - nav_size - padding);
        int right_y = (int) (getY() + (layoutParams.height / 2) - (nav_size / 2));
        if (media.size() > 0) {
            if (media.get(0).getDataType() != null) {
                // With a configured orientation of 1 or 9 on a real orientation of 0 or 8, tickers
                // are drawn rotated by playLayerContent, so the buttons are sized from realHeight
                // and placed in the rotated frame.
                if ((media.get(0).getDataType().equals("twitter_ticker") || media.get(0).getDataType().equals("rss_ticker") || media.get(0).getDataType().equals("custom_ticker")) &&
                        (shared.main.getRealOrientation() == 0 || shared.main.getRealOrientation() == 8) && (shared.main.orientation == 1 || shared.main.orientation == 9)) {
                    nav_size = (int) (realHeight * .4);
                    left_x = 30;
                    left_y = (realHeight - realWidth) / 2 + getTopPosition(layer.getTop_pos()) + (layoutParams.height / 2) - (nav_size / 2);
                    right_x = layoutParams.height - nav_size - padding;
                    right_y = (realHeight - realWidth) / 2 + getTopPosition(layer.getTop_pos()) + (layoutParams.height / 2) - (nav_size / 2);
                }
            }
        }
        leftNav = new ImageView(context);
        leftNav.setLayoutParams(new RelativeLayout.LayoutParams(nav_size, nav_size));
        leftNav.setX(left_x);
        leftNav.setY(left_y);
        leftNav.setBackgroundColor(context.getResources().getColor(R.color.colorDarkTransparent));
        leftNav.setImageResource(R.drawable.chevron_left);

        rightNav = new ImageView(context);
        rightNav.setLayoutParams(new RelativeLayout.LayoutParams( nav_size, nav_size));
        rightNav.setX(right_x);
        rightNav.setY(right_y);
        rightNav.setBackgroundColor(context.getResources().getColor(R.color.colorDarkTransparent));
        rightNav.setImageResource(R.drawable.chevron_right);

        mainLayout.addView(leftNav);
        mainLayout.addView(rightNav);
        // Listeners are attached only when the layer shows navigation; otherwise both buttons stay
        // hidden.
        if(layer.getShowNav()){
        leftNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToStartTimer();
                // Moves one adapter position back with animation, takes the new page from the
                // adapter's index mapping, closes the statistics of the item left, schedules
                // cleanup and starts the new content. Clicks before the first move (targetPosition
                // -1) do nothing.
                if (getMediaCount() > 0 && targetPosition >= 0) {
                    moveTo(targetPosition - 1, true);
                    previousPage = page;
                    page = pagerAdapter.indexOf(targetPosition);

                    logPreviousMediaStat();
                    resetLayers();
                    playLayerContent();


                }
            }
        });

        rightNav.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                resetToStartTimer();
                if (getMediaCount() > 0 && targetPosition >= 0) {
                    // Same sequence as the left button, one position forward.
                    moveTo(targetPosition + 1, true);
                    previousPage = page;
                    page = pagerAdapter.indexOf(targetPosition);

                    logPreviousMediaStat();
                    resetLayers();
                    playLayerContent();

                }
            }
        });

        // Hides the left button when there is at most one item; the right one follows
        // toggleArrowVisibility's count check.
        toggleArrowVisibility(getMediaCount() <= 1, false);
        } else {
            leftNav.setVisibility(View.INVISIBLE);
            rightNav.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Left hidden when isAtZeroIndex; right hidden when isAtLastIndex or when the adapter holds
     * fewer than two items.
     */
    public void toggleArrowVisibility(boolean isAtZeroIndex, boolean isAtLastIndex) {
        if (isAtZeroIndex) {
            leftNav.setVisibility(View.INVISIBLE);
        } else {
            leftNav.setVisibility(View.VISIBLE);
        }

        if (isAtLastIndex) {
            rightNav.setVisibility(View.INVISIBLE);
        } else {
            // Check if there's more than 1 item to decide if we should show it
            if (getMediaCount() > 1) {
                rightNav.setVisibility(View.VISIBLE);
            } else {
                rightNav.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Uses getLayerHeight's choice of screen side and scale for the top offset.
     */
    private int getTopPosition(long top) {
        int top_pos = (int) top;
        int realOrientation = shared.main.getRealOrientation();
        if (shared.main.orientation == 0 || shared.main.orientation == 8) {
            if (realOrientation == 0 || realOrientation == 8) {
                top_pos = (shared.main.height * (int) top / shared.main.heightScale);
            } else {
                top_pos = (shared.main.width * (int) top / shared.main.heightScale);
            }

        } else if (shared.main.orientation == 1 || shared.main.orientation == 9) {
            if (realOrientation == 0 || realOrientation == 8) {
                top_pos = (shared.main.width * (int) top / shared.main.widthScale);
            } else {
                top_pos = (shared.main.width * (int) top / shared.main.heightScale);
            }
        } else {
            if (realOrientation == 0 || realOrientation == 8) {
                top_pos = (shared.main.height * (int) top / shared.main.heightScale);
            } else {
                top_pos = (shared.main.width * (int) top / shared.main.heightScale);
            }
        }
        return top_pos;
    }

    /**
     * Sizes and places this view from the layer, creates the pager and starts the asynchronous
     * load; nothing plays until prepareAdapter runs on the UI thread. index becomes both the view
     * id and layer_index.
     */
    public LayerView(final RelativeLayout mainLayout, final Repository mRepository, final Layer layer, final Context context, int index) {
        super(context);

        setId(index);
        layer_index = index;
        this.layer = layer;
        this.context = context;
        this.mainLayout = mainLayout;
        handler = new Handler();

        // Size must exist before addNoContent, which sizes its label from realWidth and
        // realHeight.
        realWidth = getLayerWidth(layer.getWidth());
        realHeight = getLayerHeight(layer.getHeight());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(realWidth, realHeight);
        setLayoutParams(params);
        addNoContent();

        realLeft = getLeftPosition(layer.getLeft_pos());
        realTop = getTopPosition(layer.getTop_pos());

        setX(realLeft);
        setY(realTop);

        pager = new ViewPager2(context);
        pager.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // One offscreen page and no item cache or prefetch keep only the neighbours bound, so few
        // heavy pages such as videos and WebViews exist at once.
        pager.setOffscreenPageLimit(1);
        // ViewPager2's first child is its internal RecyclerView; garbageCollector and findPageView
        // work on it directly.
        rv = (RecyclerView) pager.getChildAt(0);
        rv.setItemViewCacheSize(0);

        // Do not bind neighbouring pages ahead of time
        if (rv.getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) rv.getLayoutManager()).setItemPrefetchEnabled(false);
        }

        // No overscroll effect past the first/last page
        rv.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Do not keep heavy page holders in the recycled view pool
        for (int type : MediaPagerAdapter.HEAVY_TYPES) {
            // A pool limit of 0 discards recycled holders of these view types instead of keeping
            // them for reuse.
            rv.getRecycledViewPool().setMaxRecycledViews(type, 0);
        }

        // Draw children in reverse index order
        rv.setChildDrawingOrderCallback(new RecyclerView.ChildDrawingOrderCallback() {
            @Override
            public int onGetChildDrawingOrder(int childCount, int i) {
                // Reverses the drawing order: with 3 children, step 0 draws child 2 and step 2
                // draws child 0, so lower-index children end up on top.
                return childCount - 1 - i;
            }
        });
        // Registered before any adapter exists so that swipes and settled positions are always
        // reported.
        pager.registerOnPageChangeCallback(pageChangeCallback);
        addView(pager);

        // Load the playlist settings of this layer in the background
        final Thread settingsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Playlist settings are read on a background thread. prepareAdapter reads them on
                // the UI thread, once this thread has ended.
                manual_control = mRepository.getPlaylistHasManualControl(layer.getId());
                shuffle_play = mRepository.getPlaylistShufflePlay(layer.getId());
                is_screen_saver = mRepository.getPlaylistIs_screen_saver(layer.getId());
                resetTimeout = mRepository.getPlaylistReset_Timeout(layer.getId());
            }
        });
        settingsThread.start();

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Media are read off the UI thread; the join below makes the four playlist
                // settings visible before prepareAdapter reads them.
                media = mRepository.getMediabyLayer(layer.getId(), layer.getLayout_id(), layer.getPlaylist_id());
                while (media == null) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    settingsThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // addNavButtons runs after prepareAdapter so getMediaCount already reflects the
                // loaded adapter.
                shared.main.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        prepareAdapter();
                        addNavButtons();

                    }
                });
            }
        }).start();

        createResetPreviousTimer();

        // One slideshow step; each step reschedules itself on handler through prepareNext or
        // another delayed post.
        runSlideshow = new Runnable() {
            @Override
            public void run() {
                // If a slideshow step is already running, don't start another one
                if (slideShowRunning) {
                    return;
                }

                Runnable self = this;


                // The flag is set and cleared under the lock, which clean also takes, so the two
                // see a consistent value.
                synchronized (monitor) {
                    slideShowRunning = true;
                    slideShowRun(self);
                    slideShowRunning = false;
                    monitor.notifyAll();
                }
            }


        };
    }


    /**
     * Picks the playing mode from the loaded settings: manual control outside screen-saver mode
     * gets the reset timer and starts at page 0 after layout, otherwise runSlideshow is posted
     * when the adapter holds media.
     */
    private void prepareAdapter() {
        if (resetToStartTimer != null) {
            resetToStartTimer.cancel();
        }

        if (manual_control && !is_screen_saver) {
            if (resetTimeout == 0) {
                resetTimeout = 30;
            }

            // e.g. resetTimeout 45 gives a 45000 ms timer; its 1 s ticks are ignored and only
            // onFinish acts.
            resetToStartTimer = new CountDownTimer(resetTimeout * 1000, 1000) {
                @Override public void onTick(long millisUntilFinished) {}
                @Override public void onFinish() {
                    resetToStart();
                }
            };

            // manual navigation starts at the first media
            previousPage = page;
            page = 0;

            // Content starts from a posted runnable so the pager has laid out the page at the
            // start position before playLayerContent looks it up.
            resetAdapter(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) return;
                    resetLayers();
                    playLayerContent();
                }
            });

            // Manual mode runs no slideshow, so any pending step is removed.
            if (handler != null)
                handler.removeCallbacks(runSlideshow);

        } else {
            resetAdapter(null);
            if (getMediaCount() > 0) {
                if (handler != null) {
                    handler.removeCallbacks(runSlideshow);
                    handler.post(runSlideshow);
                }
            }

        }
    }

    /**
     * Jumps, without animation, from the current replica of the list back to its first item. E.g.
     * with targetPosition 103 and offsetOf returning 3, first is 100; an offset of 0 means already
     * at the start and nothing happens.
     */
    private void resetToStart() {
        if (getMediaCount() <= 0 || pagerAdapter == null || targetPosition < 0) return;

        int replicaBase = pagerAdapter.offsetOf(targetPosition);
        int first = targetPosition - replicaBase;

        if (first != targetPosition) {
            moveTo(first, false);
            previousPage = page;
            page = pagerAdapter.indexOf(first);
            logPreviousMediaStat();
            resetLayers();
            playLayerContent();
        }
    }

    private void resetToStartTimer() {
        if (manual_control && !is_screen_saver  && resetToStartTimer != null) {
            resetToStartTimer.cancel();
            resetToStartTimer.start();
        }
    }


    /**
     * Every touch anywhere in the layer restarts the idle reset timer before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        resetToStartTimer();
        return super.dispatchTouchEvent(event);
    }

    /**
     * Maps the layer's transition name to a transformer; an empty name installs the default, and
     * an unknown name leaves the installed transformer unchanged.
     */
    private void setTransitionType(String transition_type){
        if (transition_type.equals("DefaultTransformer") || transition_type.equals("")){
            installTransformer(new DefaultTransformer());
        }
        else if (transition_type.equals("AccordionTransformer")){
            installTransformer(new AccordionTransformer());
        }
        else if (transition_type.equals("BackgroundToForegroundTransformer")){
            installTransformer(new BackgroundToForegroundTransformer());
        }
        else if (transition_type.equals("CubeInTransformer")){
            installTransformer(new CubeInTransformer());
        }
        else if (transition_type.equals("CubeOutTransformer")){
            installTransformer(new CubeOutTransformer());
        }
        else if (transition_type.equals("DepthPageTransformer")){
            installTransformer(new DepthPageTransformer());
        }
        else if (transition_type.equals("FlipHorizontalTransformer")){
            installTransformer(new FlipHorizontalTransformer());
        }
        else if (transition_type.equals("FlipVerticalTransformer")){
            installTransformer(new FlipVerticalTransformer());
        }
        else if (transition_type.equals("ForegroundToBackgroundTransformer")){
            installTransformer(new ForegroundToBackgroundTransformer());
        }
        else if (transition_type.equals("RotateDownTransformer")){
            installTransformer(new RotateDownTransformer());
        }
        else if (transition_type.equals("RotateUpTransformer")){
            installTransformer(new RotateUpTransformer());
        }
        else if (transition_type.equals("ScaleInOutTransformer")){
            installTransformer(new ScaleInOutTransformer());
        }
        else if (transition_type.equals("StackTransformer")){
            installTransformer(new StackTransformer());
        }
        else if (transition_type.equals("TabletTransformer")){
            installTransformer(new TabletTransformer());
        }
        else if (transition_type.equals("ZoomInTransformer")){
            installTransformer(new ZoomInTransformer());
        }
        else if (transition_type.equals("ZoomOutSlideTransformer")){
            installTransformer(new ZoomOutSlideTransformer());
        }
        else if (transition_type.equals("Fade")){
            installTransformer(new FadeOutTransformation());
        }
    }

    /** Wraps a classic ViewPager transformer for ViewPager2; pages outside (-1, 1) are reset
     *  to their untransformed state. */
    private void installTransformer(final ViewPager.PageTransformer inner) {
        if (pager == null) return;
        pager.setPageTransformer(new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // Positions at or beyond ±1 are off screen; resetting them clears transforms a
                // departed or recycled page still carries.
                if (position <= -1 || position >= 1) {
                    page.setTranslationX(0);
                    page.setTranslationY(0);
                    page.setScaleX(1);
                    page.setScaleY(1);
                    page.setRotation(0);
                    page.setRotationX(0);
                    page.setRotationY(0);
                    page.setAlpha(1);
                } else {
                    inner.transformPage(page, position);
                }
            }
        });
    }

    /**
     * Applies a changed layer. After empty content the change is applied at once and the slideshow
     * restarts from page 0; otherwise it is staged in tempLayer and applied when slideShowRun next
     * reaches page 0 with needsResetAdapter set.
     */
    public void updateAdapter(Layer newLayer, boolean hadEmptyContent) {
        if (hadEmptyContent) {
            this.layer = newLayer.copy();
            page = 0;
            resetAdapter();

            if (getMediaCount() > 0) {
                send_delete_message = true;
                handler.removeCallbacks(runSlideshow);
                handler.post(runSlideshow);
            }
        } else {
            tempLayer = newLayer.copy();
            needsResetAdapter = true;
            if (needsRestart) {
                needsRestart = false;
                handler.removeCallbacks(runSlideshow);
                handler.post(runSlideshow);
            }
        }
    }

    private void resetAdapter() {
        resetAdapter(null);
    }

    /** Rebuild the adapter, seek to the adapter position of page {@code page}, then post
     *  {@code afterLayout} on the handler. */
    private void resetAdapter(final Runnable afterLayout) {
        // Any running fake drag is stopped first, since it belongs to the adapter being replaced.
        cancelFakeDragAnimator();
        if (pager.isFakeDragging()) {
            pager.endFakeDrag();
        }
        pagerAdapter = new MediaPagerAdapter(context, this, layer, media);
        pager.setAdapter(pagerAdapter);

        // Cleared so positionFor falls back to the start position plus the placement index until
        // moveTo sets a new target.
        targetPosition = -1;

        if (pagerAdapter.getMediaCount() > 0) {
            // page is kept across rebuilds when in range, otherwise the first placement is used;
            // moves are relative to the adapter's start position, which need not be 0.
            int idx = (page >= 0 && page < media.size())
                    ? pagerAdapter.placementIndexFor(page) : 0;
            moveTo(pagerAdapter.getStartPosition() + idx, false);
        }
        if (afterLayout != null && handler != null) {
            handler.post(afterLayout);
        }
    }

    /**
     * Only an attr_7 of no_transition on the current item disables the animated move; every other
     * branch returns true. getAttr_7 and getType must not be null here.
     */
    private boolean isSmoothScroll() {
        Media media_temp = media.get(page);

        if (media_temp.getAttr_7().equals("no_transition")){
            return false;
        }else if (media_temp.getType().equals("video") || media_temp.getType().equals("video_url"))
        {
            return true;
        }else if (layer != null) {
            if (layer.getTransition().equals("Fade")) {
                return true;
            }
        }
        return true;
    }

    /**
     * Returns the layer's transition name, or an empty string when unset, which setTransitionType
     * maps to the default transformer.
     */
    private String getTransformation() {
        if (layer.getTransition() != null && !layer.getTransition().equals("")) {
            return layer.getTransition();
        }
        return "";
    }

    /**
     * One slideshow step. Expiry, pending rebuilds, shuffling and pages missing from the adapter
     * each rebuild the adapter with run posted after layout and return early; otherwise the step
     * shows page, starts its content and schedules the next step after the item's remaining
     * duration.
     */
    private void slideShowRun(Runnable run) {

        time = System.currentTimeMillis();
        if (!isDestroyed) {
            txtNoContent.setVisibility(View.INVISIBLE);

            // When everything has expired the label covers the layer, all queued handler work is
            // dropped and the step retries every 10 s, with a rebuild flagged for when content
            // becomes valid again.
            if (MediaTTL.checkAllMediaExpired(media)) {
                txtNoContent.setVisibility(View.VISIBLE);
                incrementPage();
                resetLayers();
                needsResetAdapter = true;
                handler.removeCallbacks(run);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(run, 10000);
                return;
            } else if (MediaTTL.isMediaExpired(media.get(page))) {

                if (MediaTTL.getNotExpiredCount(media) > 1) {
                    if (pagerAdapter != null && pagerAdapter.containsMedia(page)) {
                        resetAdapter(run);
                        return;
                    }

                } else {
                    needsResetAdapter = true;
                }
                prepareNext(run, true);
                return;
            }

            // page can be out of range after the list shrank; it wraps to 0, and an empty list
            // ends the step without rescheduling.
            if (page >= media.size()) {
                if (media.size() > 0){
                    page = 0;
                }else{
                    return;
                }
            }

            if (page != 0) {
                hasShuffledAtStart = false;
            }

            // Rebuild the adapter when back at the first page and a reset is pending
            if (page == 0 && needsResetAdapter) {
                // The staged layer is swapped in here, at a cycle boundary, before the rebuild.
                needsResetAdapter = false;
                send_delete_message = true;
                if (tempLayer != null) {
                    layer = tempLayer;
                    tempLayer = null;
                }
                resetAdapter(run);
                return;
            }

            // Trigger shuffle ONLY if we are at page 0 and haven't shuffled yet
            if (media.size() > 1 && page == 0 && shuffle_play && !hasShuffledAtStart) {
                hasShuffledAtStart = true; // Set flag so we don't loop
                // Shuffling reorders media in place, so the adapter is rebuilt before the step
                // continues at page 0.
                shuffle();
                resetAdapter(run);
                return;
            }

            // the adapter does not hold this page (or skipped it as expired): rebuild it
            if (pagerAdapter != null && (!pagerAdapter.containsMedia(page) || pagerAdapter.wasSkippedAsExpired(page))) {
                resetAdapter(run);
                return;
            }

            if (media.size() > 0) {

                // apply and sync next
                if (doSync && layer_index == 0) {
                    shared.main.syncNext(page);
                }
                doSync = true;

                logPreviousMediaStat();

                // After the first pass a single item is not moved or restarted; the step only
                // reschedules itself for the item's remaining duration while its content keeps
                // running.
                if (!isFirstLoop && media.size() <= 1) {
                    time = System.currentTimeMillis() - time;
                    try {
                        int mediaDuration = getMediaDuration(media.get(page), time);
                        handler.removeCallbacks(run);
                        handler.removeCallbacksAndMessages(null);
                        handler.postDelayed(run, mediaDuration);
                    } catch (Exception e) {
                    }
                    previousPage = page;
                    return;

                } else {

                    // Order matters: scrollToCurrent moves the pager so currentPageView finds the
                    // new page, playLayerContent starts it, and prepareNext then advances page and
                    // schedules the next step.
                    isFirstLoop = false;
                    scrollToCurrent(true); // scroll to next page
                    playLayerContent();
                    prepareNext(run, false);

                }
            }
        }
    }

    /**
     * Closes the statistics of the item that was on screen using its entry time, then opens them
     * for media[page]. An out-of-range page leaves nothing open, and items with an empty id are
     * not recorded.
     */
    private void logPreviousMediaStat() {
        if (previousMedia != null && !previousMedia.getId().isEmpty()) {
            collectStatistics(previousMedia, previousEntryTime);
        }
        if (page >= 0 && page < media.size()) {
            previousMedia = media.get(page);
            previousEntryTime = System.currentTimeMillis();
        } else {
            previousMedia = null;
        }
    }


    /**
     * Maps each item's sort value to its duration; items sharing a sort value keep the last one's
     * duration.
     */
    private HashMap<Long, Long> getDurationArray() {
        HashMap<Long, Long> durations = new HashMap<>();
        for (Media mediaObj : media) {
            durations.put(mediaObj.getSort(), mediaObj.getDuration());
        }
        return durations;
    }

    /**
     * Moves the pager to the position of page. Animation and the layer's transformer are used only
     * for an automatic step to the position just after the current target; larger or backward
     * jumps are instant.
     */
    private void scrollToCurrent(boolean auto) {
        if (pagerAdapter == null) return;
        int position = positionFor(page);
        if (position < 0) {
            Log.e("xxxeasysignage", "layer " + layer_index + ": no page for idx " + page + ", not moving");
            return;
        }
        boolean isSmooth = auto
                && position == targetPosition + 1
                && isSmoothScroll();
        if (isSmooth) {
            setTransitionType(getTransformation());
        }
        resetLayers();
        moveTo(position, isSmooth);
    }

    private void shuffle() {
        Collections.shuffle(media);
    }

    /**
     * Remaining display time in ms: duration in seconds times 1000 minus the time already spent in
     * the step, floored at 0. E.g. 10 s with 2500 ms elapsed gives 7500; a video-wall slave gets
     * 1000 ms more, 8500.
     */
    private int getMediaDuration(Media media, long time) {
        if (media == null) return 0;

        long durationMs = media.getDuration() * 1000L;
        long remaining = Math.max(0L, durationMs - time);

        if (shared.main != null && shared.main.videoWallSync) {
            if ("slave".equals(shared.main.videoWallSyncType)) {
                remaining += 1000L;
            }
            return safeToInt(remaining);
        }

        return safeToInt(remaining);
    }
    /**
     * Clamps to 0..Integer.MAX_VALUE so postDelayed never gets a negative or wrapped delay.
     */
    private int safeToInt(long value) {
        if (value > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }
        if (value < 0) {
            return 0;
        }
        return (int) value;
    }
    /**
     * Schedules the next step. The delay comes from the current item before page advances; with a
     * single item page stays and needsRestart is set. skip replaces the wait with 100 ms and drops
     * every other pending handler message.
     */
    private void prepareNext(Runnable run, boolean skip) {
        time = System.currentTimeMillis() - time;

        int mediaDuration;

        if (media.size() > 1) {
            mediaDuration = getMediaDuration(media.get(page), time);
            incrementPage();
        } else {
            needsRestart = true;
            mediaDuration = getMediaDuration(media.get(page), time);
        }

        if (!skip) {
            handler.removeCallbacks(run);
            handler.postDelayed(run, mediaDuration);
        } else {
            handler.removeCallbacks(run);
            handler.removeCallbacksAndMessages(null);
            // Short delay before the next step
            handler.postDelayed(run, 100);
        }
    }

    /**
     * Advances page with wrap-around; e.g. with 4 items, page 3 becomes 0 and previousPage records
     * 3.
     */
    private void incrementPage() {
        previousPage = page;
        page++;
        if (page >= media.size()) {
            page = 0;
        }
    }

    /**
     * Starts media[page] on the page bound at targetPosition, choosing by type or data type; each
     * branch first checks the bound view's class, so an unbound page is left alone. Must run after
     * moveTo has updated targetPosition.
     */
    private void playLayerContent() {
        if (page < media.size()) {

            // Undoes a ticker rotation left by an earlier item before this item's content starts.
            resetOrientation();

            // enable paging before layout change
            setPagingEnabled(true);
            // Videos: the source is set on the page's SignageVideoView, and the prepared listener
            // sets volume, start and looping.
            if (media.get(page).getType().equals("video") || media.get(page).getType().equals("video_url")) {
                if (currentPageView() instanceof RelativeLayout) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Media currentMedia = media.get(page);
                    SignageVideoView videoView = SignageVideoView.find(currentPageView());
                    View videoRoot = videoView.asView();
                    videoRoot.setVisibility(View.VISIBLE);
                    // Philips displays: hide and stop first, set the source on the next frame
                    boolean isPhilips = Philips.isPhilips(manufacturer);

                    if (isPhilips) {
                        videoRoot.setVisibility(View.INVISIBLE);
                        videoView.stopPlayback();

                        videoRoot.post(() -> {
                            videoRoot.setVisibility(View.VISIBLE);
                            // Audio-only URL items keep the video surface fully transparent.
                            if (media.get(page).getDataType().equals("urlAudio")) {
                                videoRoot.setAlpha(0f);
                            }
                            if ("video_url".equals(currentMedia.getType())) {
                                videoView.setVideoURI(Uri.parse(currentMedia.getSrc()));
                                // shared.main.videoPath records the source of the latest video
                                // started by any layer.
                                shared.main.videoPath = currentMedia.getSrc();
                            } else {
                                videoView.setVideoPath(currentMedia.getFullPath());
                                shared.main.videoPath = currentMedia.getFullPath();
                            }
                        });
                    } else {
                        if (media.get(page).getDataType().equals("urlAudio")) {
                            videoRoot.setAlpha(0f);
                        }
                        if ("video_url".equals(currentMedia.getType())) {
                            videoView.setVideoURI(Uri.parse(currentMedia.getSrc()));
                            shared.main.videoPath = currentMedia.getSrc();
                        } else {
                            videoView.setVideoPath(currentMedia.getFullPath());
                            shared.main.videoPath = currentMedia.getFullPath();
                        }
                    }
                    videoView.setOnPreparedListener(new SignageVideoView.OnPreparedListener() {
                        @Override
                        public void onPrepared(SignageVideoView.Playback mp) {
                            currentPlayback = mp;
                            mp.setVolume(1f);
                            if (currentMedia.getMute()) {
                                mp.setVolume(0f);
                            }
                            Log.d(shared.main.TAG, "sync_media_layout video prepared layerIndex=" + layer_index
                                    + " layerId=" + layer.getId() + " stopPlayOnPrepare=" + stopPlayOnPrepare
                                    + " syncVideoRestart=" + syncVideoRestart
                                    + " at=" + System.currentTimeMillis());
                            // A single prepared video can be held unstarted through
                            // stopPlayOnPrepare, which is consumed here.
                            if (!stopPlayOnPrepare) mp.start();
                            stopPlayOnPrepare = false;
                            // Loops only with at most one item and no synced restart; e.g. a
                            // single item with syncVideoRestart set plays once and reports its
                            // completion.
                            mp.setLooping(
                                    (media == null || media.size() <= 1) && !syncVideoRestart
                            );
                            if (syncVideoRestart) {
                                mp.setOnCompletionListener(() -> {
                                    Log.d(shared.main.TAG, "sync_media_layout video completed layerIndex="
                                            + layer_index + " layerId=" + layer.getId()
                                            + " at=" + System.currentTimeMillis());
                                    if (shared.main != null) {
                                        shared.main.onSyncedVideoLayerCompleted(LayerView.this);
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (media.get(page).getDataType().equals("videoApp")) {
                if (currentPageView() instanceof RelativeLayout) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    SignageVideoView videoView = SignageVideoView.find(currentPageView());
                    videoView.asView().setVisibility(View.VISIBLE);
                    Media currentMedia = media.get(page);
                    // videoApp items play their src path directly, unmuted unless the item is
                    // muted, and always loop.
                    videoView.setVideoPath(currentMedia.getSrc());
                    shared.main.videoPath = currentMedia.getSrc();
                    videoView.setOnPreparedListener(new SignageVideoView.OnPreparedListener() {
                        @Override
                        public void onPrepared(SignageVideoView.Playback mp) {
                            mp.setVolume(1f);
                            if (currentMedia.getMute()) {
                                mp.setVolume(0f);
                            }
                            mp.start();
                            mp.setLooping(true);
                        }
                    });
                }
            } else if (media.get(page).getType().equals("videoImage")) {
                if (currentPageView() instanceof RelativeLayout) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    View pageView = currentPageView();
                    SignageVideoView videoView = SignageVideoView.find(pageView);
                    videoView.asView().setVisibility(View.VISIBLE);
                    shared.main.videoPath = media.get(page).getFullPath();
                    videoView.setVideoPath(media.get(page).getFullPath());
                    videoView.setOnPreparedListener(new SignageVideoView.OnPreparedListener() {
                        @Override
                        public void onPrepared(SignageVideoView.Playback mp) {
                            mp.start();
                            mp.setLooping(true);
                        }
                    });

                    TextImageView imageView = pageView.findViewById(R.id.imageView);
                    if (media.get(page).getStretchToFit()) {
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    } else {
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                }
            } else if (media.get(page).getDataType().equals("input_source")) {
                // Runtime permission gate: ask for missing permissions, or skip the input
                // source when the camera permission is not granted.
                if (shared.main.hasUnauthorizedPermission(shared.main)) {
                    if (!shared.main.requestPermission()) {
                        return;
                    }
                } else if (ContextCompat.checkSelfPermission(shared.main,
                        android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    Log.e("xxxeasysignage",
                            "input_source: no CAMERA permission on this build - skipping");
                    return;
                }
                if (currentPageView() instanceof RelativeLayout) {
                    View pageView = currentPageView();

                    TextureView mCameraView = pageView.findViewById(R.id.camera_view);
                    mCameraView.setVisibility(View.VISIBLE);
                    TextView txtNoSignal = pageView.findViewById(R.id.no_signal);
                    Handler handler = new Handler();
                    hdmiInCameraPage = pageView;
                    if (hdmiInCamera != null) hdmiInCamera.release(); // the input page before this one
                    // The camera gets this page's camera view, no-signal label and a new Handler;
                    // HDMI-in audio is then switched by the item's mute flag.
                    hdmiInCamera = new HdmiInCamera(shared.main, mCameraView, txtNoSignal, handler);
                    hdmiInCamera.init();
                    if (media.get(page).getMute()) {
                        hdmiInCamera.EnableHDMIInAudio(false);
                    }
                    else {
                        hdmiInCamera.EnableHDMIInAudio(true);
                    }
                }
            } else if (media.get(page).getType().equals("image")) {
                if (currentPageView() instanceof RelativeLayout) {
                    TextImageView imageView = currentPageView().findViewById(R.id.imageView);
                    if (media.get(page).getStretchToFit())
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    else
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    // The image is loaded on every showing; doReset clears the request when the
                    // page leaves.
                    Glide.with(context).load(media.get(page).getFullPath()).into(imageView);
                }
            } else if (media.get(page).getType().equals("web_url")) {
                if (currentPageView() instanceof RelativeLayout) {
                    View pageView = currentPageView();

                    CustomWebView webView = pageView.findViewById(R.id.webView);

                    // web_url pages get JavaScript, DOM storage, autoplay without a gesture and
                    // third-party cookies; focus is kept away from the WebView's descendants.
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.setBackgroundColor(Color.TRANSPARENT);

                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                    cookieManager.setAcceptThirdPartyCookies(webView, true);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    webView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);

                    webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                    // Scale starts at 100 and zoom_factor replaces it when positive; e.g. 150 sets
                    // an initial scale of 150.
                    int zoomFactor = media.get(page).getZoom_factor();
                    webView.setInitialScale(100);
                    if (zoomFactor > 0)
                        webView.setInitialScale(zoomFactor);
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
                    webView.setWebChromeClient(new WebChromeClient());

                    webView.setViewPager(this);

                    final String code = media.get(page).getJavascript();
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // The item's script runs after each finished load except about:blank,
                            // the load doReset and cleanWebView use to empty the page.
                            if (!"about:blank".equals(url) && code != null && !code.equals("")) {
                                SentryLogcatAdapter.e("nnnnnnn", "nnnnnnnn FINISHED" + code);
                                view.evaluateJavascript(code, new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {

                                    }
                                });
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String request) {
                            view.loadUrl(request);
                            return true;
                        }

                        @Override
                        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                            // The render process died: recover the layer instead of crashing.
                            handleWebViewRenderGone();
                            return true; // handled
                        }
                    });

                    // load webview
                    webView.loadUrl(media.get(page).getSrc());

                    // check if webview reloading is set
                    final String url = media.get(page).getSrc();


                    // refresh is in minutes; e.g. 5 gives a 300000 ms timer that reloads the URL
                    // and restarts itself. A refresh of 0 or less creates no timer.
                    int timeout = media.get(page).getRefresh();
                    if (timeout * 60 > 0) {
                        // A new page load replaces this page's previous reload timer.
                        cancelWebViewReloadTimer(pageView);
                        CountDownTimer webViewReloadTimer = new CountDownTimer(timeout * 60 * 1000, timeout * 60 * 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {}

                            @Override
                            public void onFinish() {
                                // Reload only while the page is still attached to the view tree.
                                if (webView != null && webView.getParent() != null) {
                                    webView.loadUrl(url);
                                }
                                // Restart only while this timer is still the page's registered one.
                                if (webViewReloadTimers.get(pageView) == this) {
                                    cancel();
                                    start();
                                }
                            }
                        };

                        // Keyed by the page view so onPageRecycled, doReset and cleanWebView can
                        // stop exactly that page's timer.
                        webViewReloadTimers.put(pageView, webViewReloadTimer);
                        webViewReloadTimer.start();
                    }
                }
            } else if (media.get(page).getType().equals("html_zip")) {
                // Self-contained HTML bundle, served by the local loopback server.
                if (currentPageView() instanceof RelativeLayout) {
                    CustomWebView webView = currentPageView().findViewById(R.id.webView);

                    final Media htmlZipMedia = media.get(page);
                    // No playable bundle -> blank slide.
                    if (!htmlZipMedia.hasValidHtmlZipMd5()) {
                        Log.e("xxxeasysignage", "html_zip: invalid md5 at render, blank slide");
                        return;
                    }
                    // Bundle not ready for rendering -> blank slide and request a repair.
                    if (!shared.main.isHtmlZipRenderReady(htmlZipMedia)) {
                        Log.e("xxxeasysignage", "html_zip: not render-ready, blank slide + repair");
                        shared.main.requestHtmlZipRepair(htmlZipMedia);
                        return;
                    }
                    // Starts the local server on demand and checks again; a second failure leaves
                    // the slide blank.
                    if (!shared.main.isHtmlZipServerReady())
                        shared.main.ensureHtmlZipServer();
                    if (!shared.main.isHtmlZipServerReady()) {
                        // Local server could not be started: blank slide.
                        Log.e("xxxeasysignage", "html_zip: server not ready, blank slide");
                        return;
                    }

                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.setBackgroundColor(Color.TRANSPARENT);
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                    // Unlike web_url, file and content access are off; the bundle is reached only
                    // through the loopback server.
                    webView.getSettings().setAllowFileAccess(false);
                    webView.getSettings().setAllowContentAccess(false);
                    webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                    webView.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
                    webView.setInitialScale(100);
                    webView.setWebChromeClient(new WebChromeClient());
                    webView.setViewPager(this);

                    final int serverPort = shared.main.getHtmlZipServerPort();
                    String liveQuery = shared.main.getLiveHtmlZipQuery(htmlZipMedia);
                    // The live query may come with a leading '?', which is removed so the URL gets
                    // exactly one.
                    if (liveQuery.startsWith("?")) {
                        liveQuery = liveQuery.substring(1);
                    }
                    final String query = liveQuery;
                    // Offline app payload; empty when the bundle is not an app.
                    final String appPayload = htmlZipMedia.getAppPayload();

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Send the init message to apps served from the local origin only.
                            if (appPayload.length() != 0 && isLocalHtmlZipOrigin(url)) {
                                // buildAppInitMessage returns null when the payload has no app
                                // object or cannot be parsed, and nothing is posted then.
                                String init = buildAppInitMessage(appPayload, query, shared.main.getAppToken());
                                if (init != null) postAppMessage(view, init);
                            }
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String request) {
                            // Own-server navigations only; everything else is swallowed.
                            if (isLocalHtmlZipOrigin(request)) view.loadUrl(request);
                            return true;
                        }

                        @Override
                        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                            // The render process died: recover the layer instead of crashing.
                            handleWebViewRenderGone();
                            return true; // handled
                        }
                    });

                    // Token pushes target the most recently rendered app page.
                    if (appPayload.length() > 0) {
                        appWebView = webView;
                        appMedia = htmlZipMedia;
                    } else if (appWebView == webView) {
                        appWebView = null;
                        appMedia = null;
                    }
                    // The URL points at index.html inside the bundle's extract directory on the
                    // loopback server, with the query appended when non-empty;
                    // isLocalHtmlZipOrigin accepts this origin.
                    String url = "http://127.0.0.1:" + serverPort +
                            "/" + htmlZipMedia.getExtractDirName() + "/index.html";
                    if (query.length() > 0) url += "?" + query;
                    webView.loadUrl(url);
                }
            } else if (media.get(page).getType().equals("datetime_apps")) {
                // Only countdown items need starting; the page view itself is the DateTimeView.
                if (currentPageView() instanceof RelativeLayout && media.get(page).getDataType().equals("countdown")) {
                    DateTimeView dtv = (DateTimeView) currentPageView();
                    dtv.countDownTimerWidget.start();
                }
            } else if (media.get(page).getDataType().equals(SimpleWeatherView.WEATHER_SIMPLE)) {
                // Weather pages start their own timer here; doReset cancels it when the page
                // leaves.
                if (currentPageView() instanceof SimpleWeatherView) {
                    SimpleWeatherView weatherView = (SimpleWeatherView) currentPageView();
                    weatherView.setSwitchTimer();
                }
            } else if (media.get(page).getDataType().equals(WeatherView.WEATHER_FORECAST)) {
                if (currentPageView() instanceof ForecastWeatherView) {
                    ForecastWeatherView weatherView = (ForecastWeatherView) currentPageView();
                    weatherView.setSwitchTimer();
                }
            } else if (media.get(page).getDataType().equals("twitter_ticker") || media.get(page).getDataType().equals("rss_ticker") || media.get(page).getDataType().equals("custom_ticker")) {
                if (currentPageView() instanceof TickerLayout) {

                    // A ticker whose configured orientation group differs from the real one is
                    // rotated -90° in a frame with width and height swapped; shifting by half the
                    // size difference keeps it centred. E.g. realWidth 1080 and realHeight 120
                    // give a 120x1080 frame moved 480 right and 480 up.
                    if (shared.main.getRealOrientation() == 0 || shared.main.getRealOrientation() == 8) {
                        if (shared.main.orientation == 1 ) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realHeight, realWidth);
                            setLayoutParams(params);
                            setRotation(-90);

                            setX((realWidth - realHeight) / 2 + getLeftPosition(layer.getLeft_pos()));
                            setY((realHeight - realWidth) / 2 + getTopPosition(layer.getTop_pos()));
                        }
                        else if (shared.main.orientation == 9) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realHeight, realWidth);
                            setLayoutParams(params);
                            setRotation(-90);

                            setX((realWidth - realHeight) / 2 + getLeftPosition(layer.getLeft_pos()));
                            setY((realHeight - realWidth) / 2 + getTopPosition(layer.getTop_pos()));
                        }
                    }
                    else if (shared.main.getRealOrientation() == 1 || shared.main.getRealOrientation() == 9) {
                        if (shared.main.orientation == 0) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realHeight, realWidth);
                            setLayoutParams(params);
                            setRotation(-90);

                            setX((realWidth - realHeight) / 2 + getLeftPosition(layer.getLeft_pos()));
                            setY((realHeight - realWidth) / 2 + getTopPosition(layer.getTop_pos()));
                        }
                        else if (shared.main.orientation == 8) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realHeight, realWidth);
                            setLayoutParams(params);
                            setRotation(-90);

                            setX((realWidth - realHeight) / 2 + getLeftPosition(layer.getLeft_pos()));
                            setY((realHeight - realWidth) / 2 + getTopPosition(layer.getTop_pos()));
                        }
                    }

                    // addViews runs only once per ticker layout, guarded by viewAdded.
                    TickerLayout tl = (TickerLayout) currentPageView();
                    if (!tl.viewAdded) {
                        tl.addViews();
                    }
                }
            }
        }
    }

    /**
     * Restores the unrotated frame and position for the two ticker sizes playLayerContent may
     * rotate: 1080x120 on a real orientation of 0 or 8, and 1920x120 on 1 or 9, each only when the
     * configured orientation is in the other group.
     */
    private void resetOrientation() {
        if (shared.main.getRealOrientation() == 0 || shared.main.getRealOrientation() == 8) {
            if (layer != null){
                if (layer.getHeight() == 120 && (int)layer.getWidth() == 1080) {
                    if (shared.main.orientation == 1 || shared.main.orientation == 9) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realWidth, realHeight);
                        setLayoutParams(params);
                        setX(getLeftPosition(layer.getLeft_pos()));
                        setY(getTopPosition(layer.getTop_pos()));
                        setRotation(0);
                    }
                }
            }
        } else if (shared.main.getRealOrientation() == 1 || shared.main.getRealOrientation() == 9) {
            if (layer != null){
                if (layer.getHeight() == 120 && (int)layer.getWidth() == 1920) {
                    if (shared.main.orientation == 0 || shared.main.orientation == 8) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realWidth, realHeight);
                        setLayoutParams(params);
                        setX(getLeftPosition(layer.getLeft_pos()));
                        setY(getTopPosition(layer.getTop_pos()));
                        setRotation(0);
                    }
                }
            }
        }
    }

    /**
     * Records one finished showing: a proof-of-play row when both the setting and the item enable
     * it, and an analytics event through shared.main.evaluateJS when enabled. The event category
     * is type, or dataType when type is null; with both null no event is sent.
     */
    private void collectStatistics(final Media media, long timestamp) {
        if (shared.main.loadedSettings.proof_of_play) {

            if (media.isEnable_proof_of_play()) {
                long exit_timestamp = System.currentTimeMillis();
                writeMediaStat(media, timestamp, exit_timestamp);
            }
        }

        if (shared.main.loadedSettings.ga_enabled) {

            if (media.getType() != null) {
                // Strings pass through jsString so quotes in names or tags cannot break the
                // generated call.
                shared.main.evaluateJS("addMediaPlayEvent(" + jsString(media.getId()) + "," + jsString(media.getMedia_name()) + "," + jsString(media.getTags()) + "," + jsString(media.getType()) + "," + media.getDuration() + "," + media.isPlayback_quota() + "," + media.getPlayback_quote_limit() + "," + timestamp + "," + media.getPlayback_daily_limit() + ");");
            } else {
                if (media.getDataType() != null) {
                    shared.main.evaluateJS("addMediaPlayEvent(" + jsString(media.getId()) + "," + jsString(media.getMedia_name()) + "," + jsString(media.getTags()) + "," + jsString(media.getDataType()) + "," + media.getDuration() + "," + media.isPlayback_quota() + "," + media.getPlayback_quote_limit() + "," + timestamp + "," + media.getPlayback_daily_limit() + ");");
                }
            }

        }
    }

    // Quotes a value as a JavaScript string literal.
    private static String jsString(Object value) {
        // JSONObject.quote yields a double-quoted, escaped literal; a null value becomes the
        // quoted text null.
        return JSONObject.quote(String.valueOf(value));
    }

    /**
     * Runs on its own thread because the repository is read and written here. The playlist is
     * looked up at most 6 times, 100 ms apart, before the name falls back to empty.
     */
    private void writeMediaStat(final Media media, final long time_stamp, final long exit_time_stamp) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                Playlist pl = shared.main.mRepository.getPlaylistById(media.getPlaylist_id());

                int c=0;
                while (pl == null && c<5) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                    pl = shared.main.mRepository.getPlaylistById(media.getPlaylist_id());
                    c++;
                }

                // The item's own playlist name wins; the looked-up playlist's name is used only
                // when that is empty.
                String plName = "";
                if (media.getPlaylist_name() != null && !media.getPlaylist_name().equals("")) {
                    plName = media.getPlaylist_name();
                } else if (pl != null) {
                    plName = pl.getName();
                }

                MediaStat st;

                if (media.getType() != null) {
                    st = new MediaStat(media.getId(), media.getMedia_name(), media.getTags(), media.getType(),
                            time_stamp, media.getDuration(), media.getPlaylist_id(), plName, 1, media.getPlayback_quote_limit(), media.getPlayback_daily_limit(), media.isPlayback_quota());

                } else {
                    st = new MediaStat(media.getId(), media.getMedia_name(), media.getTags(), media.getDataType(),
                            time_stamp, media.getDuration(), media.getPlaylist_id(), plName, 1, media.getPlayback_quote_limit(), media.getPlayback_daily_limit(), media.isPlayback_quota());
                }
                st.setExit_timestamp(exit_time_stamp);
                shared.main.mRepository.addStat(st);
            }
        }).start();
    }

    /**
     * Schedules cleanup only when a real item was left, so the very first showing (previousPage
     * -1) triggers none.
     */
    private void resetLayers() {
        // previousPage identifies the page being left behind
        if (previousPage >= 0 && previousPage < media.size()) {
            cleanNext();
        }
    }

    /**
     * Replaces this layer's media with a new list, rebuilds the adapter and restarts the
     * slideshow from the first item.
     */
    public void applyAudienceMedia(final List<Media> newMedia) {
        if (newMedia == null || newMedia.isEmpty() || handler == null || isDestroyed) return;
        handler.removeCallbacks(runSlideshow);
        // The swap runs on the handler so it cannot interleave with a slideshow step; the item on
        // screen is recorded before its tracking is reset.
        handler.post(() -> {
            if (isDestroyed) return;
            media.clear();
            if (previousMedia != null) {
                collectStatistics(previousMedia, previousEntryTime);
            }
            previousMedia = null;
            previousEntryTime = 0;
            media.addAll(newMedia);
            previousPage = -1;
            page = 0;
            isFirstLoop = true;
            resetAdapter(null);
            handler.removeCallbacks(runSlideshow);
            handler.post(runSlideshow);
        });
    }

    /**
     * Restarting rather than adding timers means rapid page changes lead to one cleanup after the
     * last change.
     */
    private void cleanNext() {
        if (resetPreviousCountDown == null) {
            return;
        }

        // Restart the cleanup timer
        resetPreviousCountDown.cancel();

        if (hasTransition()) {
            resetPreviousCountDown.start();
        } else {
            if (resetPreviousCountDownShort != null) {
                resetPreviousCountDownShort.cancel();
                resetPreviousCountDownShort.start();
            }
        }
    }
    /**
     * Stops playback and releases the resources of the page at an adapter position.
     * Called from garbageCollector() for pages other than the target page.
     *
     * @param adapterPosition The adapter position of the page to be reset.
     */
    private void doReset(int adapterPosition) {
        if (pagerAdapter == null) return;

        // Maps the adapter position back to a media index; indexes past the list are ignored.
        int mediaIndex = pagerAdapter.indexOf(adapterPosition);

        if (mediaIndex < media.size()) {
            View pageView = findPageView(adapterPosition);

            // STOP VIDEO, APP VIDEO, VIDEO URL AND VIDEOIMAGE
            if (media.get(mediaIndex).getType().equals("video") || media.get(mediaIndex).getType().equals("video_url") || media.get(mediaIndex).getType().equals("videoImage") || media.get(mediaIndex).getDataType().equals("videoApp")) {
                if (pageView instanceof RelativeLayout) {
                    SignageVideoView videoView = SignageVideoView.find(pageView);
                    if (videoView != null) {
                        videoView.asView().setVisibility(View.INVISIBLE);
                        videoView.stopPlayback();
                    }
                }
            // STOP CAMERA FROM INPUT SOURCE
            } else if (media.get(mediaIndex).getDataType().equals("input_source")) {
                if (pageView instanceof RelativeLayout) {
                    TextureView mCameraView = pageView.findViewById(R.id.camera_view);
                    mCameraView.setVisibility(View.INVISIBLE);
                    // only the camera this page opened: another input_source page may hold it now
                    if(hdmiInCamera != null && pageView == hdmiInCameraPage){
                        hdmiInCamera.EnableHDMIInAudio(false);
                        hdmiInCamera.release();
                        hdmiInCamera = null;
                    }
                }
            } else if (media.get(mediaIndex).getType().equals("image")) {
                if (pageView instanceof RelativeLayout) {
                    TextImageView imageView = pageView.findViewById(R.id.imageView);

                    // Explicitly clear Glide's request for this view
                    Glide.with(context).clear(imageView);
                }
            } else if (media.get(mediaIndex).getType().equals("web_url") || media.get(mediaIndex).getType().equals("html_zip")) {
                // CLEAN WEB VIEW
                if (pageView instanceof RelativeLayout) {
                    CustomWebView webView = pageView.findViewById(R.id.webView);
                    // about:blank empties the page without destroying the WebView, which may be
                    // bound again; its reload timer and app reference go with it.
                    webView.clearCache(true);
                    webView.loadUrl("about:blank");
                    // The page is leaving -> stop its reload timer with it.
                    cancelWebViewReloadTimer(pageView);
                    forgetAppWebView(webView);
                }
            } else if (media.get(mediaIndex).getType().equals("datetime_apps") && media.get(mediaIndex).getDataType().equals("countdown")) {
                if (pageView instanceof DateTimeView) {
                    DateTimeView dtv = (DateTimeView) pageView;
                    if (dtv.countDownTimerWidget != null) {
                        dtv.countDownTimerWidget.cancel();
                    }
                }
            } else if (media.get(mediaIndex).getDataType().equals(SimpleWeatherView.WEATHER_SIMPLE)) {
                if (pageView instanceof SimpleWeatherView) {
                    SimpleWeatherView weatherView = (SimpleWeatherView) pageView;
                    weatherView.cancelTimer();
                }
            } else if (media.get(mediaIndex).getDataType().equals(WeatherView.WEATHER_FORECAST)) {
                if (pageView instanceof ForecastWeatherView) {
                    ForecastWeatherView weatherView = (ForecastWeatherView) pageView;
                    weatherView.cancelTimer();
                }
            } else if (media.get(mediaIndex).getDataType().equals("twitter_ticker") || media.get(mediaIndex).getDataType().equals("rss_ticker") || media.get(mediaIndex).getDataType().equals("custom_ticker")){
                if (pageView instanceof TickerLayout) {
                    TickerLayout tl = (TickerLayout)pageView;
                    tl.clean();
                }
            }
        }
    }

    /**
     * Final teardown when the layer is removed: afterwards isDestroyed blocks moves, render-gone
     * resets and audience updates, and the handler is null so no further steps can be posted.
     */
    public void clean() {
        // Page-bound resources are released before the adapter is detached, while pageViewForIndex
        // can still find the page.
        cleanWebView();
        cleanCameraView();
        isFirstLoop = true;

        if (resetToStartTimer != null) resetToStartTimer.cancel();
        cancelAllWebViewReloadTimers();
        if (resetPreviousCountDown != null) resetPreviousCountDown.cancel();
        if (resetPreviousCountDownShort != null) resetPreviousCountDownShort.cancel();

        isDestroyed = true;
        previousMedia = null;
        previousEntryTime = 0;

        handler.removeCallbacks(runSlideshow);
        handler.removeCallbacksAndMessages(null);

        // Clears the re-entry flag under the lock and wakes any thread waiting on monitor.
        synchronized (monitor) {
            slideShowRunning = false;
            monitor.notifyAll();
        }

        handler = null;

        cancelFakeDragAnimator();
        if (pager.isFakeDragging()) pager.endFakeDrag();
        pager.setAdapter(null);
        this.removeAllViews();
    }

    /**
     * View of the bound page showing media index mediaIndex, found via positionFor; null when out
     * of range or not bound.
     */
    private View pageViewForIndex(int mediaIndex) {
        if (pagerAdapter == null || mediaIndex < 0 || mediaIndex >= media.size()) return null;
        int position = positionFor(mediaIndex);
        return position >= 0 ? findPageView(position) : null;
    }

    /**
     * Releases the HDMI input only when the current item is an input source; the camera view goes
     * GONE rather than INVISIBLE.
     */
    private void cleanCameraView() {
        if (page < 0 || page >= media.size() || !media.get(page).getDataType().equals("input_source")) return;
        View pageView = pageViewForIndex(page);
        if (!(pageView instanceof RelativeLayout)) return;
        TextureView mCameraView = pageView.findViewById(R.id.camera_view);
        if (mCameraView != null) mCameraView.setVisibility(View.GONE);
        if(hdmiInCamera != null){
            hdmiInCamera.EnableHDMIInAudio(false);
            hdmiInCamera.release();
            hdmiInCamera = null;
        }
    }

    /** Our loopback server on the html_zip server port, nothing else. */
    private boolean isLocalHtmlZipOrigin(String url) {
        try {
            Uri uri = Uri.parse(url);
            return "http".equals(uri.getScheme())
                    && "127.0.0.1".equals(uri.getHost())
                    && uri.getPort() == shared.main.getHtmlZipServerPort()
                    && shared.main.getHtmlZipServerPort() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Empties the WebView of the current item and stops its reload timer; items of other types are
     * ignored.
     */
    private void cleanWebView() {
        if (page < 0 || page >= media.size()) return;
        if (!(media.get(page).getType().equals("web_url") || media.get(page).getType().equals("html_zip"))) return;
        View pageView = pageViewForIndex(page);
        if (!(pageView instanceof RelativeLayout)) return;
        CustomWebView webView = pageView.findViewById(R.id.webView);
        if (webView != null) {
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            forgetAppWebView(webView);
        }
        cancelWebViewReloadTimer(pageView);
    }

    /** Drops the offline-app reference when that WebView is being cleared. */
    private void forgetAppWebView(WebView webview) {
        if (appWebView == webview) {
            appWebView = null;
            appMedia = null;
        }
    }

    /** Offline apps: sends a token message to the open app page when its manifest needs a
     *  token. */
    public void pushAppToken(String token) {
        // Acts only while the app WebView is still attached; sends {es:1,type:"token",token} with
        // a null token sent as empty text, and logs and drops the message when the payload does
        // not parse.
        if (appWebView == null || appMedia == null || appWebView.getParent() == null) return;
        try {
            JSONObject payload = new JSONObject(appMedia.getAppPayload());
            JSONObject app = payload.optJSONObject("app");
            if (app != null && app.optBoolean("tokenNeeded", false)) {
                JSONObject msg = new JSONObject();
                msg.put("es", 1);
                msg.put("type", "token");
                msg.put("token", token != null ? token : "");
                postAppMessage(appWebView, msg.toString());
            }
        } catch (Exception e) {
            Log.e("xxxeasysignage", "offline app: token message not built");
        }
    }

    /** Init message: {es:1,type:"init",app:<manifest>,player:{...}} + appData when the
     *  manifest needs media data + token when tokenNeeded. The player object is built from
     *  the query string. */
    private String buildAppInitMessage(String appPayload, String query, String token) {
        // Returns null when the payload has no app object or its JSON fails; the token is added
        // only when non-empty.
        try {
            JSONObject media = new JSONObject(appPayload);
            JSONObject app = media.optJSONObject("app");
            if (app == null) return null;
            JSONObject msg = new JSONObject();
            msg.put("es", 1);
            msg.put("type", "init");
            msg.put("app", app);
            msg.put("player", playerObjectFromQuery(query));
            if (app.optBoolean("mediaDataNeeded", false) && media.has("appData")) {
                msg.put("media", media.get("appData"));
            }
            if (app.optBoolean("tokenNeeded", false) && token != null && token.length() > 0) {
                msg.put("token", token);
            }
            return msg.toString();
        } catch (Exception e) {
            Log.e("xxxeasysignage", "offline app: init message not built");
            return null;
        }
    }

    /**
     * Splits on & and the first =, URL-decodes both sides and nests keys starting with tags. under
     * a tags object. E.g. a=1&tags.floor=2&b gives {a:"1", b:"", tags:{floor:"2"}}. Decoding
     * failures keep the raw text.
     */
    private static JSONObject playerObjectFromQuery(String query) {
        JSONObject player = new JSONObject();
        JSONObject tags = new JSONObject();
        if (query != null && query.length() != 0) {
            for (String part : query.split("&")) {
                if (part.length() == 0) continue;
                int eq = part.indexOf('=');
                String key = eq < 0 ? part : part.substring(0, eq);
                String value = eq < 0 ? "" : part.substring(eq + 1);
                try { key = java.net.URLDecoder.decode(key, "UTF-8"); } catch (Exception ignored) {}
                try { value = java.net.URLDecoder.decode(value, "UTF-8"); } catch (Exception ignored) {}
                try {
                    if (key.startsWith("tags.")) tags.put(key.substring(5), value);
                    else player.put(key, value);
                } catch (Exception ignored) {}
            }
            try { if (tags.length() > 0) player.put("tags", tags); } catch (Exception ignored) {}
        }
        return player;
    }

    private static void postAppMessage(WebView webview, String messageJson) {
        if (webview == null || messageJson == null) return;
        // The JSON travels as a quoted string and is parsed inside the page, so any characters
        // survive; the target origin is '*'.
        webview.evaluateJavascript(
                "window.postMessage(JSON.parse(" + JSONObject.quote(messageJson) + "),'*')", null);
    }

    /** A layer's WebView lost its render process: rebuild the adapter and restart the layer,
     *  at most once every 3 seconds. */
    void handleWebViewRenderGone() {
        // The 3 s window is stamped before the destroyed check, so even an ignored call blocks the
        // next one for 3 s.
        long now = System.currentTimeMillis();
        if (now - lastRenderGoneReset < 3000) return;
        lastRenderGoneReset = now;
        Log.e("xxxeasysignage", "webview render process gone, resetting layer " + layer_index);
        if (isDestroyed || pagerAdapter == null || handler == null) return;

        cancelAllWebViewReloadTimers();

        // Manual mode rebuilds in place and restarts the same page; no slideshow is posted.
        if (manual_control && !is_screen_saver) {
            resetAdapter(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed) return;
                    playLayerContent();
                }
            });
            return;
        }

        previousPage = page;
        page = page - 1; // page already points at the next media; step back to replay the current one
        // e.g. with 4 items and page 0 (already the item after page 3), page becomes 3 and that
        // item is replayed.
        if (page < 0) page = media.size() - 1;
        isFirstLoop = true;
        resetAdapter(null);
        handler.removeCallbacks(runSlideshow);
        handler.removeCallbacksAndMessages(null);
        handler.post(runSlideshow);
    }

    /**
     * Removing the timer from the map also keeps its onFinish from restarting it, since it is no
     * longer the registered one.
     */
    void cancelWebViewReloadTimer(View pageRoot) {
        if (pageRoot == null) return;
        CountDownTimer timer = webViewReloadTimers.remove(pageRoot);
        if (timer != null) timer.cancel();
    }

    private void cancelAllWebViewReloadTimers() {
        for (CountDownTimer timer : webViewReloadTimers.values()) {
            timer.cancel();
        }
        webViewReloadTimers.clear();
    }

    /**
     * Counts what the adapter holds, which may differ from media.size(); 0 before the first
     * adapter exists.
     */
    private int getMediaCount() {
        return pagerAdapter == null ? 0 : pagerAdapter.getMediaCount();
    }

    /** Adapter position used for {@code index}: picks the replica at or in front of the
     *  current target position. -1 when there is no media, no adapter or no placement. */
    private int positionFor(int index) {
        int size = getMediaCount();
        if (size <= 0 || pagerAdapter == null) return -1;
        int replica = pagerAdapter.adapterIndexOf(index);
        if (replica < 0) return -1;
        if (targetPosition < 0) return pagerAdapter.getStartPosition() + replica;
        int base = pagerAdapter.offsetOf(targetPosition);
        // Steps forward 0 to size-1 positions from the target to reach the item's replica. E.g.
        // size 3, replica 2, targetPosition 100 and offsetOf 1 give 100 + (2-1+3)%3 = 101.
        return targetPosition + ((replica - base + size) % size);
    }

    /** Currently bound view for a given pager position, or null if not bound. */
    View findPageView(int position) {
        if (rv == null || position < 0) return null;
        // Only a PageHolder carries a page view; anything else, including an unbound position, is
        // logged and yields null.
        RecyclerView.ViewHolder vh = rv.findViewHolderForLayoutPosition(position);
        if (!(vh instanceof MediaPagerAdapter.PageHolder)) {
            Log.e("xxxeasysignage", "layer " + layer_index
                    + ": no page at position " + position);
            return null;
        }
        return ((MediaPagerAdapter.PageHolder) vh).getPageView();
    }

    /** Currently bound view for the page we believe we are parked at. */
    private View currentPageView() {
        return findPageView(targetPosition);
    }

    /**
     * Single entry point for pager moves: targetPosition is set before the pager is touched so
     * onPageSelected can tell these moves from swipes. An instant move finishes at once; an
     * animated one stays programmatic until the scroll state turns idle.
     */
    private void moveTo(int position, boolean animate) {
        if (pager == null || pagerAdapter == null || isDestroyed) return;
        // A running fake drag is ended first and the new move made instant, because ViewPager2
        // cannot begin a fake drag while one is active.
        if (pager.isFakeDragging()) {
            cancelFakeDragAnimator();
            pager.endFakeDrag();
            animate = false;
        }
        isProgrammaticMove = true;
        targetPosition = position;
        Log.e("xxxeasysignage", "layer " + layer_index + ": move to " + position
                + " (idx " + pagerAdapter.indexOf(position) + ") animate=" + animate);
        if (!animate) {
            pager.setCurrentItem(position, false);
            isProgrammaticMove = false;
        } else {
            // animated moves are driven by a fake drag
            startFakeDrag(position);
        }
    }

    /**
     * Animates the page change by feeding fake drag steps over TRANSITION_DURATION with
     * deceleration; the parameter shadows the field that moveTo has already set.
     */
    private void startFakeDrag(final int targetPosition) {
        int width = pager.getWidth();
        if (width <= 0 || !pager.beginFakeDrag()) {
            // no measured width yet, or the fake drag could not start: jump without animation
            pager.setCurrentItem(targetPosition, false);
            isProgrammaticMove = false;
            return;
        }
        fakeDragDelivered = 0;
        // Negative drag offsets move forward, so direction 1 sends negative pixel steps.
        final int direction = targetPosition > pager.getCurrentItem() ? 1 : -1;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(TRANSITION_DURATION);
        // ease out so the page lands softly
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (fakeDragAnimator != animation || isDestroyed) return;
                // e.g. width 1080 and animated value 0.5 give 540 delivered; with 300 sent so far,
                // 240 px more are dragged. Only accepted steps are counted, so a refused step is
                // retried on the next frame.
                int delivered = Math.round(((Float) animation.getAnimatedValue()).floatValue() * width);
                int deltaPx = delivered - fakeDragDelivered;
                if (deltaPx == 0) return;
                if (pager.fakeDragBy(-direction * deltaPx)) {
                    fakeDragDelivered += deltaPx;
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled or replaced animator has already been detached from
                // fakeDragAnimator, so it does not end the drag that replaced it.
                if (fakeDragAnimator != animation) return;
                fakeDragAnimator = null;
                if (!isDestroyed) {
                    pager.endFakeDrag();
                }
            }
        });
        fakeDragAnimator = animator;
        animator.start();
    }

    /**
     * Nulls the field before cancel so the end listener sees a stale animator and leaves ending
     * the fake drag to the caller.
     */
    private void cancelFakeDragAnimator() {
        ValueAnimator animator = fakeDragAnimator;
        if (animator != null) {
            fakeDragAnimator = null;
            animator.cancel();
        }
    }

    /**
     * Allows or blocks finger swipes; playLayerContent re-enables them on each showing.
     */
    public void setPagingEnabled(boolean enabled) {
        if (pager != null) {
            pager.setUserInputEnabled(enabled);
        }
    }

    /** Called when a page view is recycled: stops its reload timer and releases the HDMI
     *  input bound to it. */
    void onPageRecycled(View pageView) {
        if (pageView == null) return;
        cancelWebViewReloadTimer(pageView);
        if (pageView == hdmiInCameraPage) {
            if (hdmiInCamera != null) {
                hdmiInCamera.EnableHDMIInAudio(false);
                hdmiInCamera.release();
                hdmiInCamera = null;
            }
            hdmiInCameraPage = null;
        }
    }

    /**
     * Treats a settled user swipe as the new current item: the same bookkeeping as a nav click,
     * without moving the pager.
     */
    private void onUserLanded(int position) {
        if (pagerAdapter == null) return;

        previousPage = page;
        page = pagerAdapter.indexOf(position);

        logPreviousMediaStat();
        resetLayers();
        playLayerContent();
    }

    /**
     * Keeps targetPosition in line with the pager: during moveTo's own moves intermediate
     * selections are ignored; otherwise the selected position is adopted and, in manual mode, its
     * content is started.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback =
            new ViewPager2.OnPageChangeCallback() {
                @Override
                public void onPageSelected(int position) {
                    if (position != targetPosition) {
                        if (isProgrammaticMove) {
                            // intermediate pages reported during our own move are ignored
                            if (position >= 0) {
                                Log.e("xxxeasysignage", "layer " + layer_index
                                        + ": pager reports " + position + " during a move to " + targetPosition);
                                return;
                            }
                        } else {
                            // a page change we did not start: the user swiped
                            targetPosition = position;
                            if (manual_control && !is_screen_saver) {
                                onUserLanded(position);
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        // Idle ends any programmatic move. If the pager stopped elsewhere, e.g. a
                        // finger caught a fake drag, that position is adopted and, in manual mode,
                        // started.
                        boolean programmatic = isProgrammaticMove;
                        isProgrammaticMove = false;
                        if (pager != null && !isDestroyed) {
                            int currentItem = pager.getCurrentItem();
                            // settled somewhere other than expected: adopt the real position
                            if (currentItem != targetPosition) {
                                Log.e("xxxeasysignage", "layer " + layer_index
                                        + ": landed at " + currentItem
                                        + " but targetPosition is " + targetPosition
                                        + (programmatic ? " (finger took over a move)" : ""));
                                targetPosition = currentItem;

                                if (manual_control && !is_screen_saver) {
                                    onUserLanded(currentItem);
                                }
                            }
                        }
                    } else if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                        // a real finger drag takes over from our animation
                        if (pager != null && !pager.isFakeDragging()) {
                            // Only a real finger drag cancels the animator; a fake drag also
                            // reports dragging, but isFakeDragging is true then.
                            cancelFakeDragAnimator();
                        }
                    }
                }
            };

}
