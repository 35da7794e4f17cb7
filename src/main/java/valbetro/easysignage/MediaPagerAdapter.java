package valbetro.easysignage;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import datetime.DateTimeView;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import roomdb.Layer;
import roomdb.Media;

import ticker.TickerLayout;

import weather.ForecastWeatherView;
import weather.SimpleWeatherView;
import weather.WeatherView;

/**
 * Pages a layer's media in an endless loop. Positions map onto the non-expired media, and each
 * page is built from one of ten view types chosen by getItemViewType.
 */
public class MediaPagerAdapter extends
        RecyclerView.Adapter<MediaPagerAdapter.PageHolder> {

    static final int TYPE_VIDEO = 0;
    static final int TYPE_HDMI = 1;
    static final int TYPE_IMAGE = 2;
    static final int TYPE_WEB = 3;
    static final int TYPE_HTML_ZIP = 4;
    static final int TYPE_DATETIME = 5;
    static final int TYPE_WEATHER_SIMPLE = 6;
    static final int TYPE_WEATHER_FORECAST = 7;
    static final int TYPE_TICKER = 8;
    static final int TYPE_FALLBACK = 9; // unknown media types

    /**
     * Page types that allocate something heavy (video engines, WebViews,
     * animating layouts). TYPE_IMAGE/TYPE_FALLBACK are not listed.
     */
    static final int[] HEAVY_TYPES = {
            TYPE_VIDEO, TYPE_HDMI, TYPE_WEB, TYPE_HTML_ZIP,
            TYPE_DATETIME, TYPE_WEATHER_SIMPLE, TYPE_WEATHER_FORECAST, TYPE_TICKER
    };

    // Targeted page count for looping. With N media, total pages =
    // (TARGET_COUNT / N) * N — always a multiple of N so swiping
    // forever from any starting position lands on media[0], media[1],
    // ..., media[N-1], media[0], ... exactly.
    private static final int TARGET_COUNT = 1_000_000_000;

    /** The full, unfiltered, caller-ordered media list. */
    private final ArrayList<Media> media = new ArrayList<>();

    /**
     * Indices into {@link #media} of the entries that were not expired at
     * construction (see {@link MediaTTL#isMediaExpired}), in ascending order.
     * This is all the looping machinery ever sees.
     */
    private final int[] active;
    /**
     * Number of entries in active. It is zero when every media is expired, and count is then zero
     * too.
     */
    private final int activeCount;
    /** Copies of the active set tiled across TARGET_COUNT pages (see TARGET_COUNT). */
    private final int copies;
    private final int count;

    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    private final LayerView layerView;
    /** The layer this adapter renders — for layer geometry when sizing content. */
    private final Layer layer;

    /**
     * Media indices whose page was bound empty because their TTL had passed at
     * bind time. LayerView consults this via {@link #wasSkippedAsExpired}.
     */
    private final HashSet<Integer> skippedExpired = new HashSet<>();

    /**
     * Expiry is checked only once, here. Media that expire later stay in the loop and are caught
     * by the TTL gate in onBindViewHolder.
     */
    public MediaPagerAdapter(Context context, LayerView layerView, Layer layer, List<Media> media) {
        mContext = context;
        this.layerView = layerView;
        this.layer = layer;
        mLayoutInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The list is copied, so later changes to the caller's list don't shift the indices kept
        // in active.
        this.media.addAll(media);
        // Build the active subset from the media that are not expired right now.
        int[] fresh = new int[this.media.size()];
        int n = 0;
        for (int i = 0; i < this.media.size(); i++) {
            if (!MediaTTL.isMediaExpired(this.media.get(i))) fresh[n++] = i;
        }
        active = new int[n];
        System.arraycopy(fresh, 0, active, 0, n);
        activeCount = n;
        // Tile the active set across ~TARGET_COUNT pages so the loop can run far
        // in either direction before hitting an edge.
        copies = (activeCount > 1) ? (TARGET_COUNT / activeCount) : 1;
        // Example: 3 active media give copies 333,333,333 and count 999,999,999, which stays below
        // Integer.MAX_VALUE. One active media gives a single page and none gives zero pages.
        count = activeCount * copies;
    }

    /** Number of active (unexpired) media — the count the loop spans. */
    public int getMediaCount() {
        return activeCount;
    }

    /** A canonical start position that lands on the first active media exactly. */
    public int getStartPosition() {
        // With one or no active media there is nothing to centre on; position 0 is the only page.
        if (activeCount <= 1) return 0;
        int half = count / 2;
        // Example with 3 active: half is 499,999,999 and its remainder is 1, so the result is
        // 499,999,998. That is a multiple of 3, so offsetOf gives 0 and the page shows active[0].
        return half - (half % activeCount);  // round down to multiple of N
    }

    /** Which slot in the 0..activeCount-1 cycle this position lines up with. */
    public int offsetOf(int position) {
        if (activeCount <= 0) return 0;
        // Java's % keeps the sign of the dividend, so a negative position gives a negative
        // remainder. Adding activeCount maps, for example, -1 with 3 active to slot 2.
        int m = position % activeCount;
        return (m < 0) ? m + activeCount : m;
    }

    /** Position -> original media index. */
    public int indexOf(int position) {
        // Returns 0 when nothing is active. getItemCount() is then 0, so RecyclerView asks for no
        // positions.
        if (activeCount <= 0) return 0;
        return active[offsetOf(position)];
    }

    /** Original media index -> its active slot in the 0..activeCount-1 cycle,
     *  or -1 if it's not active. */
    public int adapterIndexOf(int mediaIndex) {
        // Linear scan over the active slots. -1 also covers media that were expired at
        // construction and indices outside the list.
        for (int i = 0; i < activeCount; i++) {
            if (active[i] == mediaIndex) return i;
        }
        return -1;
    }

    /** Whether this original media index is in the active set. */
    public boolean containsMedia(int mediaIndex) {
        return adapterIndexOf(mediaIndex) >= 0;
    }

    /**
     * The slot index in the active cycle for this original media index — its own
     * slot if it's active, otherwise the slot of the first active index above it;
     * 0 if there is none.
     */
    public int placementIndexFor(int mediaIndex) {
        int own = adapterIndexOf(mediaIndex);
        if (own >= 0) return own;
        // Because active is ascending, the first larger entry is the next active media after
        // mediaIndex. Example: with active {0, 2, 5}, mediaIndex 3 gives slot 2, and mediaIndex 6
        // finds none and wraps to slot 0.
        for (int i = 0; i < activeCount; i++) {
            if (active[i] > mediaIndex) return i;
        }
        return 0;
    }

    /** Whether this original media index was last bound empty because its TTL had passed. */
    public boolean wasSkippedAsExpired(int mediaIndex) {
        // Keys are indices into media, not adapter positions, matching what onBindViewHolder
        // records.
        return skippedExpired.contains(mediaIndex);
    }

    @Override
    public int getItemCount() {
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins. Type video or video_url beats any data
        // type, and data type videoApp beats type image. html_zip is tested last, so an html_zip
        // item whose data type names a weather or ticker kind gets that view instead.
        Media item = media.get(indexOf(position));
        if (item.getType().equals("video")||item.getType().equals("video_url")) {
            return TYPE_VIDEO;
        } else if (item.getDataType().equals("videoApp")) {
            return TYPE_VIDEO;
        } else if (item.getDataType().equals("input_source")) {
            return TYPE_HDMI;
        } else if (item.getType().equals("image")) {
            return TYPE_IMAGE;
        } else if (item.getType().equals("web_url")) {
            return TYPE_WEB;
        } else if (item.getType().equals("datetime_apps")) {
            return TYPE_DATETIME;
        } else if (item.getDataType().equals(WeatherView.WEATHER_SIMPLE)) {
            return TYPE_WEATHER_SIMPLE;
        } else if (item.getDataType().equals(WeatherView.WEATHER_FORECAST)) {
            return TYPE_WEATHER_FORECAST;
        } else if (item.getDataType().equals("twitter_ticker") ||
                item.getDataType().equals("rss_ticker") ||
                item.getDataType().equals("custom_ticker")) {
            return TYPE_TICKER;
        } else if (item.getType().equals("html_zip")) {
            return TYPE_HTML_ZIP;
        } else {
            return TYPE_FALLBACK;
        }
    }

    /**
     * Builds only the per-type host. Anything that depends on a media item is filled in by
     * onBindViewHolder, since one holder is reused across media of the same type.
     */
    @Override
    public PageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layoutId;
        View view;
        switch (viewType) {
            case TYPE_VIDEO:
                layoutId = R.layout.video_pager_item;
                view = mLayoutInflater.inflate(layoutId, parent, false);
                // This call may replace the layout's video view, so the listener goes on the
                // returned view, not on the inflated placeholder.
                SignageVideoView videoView = installVideoView(view);
                if (videoView != null) {
                    // Errors are only logged; the page is left as it is.
                    videoView.setOnErrorListener(new SignageVideoView.OnErrorListener() {
                        @Override
                        public void onError(final String what) {
                            SentryLogcatAdapter.e("xxxeasysignage", "video page error: " + what);
                        }
                    });
                }
                break;
            case TYPE_HDMI:
                layoutId = R.layout.iptv_pager_item;
                view = mLayoutInflater.inflate(layoutId, parent, false);
                break;
            case TYPE_IMAGE:
                layoutId =  R.layout.image_pager_item;
                view = mLayoutInflater.inflate(layoutId, parent, false);
                break;
            case TYPE_WEB:
                layoutId = R.layout.web_pager_item;
                SentryLogcatAdapter.e("xxxx adding web view", "xxxx adding webview");
                view = mLayoutInflater.inflate(layoutId, parent, false);
                final CustomWebView webView = view.findViewById(R.id.webView);
                webView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setDomStorageEnabled(true);
                webView.setBackgroundColor(Color.TRANSPARENT);
                webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                webView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
                webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                webView.setInitialScale(100);
                // No WebViewClient is set here. onBindViewHolder sets one per bind because the
                // client captures that media's script.
                webView.setWebChromeClient(new WebChromeClient());
                break;
            case TYPE_HTML_ZIP:
                // Same WebView host as TYPE_WEB but stricter:
                //   - setAllowFileAccess(false)    → no file:// access.
                //   - setAllowContentAccess(false) → no content:// provider access.
                //   - LOAD_DEFAULT cache mode.
                //   - navigation only to the local HTML-zip server.
                //   - onRenderProcessGone → report to LayerView instead of crashing the app.
                layoutId = R.layout.web_pager_item;
                view = mLayoutInflater.inflate(layoutId, parent, false);
                final CustomWebView htmlZipWebView = view.findViewById(R.id.webView);
                htmlZipWebView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT));
                htmlZipWebView.getSettings().setJavaScriptEnabled(true);
                htmlZipWebView.getSettings().setDomStorageEnabled(true);
                htmlZipWebView.setBackgroundColor(Color.TRANSPARENT);
                htmlZipWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                htmlZipWebView.getSettings().setAllowFileAccess(false);
                htmlZipWebView.getSettings().setAllowContentAccess(false);
                htmlZipWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                htmlZipWebView.setDescendantFocusability(WebView.FOCUS_BLOCK_DESCENDANTS);
                htmlZipWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                htmlZipWebView.setInitialScale(100);
                htmlZipWebView.setWebChromeClient(new WebChromeClient());
                htmlZipWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Only the local HTML-zip server may be loaded; every other
                        // navigation is swallowed.
                        if (isLocalHtmlZipOrigin(url)) {
                            view.loadUrl(url);
                        }
                        // Returning true in both branches means the WebView never follows a link
                        // on its own; the allowed URL is loaded explicitly.
                        return true;
                    }

                    @Override
                    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                        // Returning true keeps the host process alive; LayerView handles recovery.
                        layerView.handleWebViewRenderGone();
                        return true;
                    }
                });
                break;
            case TYPE_FALLBACK:
                // Unknown media types reuse the image page layout.
                layoutId = R.layout.image_pager_item;
                view = mLayoutInflater.inflate(layoutId, parent, false);
                break;
            case TYPE_DATETIME:
                // Datetime, weather and ticker pages start as an empty full-size RelativeLayout.
                // Their content view is created per bind because its constructor takes the media
                // and the layer size.
                RelativeLayout rl = new RelativeLayout(mContext);
                view = rl;
                rl.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_WEATHER_SIMPLE:
                RelativeLayout rl1 = new RelativeLayout(mContext);
                view = rl1;
                rl1.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_WEATHER_FORECAST:
                RelativeLayout rl2 = new RelativeLayout(mContext);
                view = rl2;
                rl2.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT));
                break;
            case TYPE_TICKER:
                RelativeLayout rl3 = new RelativeLayout(mContext);
                view = rl3;
                rl3.setLayoutParams(new RecyclerView.LayoutParams(
                        RecyclerView.LayoutParams.MATCH_PARENT,
                        RecyclerView.LayoutParams.MATCH_PARENT));
                break;
            default:
                layoutId = R.layout.image_pager_item;
                view = mLayoutInflater.inflate(layoutId, parent, false);
        }
        return new PageHolder(view);
    }


    @Override
    public void onBindViewHolder(PageHolder holder, int position) {
        // mediaIndex is an index into media, not an adapter position, and it is the key used in
        // skippedExpired.
        int mediaIndex = indexOf(position);
        Media item = media.get(mediaIndex);
        int type = holder.getItemViewType();

        // Per-bind reset: every page starts un-empty. bindEmpty() re-flags it for
        // an expired media below.
        holder.pageView = holder.itemView;
        holder.isEmpty = false;

        // TTL gate: an expired media's page renders as an empty placeholder.
        if (MediaTTL.isMediaExpired(item)) {
            skippedExpired.add(mediaIndex);
            bindEmpty(holder);
            return;
        }
        // A media that binds normally now loses any earlier expired mark, so wasSkippedAsExpired
        // reflects only the latest bind.
        skippedExpired.remove(mediaIndex);
        switch (type) {
            case TYPE_VIDEO:
                View videoView = holder.itemView.findViewById(R.id.videoView);
                if (videoView == null) {
                    break;
                }
                applyStretch(videoView, item);
                break;
            case TYPE_HDMI:
                // The page is bound empty only when the permission is missing on API 23+ and
                // requestPermission() returns false. This path does not record the media in
                // skippedExpired.
                if (shared.main.hasUnauthorizedPermission(shared.main) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!shared.main.requestPermission()) {
                        SentryLogcatAdapter.e("xxxeasysignage", "input_source: no permission, page bound empty");
                        bindEmpty(holder);
                        return;
                    }
                }
                TextureView textureView = holder.itemView.findViewById(R.id.camera_view);
                applyStretch(textureView,item);
                break;
            case TYPE_WEB:
                CustomWebView wView = holder.itemView.findViewById(R.id.webView);
                String code = item.getJavascript();
                // The client is replaced on every bind so onPageFinished runs the script of the
                // media now bound, not one from an earlier bind.
                wView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, final String url) {
                        // Run the media's custom JavaScript once a real page has loaded.
                        if("about:blank".equals(url) || code==null || code.equals("")) {

                        } else {
                            // Skipped for about:blank and for a null or empty script; the script's
                            // result is discarded.
                            wView.evaluateJavascript(code, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String s) {

                                }
                            });
                        }
                    }
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Any URL is loaded in place, unlike the HTML-zip client, which allows
                        // only the local server.
                        view.loadUrl(url);
                        return true;
                    }
                    @Override
                    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                        // Returning true keeps the host process alive; LayerView handles recovery.
                        layerView.handleWebViewRenderGone();
                        return true;
                    }
                });
                break;
            case TYPE_DATETIME:
                RelativeLayout datetimeRl = (RelativeLayout) holder.itemView;
                // A holder can be bound again without being recycled, so the previous content view
                // is removed before a new one is added.
                datetimeRl.removeAllViews();
                DateTimeView datetimeView = new DateTimeView(mContext,
                        /*width*/layer.getWidth(),/*height*/layer.getHeight(),/*media*/item);
                holder.pageView = datetimeView;
                datetimeRl.addView(datetimeView);
                break;
            case TYPE_WEATHER_SIMPLE:
                RelativeLayout weatherRl = (RelativeLayout) holder.itemView;
                weatherRl.removeAllViews();
                SimpleWeatherView weather = new SimpleWeatherView(mContext,
                        /*width*/layer.getWidth(),/*height*/layer.getHeight(),
                        /*coordinate*/item.getAttr_1(),/*unit*/item.getUnit());
                holder.pageView = weather;
                weatherRl.addView(weather);
                break;
            case TYPE_WEATHER_FORECAST:
                RelativeLayout forecastWeatherRl = (RelativeLayout) holder.itemView;
                forecastWeatherRl.removeAllViews();
                ForecastWeatherView forecastWeather = new ForecastWeatherView(mContext,
                        /*width*/layer.getWidth(),/*height*/layer.getHeight(),
                        /*coordinate*/item.getAttr_1(),/*unit*/item.getUnit());
                holder.pageView = forecastWeather;
                forecastWeatherRl.addView(forecastWeather);
                break;
            case TYPE_TICKER:
                RelativeLayout tickerRL = (RelativeLayout) holder.itemView;
                tickerRL.removeAllViews();
                // The ticker's size passes through LayerView.getLayerWidth/getLayerHeight, while
                // the datetime and weather views take the raw layer size.
                TickerLayout tickerLayout = new TickerLayout(mContext,
                        /*width*/LayerView.getLayerWidth(layer.getWidth()),/*height*/LayerView.getLayerHeight(layer.getHeight()),
                        /*media*/item);
                holder.pageView = tickerLayout;
                tickerRL.addView(tickerLayout);
                break;
            case TYPE_IMAGE:
                // A 324x226 layer always shows the whole image with an empty caption.
                TextImageView image = holder.itemView.findViewById(R.id.imageView);
                // Restores visibility in case bindEmpty hid this view on an earlier bind of the
                // same holder.
                image.setVisibility(View.VISIBLE);
                if (layer.getWidth() == 324 && layer.getHeight() == 226) {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    image.setText("");
                } else if (item.getStretchToFit()) {
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                } else {
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                }
                // Glide decodes off the UI thread and caches the result.
                Glide.with(mContext).load(item.getFullPath()).into(image);
                break;
            default:
                break;
        }
    }

    private SignageVideoView installVideoView(View itemView) {
        // When the layout has no videoView this returns null, and no error listener is attached.
        View placeholder = itemView.findViewById(R.id.videoView);
        if (placeholder == null) {
            return null;
        }
        // Swap the layout's video view for an ExoPlayer view when that engine should be used.
        if (!(placeholder instanceof ExoVideoView) && placeholder.getParent() instanceof ViewGroup
                && ExoVideoView.shouldUse(mContext)) {
            // The Exo view takes the placeholder's index, layout params and id, so later lookups
            // by R.id.videoView and applyStretch reach it. Any failure, including a missing class,
            // is caught as Throwable and the placeholder stays.
            try {
                ViewGroup parent = (ViewGroup) placeholder.getParent();
                int index = parent.indexOfChild(placeholder);
                ViewGroup.LayoutParams params = placeholder.getLayoutParams();
                ExoVideoView exoView = new ExoVideoView(mContext);
                exoView.setId(R.id.videoView);
                parent.removeViewAt(index);
                parent.addView(exoView, index, params);
                SentryLogcatAdapter.e("xxxeasysignage", "video page: using ExoPlayer engine");
                return exoView;
            } catch (Throwable e) {
                SentryLogcatAdapter.e("xxxeasysignage",
                        "video page: ExoPlayer view unavailable, keeping MediaPlayer", e);
            }
        }
        // Null when the layout's view is not a SignageVideoView; callers check for it.
        return placeholder instanceof SignageVideoView ? (SignageVideoView) placeholder : null;
    }

    // With stretch-to-fit the view fills the layer, otherwise it keeps its native size.
    private void applyStretch(View video, Media item) {
        // These are RelativeLayout params, so they only take effect when the video's parent is a
        // RelativeLayout. The four ALIGN_PARENT rules pin every edge to the parent.
        if (item.getStretchToFit()) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) layer.getWidth(), (int) layer.getHeight());
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            video.setLayoutParams(params);
        } else {
            video.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private void bindEmpty(PageHolder holder) {
        // Mark the holder empty so getPageView() returns null, and render nothing.
        holder.isEmpty = true;
        // isEmpty is set even when itemView is not a ViewGroup, so getPageView() still reports the
        // page as absent.
        if (!(holder.itemView instanceof ViewGroup)) return;
        ViewGroup host = (ViewGroup) holder.itemView;
        if (holder.getItemViewType() == TYPE_DATETIME
                || holder.getItemViewType() == TYPE_WEATHER_SIMPLE
                || holder.getItemViewType() == TYPE_WEATHER_FORECAST
                || holder.getItemViewType() == TYPE_TICKER) {
            // These own their child views — drop them so they render nothing.
            host.removeAllViews();
        } else {
            // The other types' surfaces are children of itemView — hide them.
            for (int i = 0; i < host.getChildCount(); i++) {
                // INVISIBLE rather than GONE, so the children keep their layout space.
                host.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
    }

    /** Does this URL point to the local HTML-zip server (http://127.0.0.1:<port>/...)?
     *  A port of 0 or less (server not listening) matches nothing. */
    private boolean isLocalHtmlZipOrigin(String url) {
        try {
            // getPort() is -1 when the URL has no explicit port, so such URLs never match a
            // listening server. Any exception while parsing rejects the URL.
            Uri target = Uri.parse(url);
            return "http".equals(target.getScheme())
                    && "127.0.0.1".equals(target.getHost())
                    && target.getPort() == shared.main.getHtmlZipServerPort()
                    && shared.main.getHtmlZipServerPort() > 0;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onViewRecycled(PageHolder holder) {
        View pageView = holder.pageView;
        // LayerView is told before the page's content is torn down and before pageView is cleared.
        layerView.onPageRecycled(pageView);
        switch (holder.getItemViewType()) {
            case TYPE_DATETIME:
                if (pageView instanceof DateTimeView) {
                    DateTimeView datetimeView = (DateTimeView) pageView;
                    if (datetimeView.countDownTimerWidget != null) {
                        // Stop the countdown so it no longer ticks into a recycled view.
                        datetimeView.countDownTimerWidget.cancel();
                    }
                }
                ((ViewGroup) holder.itemView).removeAllViews();
                break;
            case TYPE_WEATHER_SIMPLE:
                if (pageView instanceof SimpleWeatherView) {
                    ((SimpleWeatherView) pageView).cancelTimer();
                }
                ((ViewGroup) holder.itemView).removeAllViews();
                break;
            case TYPE_WEATHER_FORECAST:
                if (pageView instanceof ForecastWeatherView) {
                    ((ForecastWeatherView) pageView).cancelTimer();
                }
                ((ViewGroup) holder.itemView).removeAllViews();
                break;
            case TYPE_TICKER:
                if (pageView instanceof TickerLayout) {
                    ((TickerLayout) pageView).clean();
                }
                ((ViewGroup) holder.itemView).removeAllViews();
                break;
            case TYPE_WEB:
            case TYPE_HTML_ZIP:
                // Release the whole WebView, not just its child views.
                WebView webComponent = holder.itemView.findViewById(R.id.webView);
                if (webComponent != null) {
                    // The clients are cleared before about:blank loads, so no callbacks, such as
                    // the bind-time script or render-gone handling, reach this adapter during
                    // teardown.
                    webComponent.stopLoading();
                    webComponent.setWebChromeClient(null);
                    webComponent.setWebViewClient(null);
                    webComponent.loadUrl("about:blank");
                    webComponent.removeAllViews();
                }
                ((ViewGroup) holder.itemView).removeAllViews();
                // The WebView has been detached from the view tree by the line above and is only
                // then destroyed.
                if (webComponent != null) {
                    webComponent.destroy();
                }
                break;
            case TYPE_VIDEO:
                // Stop playback so the player releases its decoder.
                SignageVideoView playback = SignageVideoView.find(holder.itemView);
                if (playback != null) {
                    // Exceptions from stopPlayback are swallowed so that recycling continues even
                    // for a player in a bad state.
                    try { playback.stopPlayback(); } catch (Exception ignored) {}
                }
                break;
            case TYPE_IMAGE:
            case TYPE_FALLBACK:
                // Cancel the Glide request bound to this view.
                TextImageView recycleImage = holder.itemView.findViewById(R.id.imageView);
                // Clearing also keeps an older request from landing in this view after it is
                // reused for another media.
                if (recycleImage != null) Glide.with(mContext).clear(recycleImage);
                break;
            default:
                break;
        }
        // clear the pageView
        holder.pageView = null;
        holder.isEmpty = false;  // reset -> bind re-flags it if still/again expired
    }

    @Override
    public boolean onFailedToRecycleView(PageHolder holder) {
        // Tear the view down anyway and let RecyclerView recycle it.
        onViewRecycled(holder);
        return true;
    }

    /**
     * Holds the view LayerView sees for a page: itemView for most types, and the created content
     * view for datetime, weather and ticker pages.
     */
    public static class PageHolder extends RecyclerView.ViewHolder {
        /**
         * Set on every bind and cleared on recycle.
         */
        View pageView;
        /** True when bindEmpty() filled this page because the media's TTL passed:
         *  it renders nothing. */
        boolean isEmpty;

        PageHolder(View itemView) {
            super(itemView);
        }

        public View getPageView() {
            // An expired media's page is reported as absent.
            return isEmpty ? null : pageView;
        }
    }
}
