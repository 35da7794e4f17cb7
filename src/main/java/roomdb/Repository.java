/*
 * Reads for playback go to flexiDB. stageLayout writes a new layout into tempDB, and
 * commitStagedLayout reads it back and rewrites flexiDB through copyLayout. Both writes replace
 * layers, playlists and media inside one transaction and leave mediastat alone, so proof-of-play
 * rows survive layout changes. The playlist flag getters look the playlist up through the layer
 * join and fall back to false, or 0, when a layer has none.
 */
package roomdb;

import android.content.Context;

import androidx.room.Room;

import java.util.ArrayList;
import java.util.List;

/**
 * The player's store. The layout that plays and the proof-of-play rows live in FlexiDB; a new
 * layout is staged in TempDB while its files download and then copied over in one transaction.
 * Room refuses the main thread: call it from worker threads.
 */
public class Repository {
    private final FlexiDB flexiDB;
    private final TempDB tempDB;

    public Repository(Context context) {
        // The application context keeps the databases from holding on to the calling activity;
        // each builder names the file it opens.
        flexiDB = Room.databaseBuilder(context.getApplicationContext(), FlexiDB.class, "flexi_db").build();
        tempDB = Room.databaseBuilder(context.getApplicationContext(), TempDB.class, "temp_db").build();
    }

    public List<Layer> getLayers() {
        return flexiDB.layerDao().getLayers();
    }

    /** The layer's media in sort order; empty, never null. */
    public List<Media> getMediabyLayer(String layerId, String layoutId, String playlistId) {
        return flexiDB.mediaDao().loadMedia(layerId, layoutId, playlistId);
    }

    /** The playlist's media targeted at an audience whose key contains the given key. */
    public List<Media> getAudienceMedia(String playlistId, String key) {
        return flexiDB.mediaDao().loadAudienceMedia(playlistId, key);
    }

    public Playlist getPlaylistById(String playlistId) {
        return flexiDB.playlistDao().getPlaylistById(playlistId);
    }

    public boolean getPlaylistHasManualControl(String layerId) {
        Playlist p = flexiDB.playlistDao().getPlaylistByLayer(layerId);
        return p != null && p.isManual_control();
    }

    public boolean getPlaylistShufflePlay(String layerId) {
        Playlist p = flexiDB.playlistDao().getPlaylistByLayer(layerId);
        return p != null && p.isShuffle_play();
    }

    public boolean getPlaylistIs_screen_saver(String layerId) {
        Playlist p = flexiDB.playlistDao().getPlaylistByLayer(layerId);
        return p != null && p.isIs_screen_saver();
    }

    public int getPlaylistReset_Timeout(String layerId) {
        Playlist p = flexiDB.playlistDao().getPlaylistByLayer(layerId);
        // With no playlist the timeout is 0, which the field's own rule treats as never resetting.
        return p == null ? 0 : p.getReset_timeout();
    }

    public void addStat(MediaStat stat) {
        flexiDB.mediaStatDao().insert(stat);
    }

    public List<MediaStat> getMediaStat() {
        return flexiDB.mediaStatDao().getStat();
    }

    /** Drops proof-of-play rows once they are handed over. */
    public void deleteStats(List<MediaStat> stats) {
        flexiDB.mediaStatDao().delete(stats);
    }

    /** Replaces the staged layout with the given one. */
    public synchronized void stageLayout(List<Layer> layers, List<Playlist> playlists, List<Media> media) {
        // Synchronized with getStagedMedia and commitStagedLayout, so a commit never reads layers
        // and playlists from two different staged layouts.
        copyLayout(tempDB, layers, playlists, media);
    }

    /** Every media of the layout that plays. */
    public List<Media> getMedia() {
        return mediaOf(flexiDB, flexiDB.layerDao().getLayers());
    }

    /** Every media of the staged layout. */
    public synchronized List<Media> getStagedMedia() {
        return mediaOf(tempDB, tempDB.layerDao().getLayers());
    }

    /** The staged layout becomes the one that plays. */
    public synchronized void commitStagedLayout() {
        List<Layer> layers = tempDB.layerDao().getLayers();
        // Layers are read once and used both for copying and for collecting their media, so the
        // copied media always belong to the copied layers.
        copyLayout(flexiDB, layers, tempDB.playlistDao().getPlaylists(), mediaOf(tempDB, layers));
    }

    /**
     * Concatenates each layer's media in layer order. A layer with no media adds nothing, and an
     * empty layer list gives an empty result.
     */
    private static List<Media> mediaOf(PlayerDatabase db, List<Layer> layers) {
        List<Media> media = new ArrayList<>();
        for (Layer l : layers) {
            media.addAll(db.mediaDao().loadMedia(l.getId(), l.getLayout_id(), l.getPlaylist_id()));
        }
        return media;
    }

    /**
     * Deletes come before inserts inside runInTransaction. An exception rolls everything back, so
     * the database keeps its previous layout instead of a partial one.
     */
    private static void copyLayout(final PlayerDatabase db, final List<Layer> layers, final List<Playlist> playlists, final List<Media> media) {
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                db.layerDao().delete();
                db.playlistDao().delete();
                db.mediaDao().delete();
                db.layerDao().insert(layers);
                db.playlistDao().insert(playlists);
                db.mediaDao().insert(media);
            }
        });
    }
}
