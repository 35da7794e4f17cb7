package valbetro.easysignage;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.VideoSize;
import androidx.media3.exoplayer.ExoPlayer;

import io.sentry.android.core.SentryLogcatAdapter;

import util.Hisense;
import util.Philips;

/**
 * ExoPlayer-backed video view and playback engine switch.
 *
 * <p>The engine choice is a local setting, which a value pushed from the portal overrides
 * (see {@link #getRemoteMode()}):</p>
 * <ul>
 *   <li>{@code auto} (default) — the device brand decides (see {@link #isExoDefaultBrand(String)}).</li>
 *   <li>{@code exoplayer}      — force ExoPlayer on every brand.</li>
 *   <li>{@code mediaplayer}    — force the plain MediaPlayer path on every brand.</li>
 * </ul>
 */
public class ExoVideoView extends TextureView implements SignageVideoView, SignageVideoView.Playback {

    private static final String TAG = "xxxeasysignage";

    // ---- engine selection ----
    public static final String PREF_VIDEO_ENGINE = "video_engine";
    public static final String MODE_AUTO = "auto";
    public static final String MODE_EXOPLAYER = "exoplayer";
    public static final String MODE_MEDIAPLAYER = "mediaplayer";

    /** Mode pushed from the portal settings, or auto when none is set. */
    public static String getRemoteMode() {
        try {
            if (shared.main != null && shared.main.loadedSettings != null) {
                final String v = shared.main.loadedSettings.video_engine;
                // Only the two forcing values override the local setting. A null, "auto" or
                // unknown value, or any failure reading the settings, gives auto.
                if (MODE_EXOPLAYER.equals(v) || MODE_MEDIAPLAYER.equals(v)) return v;
            }
        } catch (Exception ignore) {}
        return MODE_AUTO;
    }

    public static String getMode(Context ctx) {
        try {
            String v = PreferenceManager.getDefaultSharedPreferences(ctx)
                    .getString(PREF_VIDEO_ENGINE, MODE_AUTO);
            // Unknown stored values count as auto, so callers only ever see the three modes.
            if (MODE_EXOPLAYER.equals(v) || MODE_MEDIAPLAYER.equals(v)) return v;
        } catch (Exception ignore) {}
        return MODE_AUTO;
    }

