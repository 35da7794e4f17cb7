/*
 * Carries the mutable state for one tracked person: a position and size, entry and last-seen times
 * both set to the constructor's now, and counters that start at zero.
 */
package galmetor;

public class TrackedFace {
    public long personID;
    public float cx, cy, size;
    public long entryTime;
    public long lastSeen;
    public long attentionMs;
    public int missed;

    public TrackedFace(long personID, float cx, float cy, float size, long now) {
        this.personID = personID;
        this.cx = cx;
        this.cy = cy;
        this.size = size;
        this.entryTime = now;
        this.lastSeen = now;
        this.attentionMs = 0;
        this.missed = 0;
    }
}
