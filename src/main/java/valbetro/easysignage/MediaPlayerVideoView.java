/*
 * Adapts the platform MediaPlayer video view from FastVideoView to the SignageVideoView interface,
 * so video pages can hold it like the other engine view that MediaPagerAdapter may swap in. Each
 * listener setter wraps the caller's SignageVideoView callback in a MediaPlayer listener: prepared
 * events pass the player wrapped in a MediaPlayerPlayback, and errors pass a text built from the
 * what and extra codes. asView hands back this same object.
 */
package valbetro.easysignage;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.View;

import com.warnyul.android.widget.FastVideoView;

/**
 * Video page view backed by the platform MediaPlayer through FastVideoView.
 */
public class MediaPlayerVideoView extends FastVideoView implements SignageVideoView {

    public MediaPlayerVideoView(Context context) {
        super(context);
    }

    public MediaPlayerVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaPlayerVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnPreparedListener(final SignageVideoView.OnPreparedListener listener) {
        // A null listener clears the platform listener instead of being wrapped, since a wrapper
        // would throw when onPrepared later called it.
        if (listener == null) {
            super.setOnPreparedListener(null);
            return;
        }
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                listener.onPrepared(new SignageVideoView.MediaPlayerPlayback(mediaPlayer));
            }
        });
    }

    @Override
    public void setOnErrorListener(final SignageVideoView.OnErrorListener listener) {
        // Returning true from the platform listener marks the error as handled;
        // the caller-supplied listener gets a descriptive string.
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                // A null listener is still wrapped here, so errors are marked handled and only the
                // message is dropped.
                if (listener != null) {
                    listener.onError("MediaPlayer error what=" + what + " extra=" + extra);
                }
                return true;
            }
        });
    }

    @Override
    public View asView() {
        return this;
    }
}