    public static void setMode(Context ctx, String mode) {
        try {
            PreferenceManager.getDefaultSharedPreferences(ctx).edit()
                    .putString(PREF_VIDEO_ENGINE, mode).apply();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "ExoVideoView: could not save video engine mode", e);
        }
    }

    /** Cycles auto → exoplayer → mediaplayer → auto, storing and returning the new mode. */
    public static String cycleMode(Context ctx) {
        final String current = getMode(ctx);
        final String next;
        if (MODE_AUTO.equals(current)) next = MODE_EXOPLAYER;
        else if (MODE_EXOPLAYER.equals(current)) next = MODE_MEDIAPLAYER;
        else next = MODE_AUTO;
        setMode(ctx, next);
        return next;
    }

    /** Human-readable state for the settings dialog / toasts. */
    public static String describeMode(Context ctx) {
        final boolean useExo = shouldUse(ctx);
        final String engine = useExo ? "ExoPlayer" : "MediaPlayer";
        // The portal is checked first here, the same order shouldUse follows.
        if (!MODE_AUTO.equals(getRemoteMode())) {
            return "Video engine: " + engine + " (set by portal)";
        }
        if (MODE_AUTO.equals(getMode(ctx))) {
            return "Video engine: Auto (" + engine + " on " + Build.MANUFACTURER + ")";
        }
        return "Video engine: " + engine + " (forced)";
    }

    /** True when ExoPlayer should be used for this device. */
    public static boolean shouldUse(Context ctx) {
        String mode = getRemoteMode();
        // The portal value takes precedence, and the local setting applies only when the portal
        // says auto.
        if (MODE_AUTO.equals(mode)) mode = getMode(ctx);
        if (MODE_EXOPLAYER.equals(mode)) return true;
        if (MODE_MEDIAPLAYER.equals(mode)) return false;
        return isExoDefaultBrand(Build.MANUFACTURER);
    }

    /** Brands that use ExoPlayer when the mode is auto. */
    static boolean isExoDefaultBrand(String manufacturer) {
        // When the manufacturer is unknown, the MediaPlayer path is used.
        if (manufacturer == null) return false;
        return Hisense.isHisense(manufacturer) || Philips.isPhilips(manufacturer)
                || manufacturer.equalsIgnoreCase("FPD") || manufacturer.equalsIgnoreCase("ViewSonic")
                || manufacturer.equalsIgnoreCase("Raspberry");
    }

    // ---- view internals ----
    private ExoPlayer player;
    private Uri uri;

    private int videoWidth;
    private int videoHeight;

    /** Position recorded from player callbacks; read from any thread. */
    private volatile int lastKnownPositionMs;
    private boolean preparedFired;
    private boolean seekPending;

    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;
    private Runnable onCompletionListener;
    private Runnable onSeekCompleteListener;

    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onPlaybackStateChanged(final int playbackState) {
            if (player == null) return;
            try { lastKnownPositionMs = (int) player.getCurrentPosition(); } catch (Exception ignore) {}

            if (playbackState == Player.STATE_READY) {
                // STATE_READY comes back after every buffering or seek, so this flag keeps
                // onPrepared to once per opened video. releasePlayer resets it.
                if (!preparedFired) {
                    preparedFired = true;
                    if (onPreparedListener != null) onPreparedListener.onPrepared(ExoVideoView.this);
                }
                if (seekPending) {
                    seekPending = false;
                    if (onSeekCompleteListener != null) onSeekCompleteListener.run();
                }
            } else if (playbackState == Player.STATE_ENDED) {
                // The keep-screen-on flag set by start() is cleared once playback ends.
                setKeepScreenOn(false);
                if (onCompletionListener != null) onCompletionListener.run();
            }
        }

        @Override
        public void onPositionDiscontinuity(final Player.PositionInfo oldPosition,
                                            final Player.PositionInfo newPosition,
                                            final int reason) {
            if (player == null) return;
            lastKnownPositionMs = (int) newPosition.positionMs;
            // Only a seek that lands while the player is already READY is reported here. If it is
            // still buffering, the STATE_READY callback reports it instead. Clearing seekPending
            // makes sure it fires once.
            if (reason == Player.DISCONTINUITY_REASON_SEEK && seekPending
                    && player.getPlaybackState() == Player.STATE_READY) {
                seekPending = false;
                if (onSeekCompleteListener != null) onSeekCompleteListener.run();
            }
        }

        @Override
        public void onVideoSizeChanged(final VideoSize videoSize) {
            int w = videoSize.width;
            int h = videoSize.height;
            // The video's width and height are swapped here when it is rotated by 90 or 270
            // degrees. This lets onMeasure use the orientation as shown on screen.
            if (videoSize.unappliedRotationDegrees == 90 || videoSize.unappliedRotationDegrees == 270) {
                final int tmp = w; w = h; h = tmp;
            }
            // Zero sizes and repeated sizes are ignored, so layout is only requested on a real
            // change.
            if (w > 0 && h > 0 && (w != videoWidth || h != videoHeight)) {
                videoWidth = w;
                videoHeight = h;
                requestLayout();
            }
        }

        @Override
        public void onPlayerError(final PlaybackException error) {
            final String message = "ExoPlayer error " + error.getErrorCodeName()
                    + ": " + error.getMessage()
                    + (error.getCause() != null ? " cause=" + error.getCause() : "");
            SentryLogcatAdapter.e(TAG, "ExoVideoView: " + message + " uri=" + uri);
            setKeepScreenOn(false);
            if (onErrorListener != null) onErrorListener.onError(message);
        }
    };

    public ExoVideoView(final Context context) {
        super(context);
    }

    public ExoVideoView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public ExoVideoView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // ---- SignageVideoView ----

    @Override
    public void setVideoPath(final String path) {
        setVideoURI(path == null ? null : Uri.parse(path));
    }

    @Override
    public void setVideoURI(final Uri newUri) {
        uri = newUri;
        openVideo();
    }

    @Override
    public void stopPlayback() {
        releasePlayer();
    }

    @Override
    public int getCurrentPosition() {
        // Copying the field to a local means a release in between cannot null it between the check
        // and the call.
        final ExoPlayer p = player;
        // Only query the player on the main thread; from anywhere else fall back to the last
        // callback-recorded value.
        if (p != null && Looper.myLooper() == Looper.getMainLooper()) {
            try { lastKnownPositionMs = (int) p.getCurrentPosition(); } catch (Exception ignore) {}
        }
        // The result is never negative. It is 0 until the first callback records a position.
        return Math.max(0, lastKnownPositionMs);
    }

    @Override
    public void setOnPreparedListener(final OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    @Override
    public void setOnErrorListener(final OnErrorListener listener) {
        onErrorListener = listener;
    }

    @Override
    public View asView() {
        return this;
    }

    // ---- SignageVideoView.Playback (forwarded to the player) ----

    @Override
    public void start() {
        if (player == null) return;
        player.play();
        setKeepScreenOn(true);
    }

    @Override
    public void pause() {
        if (player == null) return;
        player.pause();
    }

    @Override
    public void seekTo(final int msec) {
        if (player == null) return;
        // The flag is set before seeking so that the callbacks caused by this seek can see it.
        seekPending = true;
        player.seekTo(msec);
    }

    @Override
    public void setLooping(final boolean looping) {
        if (player == null) return;
        // REPEAT_MODE_ONE restarts the same item, so STATE_ENDED and the completion listener are
        // not reached while looping.
        player.setRepeatMode(looping ? Player.REPEAT_MODE_ONE : Player.REPEAT_MODE_OFF);
    }

    @Override
    public void setVolume(final float volume) {
        if (player == null) return;
        // Volume is clamped to the range 0 to 1.
        player.setVolume(Math.max(0f, Math.min(1f, volume)));
    }

    @Override
    public void setOnCompletionListener(final Runnable listener) {
        onCompletionListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(final Runnable listener) {
        onSeekCompleteListener = listener;
    }

    // ---- internals ----

    private void openVideo() {
        // Any previous player is released first. A null uri leaves no player, and every Playback
        // method then does nothing.
        releasePlayer();
        if (uri == null) return;
        try {
            final ExoPlayer p = new ExoPlayer.Builder(getContext()).build();
            p.addListener(playerListener);
            p.setVideoTextureView(this);
            p.setMediaItem(MediaItem.fromUri(uri));
            p.setPlayWhenReady(false); // prepared-but-paused until start() is called, like MediaPlayer
            p.prepare();
            // The player is assigned only after setup succeeds, so the field never holds a
            // half-built player.
            player = p;
        } catch (Throwable t) {
            // Never let the view abort the app: report it through the normal error callback.
            SentryLogcatAdapter.e(TAG, "ExoVideoView: could not create player for " + uri, t);
            releasePlayer();
            if (onErrorListener != null) onErrorListener.onError("ExoPlayer init failed: " + t);
        }
    }

    private void releasePlayer() {
        final ExoPlayer p = player;
        // The field is cleared first, so callbacks and Playback calls already see no player while
        // it is being stopped. The flags are reset so the next video gets a fresh onPrepared and
        // seek state.
        player = null;
        preparedFired = false;
        seekPending = false;
        setKeepScreenOn(false);
        // When there is no player, the call only resets state, so calling it twice has no further
        // effect.
        if (p == null) return;
        try {
            p.removeListener(playerListener);
            p.clearVideoTextureView(this);
            p.stop();
            p.release();
        } catch (Exception e) {
            SentryLogcatAdapter.e(TAG, "ExoVideoView: release failed", e);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaving the window releases the player. After re-attaching, setVideoURI has to be called
        // again.
        releasePlayer();
        super.onDetachedFromWindow();
    }

    /**
     * VideoView-style measure logic: the view takes the video's aspect ratio inside the given
     * spec.
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Until the video size is known, both sizes are 0 and the view takes the default size from
        // the spec.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            final int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
            final int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
            final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
            final int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

            if (widthSpecMode == MeasureSpec.EXACTLY && heightSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                height = heightSpecSize;
                // The cross-products compare aspect ratios without floating point. For a 1920x1080
                // video in an exact 1000x1000 spec, 1920*1000 is more than 1000*1080, so the else
                // branch sets height to 1000*1080/1920 = 562.
                if (videoWidth * height < width * videoHeight) width = height * videoWidth / videoHeight;
                else if (videoWidth * height > width * videoHeight) height = width * videoHeight / videoWidth;
            } else if (widthSpecMode == MeasureSpec.EXACTLY) {
                width = widthSpecSize;
                // The height follows the width to keep the ratio, and integer division rounds it
                // down.
                height = width * videoHeight / videoWidth;
                if (heightSpecMode == MeasureSpec.AT_MOST && height > heightSpecSize) height = heightSpecSize;
            } else if (heightSpecMode == MeasureSpec.EXACTLY) {
                height = heightSpecSize;
                width = height * videoWidth / videoHeight;
                if (widthSpecMode == MeasureSpec.AT_MOST && width > widthSpecSize) width = widthSpecSize;
            } else {
                int w = videoWidth;
                int h = videoHeight;
                // Height is capped first, then width. The second cap can shrink both sizes again,
                // still keeping the ratio.
                if (heightSpecMode == MeasureSpec.AT_MOST && h > heightSpecSize) {
                    h = heightSpecSize;
                    w = h * videoWidth / videoHeight;
                }
                if (widthSpecMode == MeasureSpec.AT_MOST && w > widthSpecSize) {
                    w = widthSpecSize;
                    h = w * videoHeight / videoWidth;
                }
                width = w;
                height = h;
            }
        }
        setMeasuredDimension(width, height);
    }
}
