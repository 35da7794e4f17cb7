/*
 * Starts one media item across every LayerView child of the main layout and keeps video layers in
 * lockstep. play resets each valid layer to the item and posts its slideshow. When video layers
 * are involved, it polls every 10 ms for up to one second until each has a playback, then starts
 * them together. If every valid layer already shows that video, the reload is skipped and the
 * layers are seeked back to zero instead. While a group of two or more video layers is active,
 * completions are counted; once all live layers finish, each is paused and seeked to 0, and after
 * every seek reports back they start together. The three lists and playRound are shared state,
 * reset by clear or by a new play, and the callbacks hop to the UI thread before touching them.
 */
package valbetro.easysignage;

import android.util.Log;
import android.view.View;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.ArrayList;
import java.util.List;

class SyncedMediaLayoutController {
    private static final String LOG_PREFIX = "sync_media_layout";

    private final CommonMainActivity main;

    /**
     * Video layers in the current synced group; it only stays filled while the group holds at
     * least two live layers, because setSyncedVideoRestartLayers clears it otherwise.
     */
    private final List<LayerView> syncedVideoRestartLayers = new ArrayList<>();
    /**
     * Group members whose video has ended since the last restart round; duplicates are skipped so
     * each layer counts once.
     */
    private final List<LayerView> completedSyncedVideoRestartLayers = new ArrayList<>();
    /**
     * Layers whose seek to 0 has finished in the current restart round, also without duplicates.
     */
    private final List<LayerView> seekedSyncedVideoRestartLayers = new ArrayList<>();
    /**
     * True only while the group holds more than one layer; onLayerCompleted does nothing
     * otherwise.
     */
    private boolean syncedVideoRestartActive = false;
    /** Counts the plays; a readiness poll stops once a newer play has begun. */
    private int playRound = 0;

    SyncedMediaLayoutController(CommonMainActivity main) {
        this.main = main;
    }

    void play(int mediaIndex) {
        playMediaLayoutOnLayers(getActiveLayerViews(), mediaIndex);
    }

    void clear() {
        clearSyncedVideoRestartLayers();
    }

