package roomdb;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * One region of a layout: its place and size on the design canvas, the playlist it plays and how
 * its pages change.
 */
@Entity(tableName = "layer")
public class Layer {
    @PrimaryKey
    @NonNull
    private String id;
    private String layout_id;
    private String playlist_id;
    private long width;
    private long height;
    private long left_pos;
    private long top_pos;
    private String transition;
    private boolean show_nav;

    public Layer(@NonNull String id, String layout_id, String playlist_id, long width, long height,
                 long left_pos, long top_pos, String transition, boolean show_nav) {
        this.id = id;
        this.layout_id = layout_id;
        this.playlist_id = playlist_id;
        this.width = width;
        this.height = height;
        this.left_pos = left_pos;
        this.top_pos = top_pos;
        this.transition = transition;
        this.show_nav = show_nav;
    }

    public String getId() {
        return id;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public String getPlaylist_id() {
        return playlist_id;
    }

    public long getWidth() {
        return width;
    }

    public long getHeight() {
        return height;
    }

    public long getLeft_pos() {
        return left_pos;
    }

    public long getTop_pos() {
        return top_pos;
    }

    public String getTransition() {
        return transition == null ? "" : transition;
    }

    public boolean getShowNav() {
        return show_nav;
    }

    public Layer copy() {
        return new Layer(id, layout_id, playlist_id, width, height, left_pos, top_pos, transition, show_nav);
    }
}
