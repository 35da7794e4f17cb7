package roomdb;

import androidx.room.Dao;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LayerDao extends BaseDao<Layer> {
    @Query("DELETE FROM layer")
    void delete();

    /** In the order they were stored: the first is the layer that drives synchronisation. */
    @Query("SELECT * FROM layer ORDER BY rowid")
    List<Layer> getLayers();
}
