/*
 * Row for the ai_coverage table: a span of time in milliseconds, from startMs to endMs.
 */
package galmetor;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "ai_coverage")
public class AiCoverage {
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "start_ms")
    public long startMs;

    @ColumnInfo(name = "end_ms")
    public long endMs;
}
