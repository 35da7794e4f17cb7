/*
 * Room DAO over the media table. It adds a full wipe and four read queries to BaseDao's
 * operations, and three of those queries order rows by sort and then by filename. The schedule and
 * audience queries compare stored date, time and filter text directly in SQL, so their results
 * depend on how those columns are formatted.
 */
package roomdb;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MediaDao extends BaseDao<Media> {

    @Query("DELETE FROM media")
    void delete();

    @Query("SELECT * FROM media WHERE layer_id = :layer_id AND layout_id = :layout_id AND playlist_id = :playlist_id ORDER BY sort ASC, filename ASC")
    List<Media> loadMedia(String layer_id, String layout_id, String playlist_id);

    /**
     * Matches default_playlist against the exact text 'True', so a stored 1 or 'true' would not
     * match; the rows come back in no fixed order.
     */
    @Query("SELECT m.* FROM media m join playlist p ON m.playlist_id = p.id WHERE (p.default_playlist = 'True')")
    List<Media> getMediaForDefaultPlaylist();

    /**
     * 'Next' rows are kept when their end date is after schDate, or when it falls on the same date
     * with an end time at or after schTime. Times are compared as text, so '09:00' orders
     * correctly, but '9:00' sorts after '10:00'.
     */
    @Query("SELECT * FROM media WHERE (attr_4 = 'Current' AND (date(ttl_end_date) > date(:schDate) AND ((ttl_start_time || ':00' < :schTime AND '23:00:00' > :schTime) OR (ttl_start_time || ':00' <= :schTime AND '23:59:59' > :schTime)) and (abs(ttl_end_date - :schDate) = 0 AND (ttl_end_time || ':00' - :schTime) > 0)))or (attr_4 = 'Next' AND (date(ttl_end_date) > date(:schDate) or (date(ttl_end_date) = date(:schDate) and ttl_end_time >= :schTime))) ORDER BY sort ASC, filename COLLATE NOCASE ASC")
    List<Media> getCurrentandNextScheduleMedia(String schDate, String schTime);

    /**
     * The subquery picks a single targeting id: the first, by filter text, among rows whose filter
     * appears inside :key. The outer query then returns that layer's media whose attr_5 equals it.
     * If nothing matches, the subquery yields NULL and the result is empty.
     */
    @Query("SELECT * FROM media WHERE layer_id = :layer_id AND attr_5 = (" +
            "SELECT audience_targeting_id FROM media " +
            "WHERE attr_3 = 1 " +
            "AND audience_targeting = :brand_id " +
            "AND :key LIKE '%' || audience_targeting_filter || '%' " +
            "ORDER BY audience_targeting_filter ASC LIMIT 1" +
            ") ORDER BY sort ASC, filename COLLATE NOCASE ASC")
    List<Media> loadAudienceMedia(String layer_id, String brand_id);

}
