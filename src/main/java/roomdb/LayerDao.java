package roomdb;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
public interface LayerDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<Layer> layers);

    @Query("DELETE FROM layer")
    void delete();

    /** In the order they were stored: the first is the layer that drives synchronisation. */
    @Query("SELECT * FROM layer ORDER BY rowid")
    List<Layer> getLayers();
}
