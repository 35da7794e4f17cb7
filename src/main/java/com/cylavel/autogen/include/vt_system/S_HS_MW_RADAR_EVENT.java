/*
 * Carries a radar event through an Archive as an int type followed by a string payload, in the
 * same order in both methods.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class S_HS_MW_RADAR_EVENT extends Serializer {

    public String EventData;
    public int EventType;

    public void Deserialize(Archive archive) {
        EventType = archive.getInt();
        EventData = archive.getString();
    }

    public void Serialize(Archive archive) {
        archive.put(EventType);
        archive.put(EventData);
    }
}
