package galmetor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Follows faces from one detection to the next: each observation joins the nearest track within
 * reach, the rest start new tracks (a new personID each). A track missed MAX_MISSED updates in a
 * row ends and is handed to the listener. Time a face is seen in consecutive updates counts as
 * attention; as every other update looks only at the frame's centre, one missed update between
 * two sightings does not break it.
 */
public class FaceTracker {
    /** Updates a face may go unseen before its track ends (about 2 s at the analysis rate). */
    static final int MAX_MISSED = 15;
    /** A face may move this many of its sizes between updates and still be the same person. */
    private static final float REACH = 1.0f;

    public interface TrackListener {
        void onTrackEnded(TrackedFace track);
    }

    public static class Observation {
        public final float cx, cy, size;

        public Observation(float cx, float cy, float size) {
            this.cx = cx;
            this.cy = cy;
            this.size = size;
        }
    }

    private final TrackListener listener;
    private final List<TrackedFace> tracks = new ArrayList<>();
    private long lastPersonID;

    public FaceTracker(TrackListener listener) {
        this.listener = listener;
    }

    public synchronized void update(List<Observation> observations, long wallMs) {
        List<TrackedFace> unmatched = new ArrayList<>(tracks);
        for (Observation o : observations) {
            TrackedFace nearest = null;
            double best = Double.MAX_VALUE;
            for (TrackedFace t : unmatched) {
                double distance = Math.hypot(o.cx - t.cx, o.cy - t.cy);
                if (distance <= REACH * Math.max(o.size, t.size) && distance < best) {
                    best = distance;
                    nearest = t;
                }
            }
            if (nearest == null) {
                lastPersonID = Math.max(lastPersonID + 1, wallMs);
                tracks.add(new TrackedFace(lastPersonID, o.cx, o.cy, o.size, wallMs));
                continue;
            }
            unmatched.remove(nearest);
            // the update between may have looked only at the frame's centre (FrameScaler's index 1)
            if (nearest.missed <= 1) {
                nearest.attentionMs += wallMs - nearest.lastSeen;
            }
            nearest.cx = o.cx;
            nearest.cy = o.cy;
            nearest.size = o.size;
            nearest.lastSeen = wallMs;
            nearest.missed = 0;
        }
        for (TrackedFace t : unmatched) {
            if (++t.missed >= MAX_MISSED) {
                tracks.remove(t);
                listener.onTrackEnded(t);
            }
        }
    }

    /** Ends every open track now. */
    public synchronized void flush() {
        for (Iterator<TrackedFace> it = tracks.iterator(); it.hasNext(); ) {
            TrackedFace t = it.next();
            it.remove();
            listener.onTrackEnded(t);
        }
    }

    /** Drops every open track without reporting it. */
    public synchronized void discardAll() {
        tracks.clear();
    }
}
