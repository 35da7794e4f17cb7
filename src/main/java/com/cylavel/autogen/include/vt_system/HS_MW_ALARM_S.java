/*
 * Copies a five-byte alarm record to and from an Archive, with Deserialize and Serialize sharing
 * one field order.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class HS_MW_ALARM_S extends Serializer {

    public byte u8Day;
    public byte u8Flag;
    public byte u8Hour;
    public byte u8Minute;
    public byte u8Second;

    public void Deserialize(Archive archive) {
        // The stream starts with u8Flag rather than following declaration order, and Serialize
        // must mirror this.
        u8Flag = archive.getByte();
        u8Day = archive.getByte();
        u8Hour = archive.getByte();
        u8Minute = archive.getByte();
        u8Second = archive.getByte();
    }

    public void Serialize(Archive archive) {
        archive.put(u8Flag);
        archive.put(u8Day);
        archive.put(u8Hour);
        archive.put(u8Minute);
        archive.put(u8Second);
    }
}