    /**
     * Moves to the UI thread before reading or changing the shared lists.
     */
    void onLayerCompleted(final LayerView layerView) {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Completions from layers outside the current group, or while no group is active,
                // are ignored.
                if (!syncedVideoRestartActive || !syncedVideoRestartLayers.contains(layerView)) {
                    return;
                }

                if (!completedSyncedVideoRestartLayers.contains(layerView)) {
                    completedSyncedVideoRestartLayers.add(layerView);
                }
                Log.d(main.TAG, LOG_PREFIX + " completed " + getLayerSyncLogName(layerView)
                        + " completed=" + completedSyncedVideoRestartLayers.size()
                        + " active=" + getActiveSyncedVideoRestartLayerCount());

                // The threshold counts only group layers that are still alive and have a playback,
                // so a destroyed layer does not hold up the restart; for example, with three
                // members and one destroyed, two completions are enough.
                if (completedSyncedVideoRestartLayers.size() >= getActiveSyncedVideoRestartLayerCount()) {
                    seekAndStartSyncedVideoLayers(new ArrayList<>(syncedVideoRestartLayers), "completion");
                }
            }
        });
    }

    /**
     * Only direct LayerView children count. Without a main layout the list is empty, and play then
     * only resets the sync state.
     */
    private List<LayerView> getActiveLayerViews() {
        List<LayerView> layers = new ArrayList<>();
        if (main.mainLayout == null) {
            return layers;
        }

        for (int i = 0; i < main.mainLayout.getChildCount(); i++) {
            View child = main.mainLayout.getChildAt(i);
            if (child instanceof LayerView) {
                layers.add((LayerView) child);
            }
        }
        return layers;
    }

    private void playMediaLayoutOnLayers(List<LayerView> layers, int mediaIndex) {
        // Drops the previous item's group and counts so a late completion or seek from it cannot
        // trigger a restart, and ends the previous item's readiness poll.
        clearSyncedVideoRestartLayers();
        playRound++;

        // If every layer is already on this video, they are rewound instead of reloaded.
        if (restartCurrentVideoLayersIfPossible(layers, mediaIndex)) {
            return;
        }

        List<LayerView> preparedLayers = new ArrayList<>();
        List<LayerView> videoLayers = new ArrayList<>();

        for (LayerView layerView : layers) {
            // prepareMediaLayoutLayer returns false both for invalid layers and for non-video
            // items, so the else branch re-checks validity to keep non-video layers while dropping
            // invalid ones.
            boolean isVideo = prepareMediaLayoutLayer(layerView, mediaIndex);
            if (isVideo) {
                preparedLayers.add(layerView);
                videoLayers.add(layerView);
            } else if (isValidMediaLayoutLayer(layerView, mediaIndex)) {
                preparedLayers.add(layerView);
            }
        }

        Log.d(main.TAG, LOG_PREFIX + " request mediaIndex=" + mediaIndex
                + " activeLayers=" + layers.size()
                + " preparedLayers=" + preparedLayers.size()
                + " videoLayers=" + videoLayers.size());

        // Each prepared layer loads the new page through its own handler; video layers were marked
        // stopPlayOnPrepare beforehand, and the release step below clears that flag and starts
        // them.
        for (LayerView layerView : preparedLayers) {
            if (layerView != null && layerView.handler != null) {
                layerView.handler.post(layerView.runSlideshow);
            }
        }

        if (!videoLayers.isEmpty()) {
            setSyncedVideoRestartLayers(videoLayers);
            Log.d(main.TAG, LOG_PREFIX + " waiting for initial video prepare count=" + videoLayers.size());
            // The deadline is one second from now. The current round is captured so that a later
            // play ends this poll.
            releaseVideoLayersWhenReady(videoLayers, System.currentTimeMillis() + 1000, playRound);
        }
    }

    /**
     * All conditions must hold. A negative index, or an index equal to the list size, such as 5 on
     * a five-item list, fails.
     */
    private boolean isValidMediaLayoutLayer(LayerView layerView, int mediaIndex) {
        return layerView != null
                && layerView.media != null
                && layerView.handler != null
                && mediaIndex >= 0
                && mediaIndex < layerView.media.size();
    }

    private boolean prepareMediaLayoutLayer(LayerView layerView, int mediaIndex) {
        if (!isValidMediaLayoutLayer(layerView, mediaIndex)) {
            return false;
        }

        // Drops pending slideshow steps and every other queued message, so nothing scheduled for
        // the previous page runs after the switch.
        layerView.handler.removeCallbacks(layerView.runSlideshow);
        layerView.handler.removeCallbacksAndMessages(null);
        layerView.doSync = false;

        layerView.previousPage = layerView.page;
        layerView.page = mediaIndex;
        layerView.isFirstLoop = true;
        layerView.stopPlayOnPrepare = false;
        layerView.syncVideoRestart = false;

        boolean isVideo = "video".equals(layerView.media.get(mediaIndex).getType());
        if (isVideo) {
            layerView.syncVideoRestart = true;
            layerView.stopPlayOnPrepare = true;
            // Clearing the playback makes the readiness poll wait until a playback is set again
            // for the new item.
            layerView.currentPlayback = null;
        }

        Log.d(main.TAG, LOG_PREFIX + " prepare " + getLayerSyncLogName(layerView)
                + " mediaIndex=" + mediaIndex + " isVideo=" + isVideo);
        return isVideo;
    }

    /**
     * Succeeds only when at least two valid layers exist and every one of them is already on
     * mediaIndex, showing a video with a live playback; any valid layer that fails this returns
     * false at once, and invalid layers are skipped. For example, two video layers already on page
     * 3 with playbacks get rewound, while a single layer, or one still loading, takes the full
     * reload path.
     */
    private boolean restartCurrentVideoLayersIfPossible(List<LayerView> layers, int mediaIndex) {
        List<LayerView> restartLayers = new ArrayList<>();
        int validLayers = 0;

        for (LayerView layerView : layers) {
            if (!isValidMediaLayoutLayer(layerView, mediaIndex)) {
                continue;
            }
            validLayers++;

            boolean isVideo = "video".equals(layerView.media.get(mediaIndex).getType());
            if (!isVideo || layerView.page != mediaIndex || layerView.currentPlayback == null) {
                return false;
            }

            restartLayers.add(layerView);
        }

        if (restartLayers.size() <= 1 || restartLayers.size() != validLayers) {
            return false;
        }

        Log.d(main.TAG, LOG_PREFIX + " direct restart command mediaIndex=" + mediaIndex
                + " layers=" + restartLayers.size());
        // The group is registered before seeking, so later completions are counted against it.
        setSyncedVideoRestartLayers(restartLayers);
        seekAndStartSyncedVideoLayers(restartLayers, "command");
        return true;
    }

    // Polls until every video layer has a playback or the timeout passes, then starts them together.
    // A newer play ends the poll.
    private void releaseVideoLayersWhenReady(final List<LayerView> videoLayers, final long timeoutAt, final int round) {
        // A poll from an older round stops here.
        if (round != playRound) {
            return;
        }
        boolean ready = true;
        for (LayerView layerView : videoLayers) {
            // Null or destroyed layers do not hold up readiness.
            if (layerView != null && !layerView.isDestroyed && layerView.currentPlayback == null) {
                ready = false;
                break;
            }
        }

        // The layers are also released once the deadline passes or the layout is gone; the null
        // check on mainLayout keeps the postDelayed below from running without a layout.
        if (ready || System.currentTimeMillis() >= timeoutAt || main.mainLayout == null) {
            Log.d(main.TAG, LOG_PREFIX + " initial release ready=" + ready
                    + " videoLayers=" + videoLayers.size());
            for (LayerView layerView : videoLayers) {
                if (layerView == null || layerView.isDestroyed) {
                    continue;
                }

                // Cleared before the playback check, so a layer whose playback is still missing at
                // the deadline is not left flagged.
                layerView.stopPlayOnPrepare = false;
                if (layerView.currentPlayback == null) {
                    continue;
                }

                // Start failures are logged and ignored per layer, so one failing player does not
                // stop the others from starting.
                try {
                    Log.d(main.TAG, LOG_PREFIX + " initial start " + getLayerSyncLogName(layerView)
                            + " at=" + System.currentTimeMillis());
                    layerView.currentPlayback.start();
                } catch (IllegalStateException e) {
                    SentryLogcatAdapter.e(main.TAG, "MediaPlayer.start() failed (bad state). Ignored.", e);
                } catch (Exception e) {
                    SentryLogcatAdapter.e(main.TAG, "MediaPlayer.start() failed. Ignored.", e);
                }
            }
            return;
        }

        // Re-checks every 10 ms on the main layout's queue; with the one-second deadline that is
        // about a hundred polls at most.
        main.mainLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                releaseVideoLayersWhenReady(videoLayers, timeoutAt, round);
            }
        }, 10);
    }

    /**
     * Only non-destroyed layers join the group, and it becomes active only with two or more. With
     * fewer it is cleared at once, which also resets syncVideoRestart on a lone member; for
     * example, one video layer plus a picture layer gets no restart sync.
     */
    private void setSyncedVideoRestartLayers(List<LayerView> videoLayers) {
        syncedVideoRestartLayers.clear();
        completedSyncedVideoRestartLayers.clear();

        for (LayerView layerView : videoLayers) {
            if (layerView != null && !layerView.isDestroyed) {
                syncedVideoRestartLayers.add(layerView);
            }
        }

        syncedVideoRestartActive = syncedVideoRestartLayers.size() > 1;
        Log.d(main.TAG, LOG_PREFIX + " restart sync active=" + syncedVideoRestartActive
                + " layers=" + syncedVideoRestartLayers.size());
        if (!syncedVideoRestartActive) {
            clearSyncedVideoRestartLayers();
        }
    }

    /**
     * Resets the flag on each former member before emptying the lists, so those layers stop being
     * treated as synced.
     */
    private void clearSyncedVideoRestartLayers() {
        for (LayerView layerView : syncedVideoRestartLayers) {
            if (layerView != null) {
                layerView.syncVideoRestart = false;
            }
        }
        syncedVideoRestartLayers.clear();
        completedSyncedVideoRestartLayers.clear();
        seekedSyncedVideoRestartLayers.clear();
        syncedVideoRestartActive = false;
    }

    private int getActiveSyncedVideoRestartLayerCount() {
        int count = 0;
        for (LayerView layerView : syncedVideoRestartLayers) {
            if (layerView != null && !layerView.isDestroyed && layerView.currentPlayback != null) {
                count++;
            }
        }
        return count;
    }

    /**
     * Runs the first of two phases: each live layer is paused, un-looped and seeked to 0 with
     * fresh callbacks. Starting happens only in startSyncedVideoLayers, once every seek has
     * reported back. Both counters are cleared first so the new round starts at zero.
     */
    private void seekAndStartSyncedVideoLayers(final List<LayerView> layers, final String reason) {
        Log.d(main.TAG, LOG_PREFIX + " restart seek reason=" + reason + " layers=" + layers.size());
        completedSyncedVideoRestartLayers.clear();
        seekedSyncedVideoRestartLayers.clear();

        for (final LayerView layerView : layers) {
            if (layerView == null || layerView.isDestroyed || layerView.currentPlayback == null) {
                continue;
            }

            try {
                layerView.handler.removeCallbacks(layerView.runSlideshow);
                layerView.handler.removeCallbacksAndMessages(null);
                layerView.doSync = false;
                layerView.syncVideoRestart = true;
                layerView.stopPlayOnPrepare = false;
                // With looping off, the end of the video fires a completion instead of wrapping,
                // and that completion drives the next synced restart.
                layerView.currentPlayback.setLooping(false);
                layerView.currentPlayback.setOnCompletionListener(new Runnable() {
                    @Override
                    public void run() {
                        Log.d(main.TAG, LOG_PREFIX + " video completed " + getLayerSyncLogName(layerView)
                                + " at=" + System.currentTimeMillis());
                        onLayerCompleted(layerView);
                    }
                });
                // The listener is set before seekTo so the completion of this seek is not missed.
                layerView.currentPlayback.setOnSeekCompleteListener(new Runnable() {
                    @Override
                    public void run() {
                        onSyncedVideoLayerSeeked(layerView, layers, reason);
                    }
                });
                layerView.currentPlayback.pause();
                Log.d(main.TAG, LOG_PREFIX + " restart seek " + getLayerSyncLogName(layerView)
                        + " reason=" + reason + " at=" + System.currentTimeMillis());
                layerView.currentPlayback.seekTo(0);
            } catch (IllegalStateException e) {
                SentryLogcatAdapter.e(main.TAG, "Synced MediaPlayer seek failed (bad state). Ignored.", e);
            } catch (Exception e) {
                SentryLogcatAdapter.e(main.TAG, "Synced MediaPlayer seek failed. Ignored.", e);
            }
        }
    }

    /**
     * Counts against the list passed in for this round, not the shared group.
     */
    private void onSyncedVideoLayerSeeked(final LayerView layerView, final List<LayerView> layers, final String reason) {
        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layerView == null || !layers.contains(layerView)) {
                    return;
                }

                if (!seekedSyncedVideoRestartLayers.contains(layerView)) {
                    seekedSyncedVideoRestartLayers.add(layerView);
                }
                Log.d(main.TAG, LOG_PREFIX + " restart seeked " + getLayerSyncLogName(layerView)
                        + " reason=" + reason
                        + " seeked=" + seekedSyncedVideoRestartLayers.size()
                        + " active=" + getActiveRestartLayerCount(layers));

                // Once every live layer in the round has seeked, for example 2 of 2, all of them
                // start together.
                if (seekedSyncedVideoRestartLayers.size() >= getActiveRestartLayerCount(layers)) {
                    startSyncedVideoLayers(layers, reason);
                }
            }
        });
    }

    private int getActiveRestartLayerCount(List<LayerView> layers) {
        int count = 0;
        for (LayerView layerView : layers) {
            if (layerView != null && !layerView.isDestroyed && layerView.currentPlayback != null) {
                count++;
            }
        }
        return count;
    }

    private void startSyncedVideoLayers(List<LayerView> layers, String reason) {
        // Resets the seek count so the next round starts from zero.
        seekedSyncedVideoRestartLayers.clear();
        Log.d(main.TAG, LOG_PREFIX + " restart release reason=" + reason + " layers=" + layers.size());

        for (LayerView layerView : layers) {
            if (layerView == null || layerView.isDestroyed || layerView.currentPlayback == null) {
                continue;
            }

            try {
                Log.d(main.TAG, LOG_PREFIX + " restart start " + getLayerSyncLogName(layerView)
                        + " reason=" + reason + " at=" + System.currentTimeMillis());
                layerView.currentPlayback.start();
            } catch (IllegalStateException e) {
                SentryLogcatAdapter.e(main.TAG, "Synced MediaPlayer restart failed (bad state). Ignored.", e);
            } catch (Exception e) {
                SentryLogcatAdapter.e(main.TAG, "Synced MediaPlayer restart failed. Ignored.", e);
            }
        }
    }

    /**
     * Builds a log label; the id lookup is wrapped so an exception from getId leaves the id empty
     * instead of breaking logging.
     */
    private String getLayerSyncLogName(LayerView layerView) {
        if (layerView == null) {
            return "layer=null";
        }

        String layerId = "";
        try {
            if (layerView.layer != null) {
                layerId = layerView.layer.getId();
            }
        } catch (Exception ignored) {
        }
        return "layerIndex=" + layerView.layer_index + " layerId=" + layerId;
    }
}
