package roomdb;

import androidx.room.Database;

/** The database the player plays from; it also keeps the proof-of-play rows. */
@Database(entities = {Media.class, MediaStat.class, Playlist.class, Layer.class}, version = 1, exportSchema = false)
public abstract class FlexiDB extends PlayerDatabase {
}
