/*
 * Row for the ai_face table: one tracked person's visit with entry, exit, dwell and attention
 * figures, a tracking flag, a player id string, and when the row was last sent.
 */
package galmetor;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "ai_face")
public class AiFace {
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "person_id")
    public long personID;

    @ColumnInfo(name = "entry_time")
    public long entryTime;

    @ColumnInfo(name = "exit_time")
    public long exitTime;

    @ColumnInfo(name = "dwell_time")
    public long dwellTime;

    @ColumnInfo(name = "attention_secs")
    public long attentionSecs;

    @ColumnInfo(name = "tracking_lost")
    public boolean trackingLost = true;

    @ColumnInfo(name = "player_ds_id")
    public String playerDSID = "";

    /**
     * Stays 0 until markSent stores a send time, so getBatch, which sorts on this column
     * ascending, returns rows never sent before any that were.
     */
    @ColumnInfo(name = "last_sent_at")
    public transient long lastSentAt = 0;
}
