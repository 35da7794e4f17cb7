package roomdb;

import androidx.room.Database;

/** The database a new layout is stored in while it downloads; FlexiDB keeps playing meanwhile. */
@Database(entities = {Media.class, MediaStat.class, Playlist.class, Layer.class}, version = 1, exportSchema = false)
public abstract class TempDB extends PlayerDatabase {
}
