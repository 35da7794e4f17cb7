/*
 * Keeps the RelativeLayout that shows a layout's layers, with one LayerView per Layer indexed by
 * layer id. refreshSelective and restoreAllAudienceLayers swap the media of selected layers: they
 * query the repository on a background thread using copies of the view map and the active-layer
 * set, then apply the results on the UI thread. lastAudienceKey ties each background result to its
 * request, and the UI step drops any result whose key no longer matches. audienceActiveLayers
 * records which layers show targeted media, so a later call can put them back on their full
 * playlist.
 */
package valbetro.easysignage;

import android.content.Context;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import roomdb.Layer;
import roomdb.Media;
import roomdb.Repository;

public class LayoutView
{
    /**
     * Maps layer id to its LayerView in layer order; refresh rebuilds it and clean empties it.
     */
    private final LinkedHashMap<String, LayerView> viewsById = new LinkedHashMap<>();
    /**
     * Ids of layers that currently show audience-filtered media; it is replaced after each applied
     * refreshSelective and emptied by restoreAllAudienceLayers.
     */
    private final LinkedHashSet<String> audienceActiveLayers = new LinkedHashSet<>();

    private RelativeLayout mainLayout;
    private Context context;
    /**
     * Key of the latest audience request; volatile because callers write it while the UI-thread
     * callbacks read it.
     */
    private volatile String lastAudienceKey;

    public LayoutView(RelativeLayout mlayout, Context context)
    {
        mainLayout = mlayout;
        this.context = context;
    }

    public int getChildCount()
    {
        return mainLayout.getChildCount();
    }

    public void clean()
    {
        shared.main.videoPath = "";
        // Each LayerView gets its own clean() before the container detaches all views, and
        // viewsById is cleared as well, so later selective refreshes cannot reach views that were
        // removed.
        for (int i = 0; i < mainLayout.getChildCount(); i++)
        {
            if (mainLayout.getChildAt(i) instanceof LayerView)
            {
                ((LayerView) mainLayout.getChildAt(i)).clean();
            }
        }
        mainLayout.removeAllViews();
        mainLayout.invalidate();
        viewsById.clear();
        shared.main.startDeletingFiles();

        if (shared.main.surfaceView != null)
        {
            shared.main.surfaceView = null;
        }
    }

    public void refresh(Repository mRepository, List<Layer> mLayers)
    {
        // Starts from an empty container, so views are added in list order, each with its index i,
        // and the first one becomes shared.main.currentLayer.
        clean();

        for (int i = 0; i < mLayers.size(); i++)
        {
            Layer l = mLayers.get(i);

            LayerView v = new LayerView(mainLayout, mRepository, l, context, i);

            if (i == 0)
            {
                shared.main.currentLayer = v;
            }

            mainLayout.addView(v);
            // With duplicate layer ids the later view replaces the earlier one in the map, while
            // both stay in the container.
            viewsById.put(l.getId(), v);
        }
    }

    public void setAudienceKey(String key)
    {
        lastAudienceKey = key;
    }

    private boolean isCurrentAudienceRequest(String requestKey)
    {
        // A null request matches only a null stored key; otherwise strings must be equal, so
        // request "A" against a stored "B" is rejected.
        if (requestKey == null)
        {
            return lastAudienceKey == null;
        }
        return requestKey.equals(lastAudienceKey);
    }

