/*
 * Adds to BaseDao a delete of every mediastat row, a delete of the one row whose id equals
 * stat_id, and a read of all rows.
 */
package roomdb;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface MediaStatDao extends BaseDao<MediaStat> {
    @Query("DELETE FROM mediastat")
    void delete();

    @Query("DELETE FROM mediastat where id=:stat_id")
    void delete(int stat_id);

    @Query("SELECT * FROM mediastat")
    List<MediaStat> getStat();
}
