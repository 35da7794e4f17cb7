/*
 * Exercises the face and coverage DAO end to end inside one task on a single-thread executor, and
 * `get()` blocks the test until that task finishes. Any assertion failure inside the task is
 * rethrown from `get()` wrapped in an `ExecutionException`. Each step relies on the rows left by
 * the steps before it: insert, batch in send order, mark sent, match time windows, purge by age,
 * then wipe.
 */
package galmetor;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class AiFaceDaoTest {

    private static AiFace face(long person, long entry, long exit) {
        AiFace f = new AiFace();
        f.personID = person;
        f.entryTime = entry;
        f.exitTime = exit;
        // Dwell is whole seconds, truncated by integer division; face 1 spans 10_000 ms, so it
        // gets 10.
        f.dwellTime = (exit - entry) / 1000;
        return f;
    }

    @Test
    public void facesAndCoverageAreKeptSentAndPurged() throws Exception {
        final AiFaceDao dao = GalmeTorDatabase.getDatabase(RuntimeEnvironment.getApplication()).aiFaceDao();
        final long now = System.currentTimeMillis();
        Executors.newSingleThreadExecutor().submit(() -> {
            dao.insert(face(1, now - 20_000, now - 10_000));
            dao.insert(face(2, now - 9_000, now - 5_000));
            // Face 3 ended 49 hours ago, so `deleteOldData(48)` further down removes only it and
            // leaves a count of 2.
            dao.insert(face(3, now - 50 * 3600_000L, now - 49 * 3600_000L));
            assertEquals(3, dao.count());

            // never-sent rows first, then the least recently sent
            List<AiFace> batch = dao.getBatch(2);
            assertEquals(1, batch.get(0).personID);
            dao.markSent(batch.get(0).id, now);
            dao.markSent(batch.get(1).id, now);
            // Both rows returned by the first batch are now marked sent, so the never-sent face 3
            // comes first.
            assertEquals(3, dao.getBatch(1).get(0).personID);

            // strict bounds: a face ending exactly at the window start is outside
            assertEquals(1, dao.getOverlapping(now - 10_000, now).size());
            // Face 1 ends at exactly `now - 10_000`. The first window therefore counts only face
            // 2, and moving the start back by 1 ms brings face 1 in, for 2.
            assertEquals(2, dao.getOverlapping(now - 10_001, now).size());

            AiCoverage span = new AiCoverage();
            span.startMs = now - 30_000;
            span.endMs = now - 29_000;
            long id = dao.insertCoverage(span);
            // The span still ends at `now - 29_000`, so it misses the window; once its end is
            // moved to `now`, it overlaps.
            assertEquals(0, dao.getCoverageOverlapping(now - 10_000, now).size());
            dao.updateCoverageEnd(id, now);
            assertEquals(1, dao.getCoverageOverlapping(now - 10_000, now).size());

            dao.deleteOldData(48);
            assertEquals(2, dao.count());
            dao.deleteAll();
            dao.deleteAllCoverage();
            assertEquals(0, dao.count());
            // A window from 0 to `Long.MAX_VALUE` takes in any stored span, so 0 proves the
            // coverage table is empty.
            assertEquals(0, dao.getCoverageOverlapping(0, Long.MAX_VALUE).size());
            return null;
        }).get();
    }
}
