/*
 * Room DAO for the ai_face and ai_coverage tables: inserts, marking a face as sent, updating a
 * coverage end, purging by age or wholesale, counting, and reading either a batch ordered by send
 * time or the rows whose time span overlaps a window.
 */
package galmetor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import java.util.List;

@Dao
public interface AiFaceDao {
    @Insert
    void insert(AiFace face);

    @Insert
    long insertCoverage(AiCoverage coverage);

    @Query("SELECT * FROM ai_face ORDER BY last_sent_at ASC, id ASC LIMIT :limit")
    List<AiFace> getBatch(int limit);

    @Query("DELETE FROM ai_face")
    void deleteAll();

    /**
     * Cutoff is now in UTC milliseconds minus hours × 3,600,000; with hours = 24, rows whose
     * exit_time is more than 86,400,000 ms in the past are deleted.
     */
    @Query("DELETE FROM ai_face WHERE exit_time < (strftime('%s', 'now') * 1000) - (:hours * 60 * 60 * 1000)")
    void deleteOldData(int hours);

    @Query("SELECT COUNT(*) FROM ai_face")
    int count();

    @Query("UPDATE ai_face SET last_sent_at = :sentAt WHERE id = :id")
    void markSent(long id, long sentAt);

    @Query("UPDATE ai_coverage SET end_ms = :endMs WHERE id = :id")
    void updateCoverageEnd(long id, long endMs);

    @Query("DELETE FROM ai_coverage WHERE end_ms < (strftime('%s', 'now') * 1000) - (:hours * 60 * 60 * 1000)")
    void deleteOldCoverage(int hours);

    @Query("DELETE FROM ai_coverage")
    void deleteAllCoverage();

    /**
     * Strict overlap test on both ends: with from = 1000 and to = 2000, a face spanning 500–1500
     * matches, but 2000–3000 and 0–1000 only touch the window and are excluded.
     */
    @Query("SELECT * FROM ai_face WHERE entry_time < :to AND exit_time > :from ORDER BY entry_time ASC")
    List<AiFace> getOverlapping(long from, long to);

    @Query("SELECT * FROM ai_coverage WHERE start_ms < :to AND end_ms > :from ORDER BY start_ms ASC")
    List<AiCoverage> getCoverageOverlapping(long from, long to);
}
