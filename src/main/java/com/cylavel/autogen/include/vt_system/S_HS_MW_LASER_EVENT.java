/*
 * Carries a laser event through an Archive as two ints, type before data in both directions, so a
 * round trip keeps each value in place.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class S_HS_MW_LASER_EVENT extends Serializer {

    public int EventData;
    public int EventType;

    public void Deserialize(Archive archive) {
        EventType = archive.getInt();
        EventData = archive.getInt();
    }

    public void Serialize(Archive archive) {
        archive.put(EventType);
        archive.put(EventData);
    }
}