    public void refreshSelective(ArrayList<String> layerIDs, String audienceKey)
    {
        if (shared.main == null || shared.main.mRepository == null)
        {
            return;
        }
        if (layerIDs == null || audienceKey == null)
        {
            return;
        }

        // Copies are taken on the calling thread, so the worker thread never iterates the live
        // collections.
        final LinkedHashSet<String> previousLayers = new LinkedHashSet<>(audienceActiveLayers);
        final Map<String, LayerView> viewsSnapshot = new LinkedHashMap<>(viewsById);

        new Thread(() ->
        {
            Map<String, List<Media>> updates = new LinkedHashMap<>();

            for (String layerId : layerIDs)
            {
                // For each requested layer, the audience media of its playlist are fetched and
                // only items whose layer id equals this layer are kept; a layer with no match
                // stays out of updates and keeps what it shows.
                if (layerId == null || layerId.isEmpty())
                {
                    continue;
                }
                LayerView lv = viewsSnapshot.get(layerId);
                if (lv == null || lv.layer == null)
                {
                    continue;
                }

                String playlistId = lv.layer.getPlaylist_id();
                List<Media> all = shared.main.mRepository.getAudienceMedia(playlistId, audienceKey);
                List<Media> targeted = new ArrayList<>();
                if (all != null)
                {
                    for (Media m : all)
                    {
                        if (m != null && layerId.equals(m.getLayer_id()))
                        {
                            targeted.add(m);
                        }
                    }
                }
                if (!targeted.isEmpty())
                {
                    updates.put(layerId, targeted);
                }
            }

            // Layers targeted before but not now go back to their full playlist
            Map<String, List<Media>> restores = new LinkedHashMap<>();
            // Layers that were targeted before but are absent now get their full playlist back;
            // for example, previous {L1,L2} with updates {L2} restores only L1.
            LinkedHashSet<String> stillActive = new LinkedHashSet<>(previousLayers);
            stillActive.removeAll(updates.keySet());
            for (String layerId : stillActive)
            {
                LayerView lv = viewsSnapshot.get(layerId);
                if (lv == null || lv.layer == null)
                {
                    continue;
                }

                List<Media> playlist = shared.main.mRepository.getMediabyLayer(lv.layer.getId(), lv.layer.getLayout_id(), lv.layer.getPlaylist_id());
                if (playlist != null && !playlist.isEmpty())
                {
                    restores.put(layerId, playlist);
                }
            }

            // With nothing to apply, no UI work is posted, and the active set and key stay
            // unchanged.
            if (updates.isEmpty() && restores.isEmpty())
            {
                return;
            }

            shared.main.runOnUiThread(() ->
            {
                // The result is applied only if lastAudienceKey equals this request's key at this
                // moment, so the key must already be set to it, for example through
                // setAudienceKey, and a newer request's key makes this result obsolete.
                if (!isCurrentAudienceRequest(audienceKey))
                {
                    return;
                }

                for (Map.Entry<String, List<Media>> e : updates.entrySet())
                {
                    // Views are looked up again in the live map, because refresh may have replaced
                    // them while the worker ran; ids that are gone are skipped.
                    LayerView lv = viewsById.get(e.getKey());
                    if (lv != null)
                    {
                        lv.applyAudienceMedia(e.getValue());
                    }
                }

                for (Map.Entry<String, List<Media>> e : restores.entrySet())
                {
                    LayerView lv = viewsById.get(e.getKey());
                    if (lv != null)
                    {
                        lv.applyAudienceMedia(e.getValue());
                    }
                }

                // Only layers that received targeted media count as active; restored layers leave
                // the set.
                audienceActiveLayers.clear();
                audienceActiveLayers.addAll(updates.keySet());
                setAudienceKey(audienceKey);
            });
        }).start();
    }

    /**
     * Restores all layers that were previously targeted by audience messages
     * back to their full playlist.
     */
    public void restoreAllAudienceLayers()
    {
        if (shared.main == null || shared.main.mRepository == null)
        {
            return;
        }
        // With no targeted layers nothing needs restoring, and no thread is started.
        if (audienceActiveLayers.isEmpty())
        {
            return;
        }

        final LinkedHashSet<String> activeLayers = new LinkedHashSet<>(audienceActiveLayers);
        final Map<String, LayerView> viewsSnapshot = new LinkedHashMap<>(viewsById);

        new Thread(() ->
        {
            Map<String, List<Media>> restores = new LinkedHashMap<>();
            for (String layerId : activeLayers)
            {
                LayerView lv = viewsSnapshot.get(layerId);
                if (lv == null || lv.layer == null)
                {
                    continue;
                }

                List<Media> playlist = shared.main.mRepository.getMediabyLayer(lv.layer.getId(), lv.layer.getLayout_id(), lv.layer.getPlaylist_id());
                if (playlist != null && !playlist.isEmpty())
                {
                    restores.put(layerId, playlist);
                }
            }

            if (restores.isEmpty())
            {
                return;
            }

            shared.main.runOnUiThread(() ->
            {
                // The restore is applied only while lastAudienceKey is null, so the caller must
                // clear it with setAudienceKey(null) first; otherwise the restore is discarded and
                // the active set is kept.
                if (!isCurrentAudienceRequest(null))
                {
                    return;
                }

                for (Map.Entry<String, List<Media>> e : restores.entrySet())
                {
                    LayerView lv = viewsById.get(e.getKey());
                    if (lv != null)
                    {
                        lv.applyAudienceMedia(e.getValue());
                    }
                }

                audienceActiveLayers.clear();
                setAudienceKey(null);
            });
        }).start();
    }
}
