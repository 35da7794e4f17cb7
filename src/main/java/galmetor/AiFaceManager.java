/*
 * Runs all face and coverage database work on one background thread and logs failures instead of
 * passing them to callers. Coverage tracks continuous runs of heartbeats: each heartbeat either
 * opens a new ai_coverage row or stretches the live span in memory. The span's end is written to
 * the database only after it has grown by 30 s, or when the span is closed or replaced. coverageId
 * and coveragePersistedEnd are touched only on the executor thread, while liveCoverage is volatile
 * and replaced with a new array so other threads can read a consistent start and end pair.
 */
package galmetor;

import io.sentry.android.core.SentryLogcatAdapter;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AiFaceManager {
    private static final String TAG = "xxxeasysignage";

    /**
     * A heartbeat more than 10,000 ms after the live end starts a new span instead of extending
     * it.
     */
    static final long COVERAGE_GAP_MS = 10_000;
    /**
     * An extension is written to the database once the end has moved at least 30,000 ms past the
     * last stored end.
     */
    static final long COVERAGE_PERSIST_MS = 30_000;

    private final AiFaceDao dao;
    private final ExecutorService executor;

    /**
     * Zero means no span is open.
     */
    private long coverageId = 0;
    /**
     * Last end value stored for the open span; used to decide when the next write is due.
     */
    private long coveragePersistedEnd = 0;
    /**
     * A two-element array holding start and end, or null; it is swapped for a new array rather
     * than changed in place.
     */
    private volatile long[] liveCoverage = null;

    public AiFaceManager(AiFaceDao dao) {
        this.dao = dao;
        // A single thread runs tasks one at a time in submission order, so for example an insert
        // queued before markSent is applied first.
        this.executor = Executors.newSingleThreadExecutor();
    }

    public void insert(final AiFace face) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.insert(face);
                } catch (Exception e) {
                    // The exception is logged and dropped; the caller gets no signal that the row
                    // was not saved.
                    SentryLogcatAdapter.e(TAG, "galmetor: insert failed: " + e.getMessage());
                }
            }
        });
    }

    public void markSent(final long id, final long sentAt) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.markSent(id, sentAt);
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "galmetor: markSent failed: " + e.getMessage());
                }
            }
        });
    }

    public void deleteAll() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    dao.deleteAll();
                    dao.deleteAllCoverage();
                    // Resetting coverageId forces the next heartbeat to open a new span;
                    // coveragePersistedEnd is left stale but is overwritten when that span starts.
                    coverageId = 0;
                    liveCoverage = null;
                    SentryLogcatAdapter.e(TAG, "galmetor: local rows cleared");
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "galmetor: deleteAll failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Deletes faces and coverage older than purgeHours, then reads up to limit faces, least
     * recently sent first.
     */
    public void purgeAndGetBatch(final int purgeHours, final int limit,
                                  final BatchCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<AiFace> batch = null;
                try {
                    dao.deleteOldData(purgeHours);
                    dao.deleteOldCoverage(purgeHours);
                    batch = dao.getBatch(limit);
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "galmetor: purgeAndGetBatch failed: " + e.getMessage());
                }
                // Called outside the try so the callback always runs on the executor thread,
                // receiving null if the purge or the read threw.
                callback.onBatch(batch);
            }
        });
    }

    public void coverageHeartbeat(final long wallMs) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    long[] live = liveCoverage;
                    // Start a new coverage span unless this heartbeat continues the live one
                    if (coverageId == 0 || live == null ||
                            wallMs < live[1] ||
                            wallMs - live[1] > COVERAGE_GAP_MS) {
                        // Writes the old span's in-memory end before its id is replaced; this does
                        // nothing when no span is open.
                        persistLiveCoverageEnd();
                        AiCoverage row = new AiCoverage();
                        row.startMs = wallMs;
                        row.endMs = wallMs;
                        coverageId = dao.insertCoverage(row);
                        coveragePersistedEnd = wallMs;
                        liveCoverage = new long[]{wallMs, wallMs};
                    } else {
                        // Example: live end 100,000 and heartbeat 108,000 extends to 108,000; a
                        // heartbeat at 111,000 would be 11,000 ms late and start a new span
                        // instead.
                        long newEnd = Math.max(live[1], wallMs);
                        liveCoverage = new long[]{live[0], newEnd};
                        // Example: stored end 100,000; a new end of 125,000 is kept only in
                        // memory, while 130,000 reaches the 30,000 ms threshold and is written.
                        if (newEnd - coveragePersistedEnd >= COVERAGE_PERSIST_MS) {
                            dao.updateCoverageEnd(coverageId, newEnd);
                            coveragePersistedEnd = newEnd;
                        }
                    }
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "galmetor: coverage heartbeat failed: " + e.getMessage());
                }
            }
        });
    }

    public void closeCoverage() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    persistLiveCoverageEnd();
                } catch (Exception e) {
                    SentryLogcatAdapter.e(TAG, "galmetor: closeCoverage failed: " + e.getMessage());
                }
                // Reset even if the final write failed, so the next heartbeat opens a fresh row.
                coverageId = 0;
                liveCoverage = null;
            }
        });
    }

    private void persistLiveCoverageEnd() {
        long[] live = liveCoverage;
        // Writes only when the in-memory end is ahead of the stored one, so repeated closes cause
        // no extra updates.
        if (coverageId != 0 && live != null && live[1] > coveragePersistedEnd) {
            dao.updateCoverageEnd(coverageId, live[1]);
            coveragePersistedEnd = live[1];
        }
    }

    /**
     * May return null; because each published array is never modified, both entries read from it
     * belong to the same span.
     */
    public long[] getLiveCoverage() {
        return liveCoverage;
    }

    public void shutdown() {
        // Tasks already queued still run, but new submissions are rejected by the executor.
        executor.shutdown();
    }

    public interface BatchCallback {
        void onBatch(List<AiFace> batch);
    }
}
