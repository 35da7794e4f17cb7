/*
 * Carries a single source change through an Archive as two ints, reading and writing
 * SourceChangeEvent before ChangeSource, the opposite of their declaration order.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class S_HS_MW_SINGLE_SOURCE_CHANGE_EVENT extends Serializer {

    public int ChangeSource;
    public int SourceChangeEvent;

    public void Deserialize(Archive archive) {
        SourceChangeEvent = archive.getInt();
        ChangeSource = archive.getInt();
    }

    public void Serialize(Archive archive) {
        archive.put(SourceChangeEvent);
        archive.put(ChangeSource);
    }
}
