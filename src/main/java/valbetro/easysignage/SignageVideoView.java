/*
 * Wraps the video widget that a signage page hosts, and the player behind it, in small interfaces
 * so callers can drive playback without touching MediaPlayer directly. find looks up the view with
 * id videoView inside a page and returns it only when that view implements this interface.
 * MediaPlayerPlayback adapts an Android MediaPlayer to Playback by forwarding each call and
 * turning plain Runnable callbacks into MediaPlayer listener types.
 */
package valbetro.easysignage;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;

public interface SignageVideoView {
    interface OnPreparedListener {
        void onPrepared(Playback mediaPlayer);
    }

    interface OnErrorListener {
        void onError(String msg);
    }

    void setOnPreparedListener(OnPreparedListener listener);
    void setOnErrorListener(OnErrorListener listener);

    void setVideoPath(String path);
    void setVideoURI(Uri uri);

    int getCurrentPosition();

    void stopPlayback();

    View asView();

    /**
     * Returns null for a null page and also when the videoView id is absent or belongs to a view
     * of another type, so callers must null-check the result.
     */
    static SignageVideoView find(View page) {
        if (page == null) {
            return null;
        }
        View view = page.findViewById(R.id.videoView);
        if (view instanceof SignageVideoView) {
            return (SignageVideoView) view;
        }
        return null;
    }

    interface Playback {
        void start();
        void pause();
        void seekTo(int msec);
        void setLooping(boolean looping);
        /**
         * One value only; the MediaPlayer adapter applies it to both channels.
         */
        void setVolume(float volume);
        void setOnCompletionListener(Runnable listener);
        void setOnSeekCompleteListener(Runnable listener);
    }

    class MediaPlayerPlayback implements Playback {
        private final MediaPlayer mediaPlayer;

        public MediaPlayerPlayback(MediaPlayer mediaPlayer) {
            this.mediaPlayer = mediaPlayer;
        }

        @Override
        public void start() {
            mediaPlayer.start();
        }

        @Override
        public void pause() {
            mediaPlayer.pause();
        }

        @Override
        public void seekTo(int msec) {
            mediaPlayer.seekTo(msec);
        }

        @Override
        public void setLooping(boolean looping) {
            mediaPlayer.setLooping(looping);
        }

        @Override
        public void setVolume(float volume) {
            // The same level goes to left and right, so the balance is never shifted.
            mediaPlayer.setVolume(volume, volume);
        }

        @Override
        public void setOnCompletionListener(Runnable listener) {
            // A null listener clears the MediaPlayer callback outright instead of being wrapped,
            // which would throw a NullPointerException when the video ends.
            if (listener == null) {
                mediaPlayer.setOnCompletionListener(null);
            } else {
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        listener.run();
                    }
                });
            }
        }

        @Override
        public void setOnSeekCompleteListener(Runnable listener) {
            // Same null handling as the completion listener: null unregisters the callback.
            if (listener == null) {
                mediaPlayer.setOnSeekCompleteListener(null);
            } else {
                mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                    @Override
                    public void onSeekComplete(MediaPlayer mp) {
                        listener.run();
                    }
                });
            }
        }
    }
}
