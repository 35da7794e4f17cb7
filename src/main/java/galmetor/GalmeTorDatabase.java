package galmetor;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/** The audience-analytics store: faces seen and the spans the camera covered. */
@Database(entities = {AiFace.class, AiCoverage.class}, version = 2, exportSchema = false)
public abstract class GalmeTorDatabase extends RoomDatabase {
    private static volatile GalmeTorDatabase instance;

    public abstract AiFaceDao aiFaceDao();

    public static GalmeTorDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (GalmeTorDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), GalmeTorDatabase.class, "galmetor_db")
                            .fallbackToDestructiveMigration()
                            .build();
                }
            }
        }
        return instance;
    }
}
