/*
 * Declares the playlist table's queries; PlaylistDao_Impl implements each of them by hand.
 */
package roomdb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface PlaylistDao {
    /**
     * A playlist whose id already exists replaces the stored row instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Playlist> playlists);

    @Query("DELETE FROM playlist")
    void delete();

    @Query("SELECT * FROM playlist")
    List<Playlist> getPlaylists();

    /**
     * Null when no row has the id.
     */
    @Query("SELECT * FROM playlist WHERE id = :id")
    Playlist getPlaylistById(String id);

    /** The playlist the given layer plays, or null. */
    @Query("SELECT playlist.* FROM playlist JOIN layer ON layer.playlist_id = playlist.id WHERE layer.id = :layer_id LIMIT 1")
    Playlist getPlaylistByLayer(String layer_id);
}
