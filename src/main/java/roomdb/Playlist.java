/*
 * Each constructor argument fills the column of the same name, in the order PlaylistDao_Impl's
 * query passes them, and bindPlaylist writes the values back through the getters.
 */
package roomdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A playlist's name and the flags that steer how a layer plays it. */
@Entity(tableName = "playlist")
public class Playlist {
    @PrimaryKey
    @NonNull
    private String id;
    private String name;
    private boolean current;
    private boolean is_screen_saver;
    private boolean manual_control;
    private boolean shuffle_play;
    /** Seconds without a touch before a manual playlist returns to its first item; 0 never. */
    private int reset_timeout;

    /**
     * PlaylistDao_Impl builds every row through this constructor; the boolean flags arrive already
     * converted from their 0/1 columns.
     */
    public Playlist(@NonNull String id, String name, boolean current, boolean is_screen_saver,
                    boolean manual_control, boolean shuffle_play, int reset_timeout) {
        this.id = id;
        this.name = name;
        this.current = current;
        this.is_screen_saver = is_screen_saver;
        this.manual_control = manual_control;
        this.shuffle_play = shuffle_play;
        this.reset_timeout = reset_timeout;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // A null name is read as "". Because bindPlaylist binds this getter, such a playlist is
        // stored with the empty name instead of NULL.
        return name == null ? "" : name;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isIs_screen_saver() {
        return is_screen_saver;
    }

    public boolean isManual_control() {
        return manual_control;
    }

    public boolean isShuffle_play() {
        return shuffle_play;
    }

    public int getReset_timeout() {
        return reset_timeout;
    }
}
