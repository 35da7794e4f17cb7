/*
 * Copies a date-and-time record to and from an Archive: the year through the archive's int
 * accessors, then month, day, hour, minute and second as bytes.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class HS_MW_TIME_S extends Serializer {

    public int u16Year;
    public byte u8Day;
    public byte u8Hour;
    public byte u8Minute;
    public byte u8Month;
    public byte u8Second;

    public void Deserialize(Archive archive) {
        // The year comes first in both methods, so reordering one method alone shifts every later
        // field.
        u16Year = archive.getInt();
        u8Month = archive.getByte();
        u8Day = archive.getByte();
        u8Hour = archive.getByte();
        u8Minute = archive.getByte();
        u8Second = archive.getByte();
    }

    public void Serialize(Archive archive) {
        archive.put(u16Year);
        archive.put(u8Month);
        archive.put(u8Day);
        archive.put(u8Hour);
        archive.put(u8Minute);
        archive.put(u8Second);
    }
}
