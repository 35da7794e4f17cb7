package roomdb;

import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Update;

import java.util.List;

/** The writes every DAO of the player's databases shares. */
public interface BaseDao<T> {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(List<T> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(T item);

    @Delete
    void delete(List<T> list);

    @Update
    void update(List<T> list);
}
