/*
 * Carries a source change event through an Archive: an int event code first, then the whole
 * SourceChangeList passed as one int array to the archive's array accessors.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class S_HS_MW_SOURCE_CHANGE_EVENT extends Serializer {

    public int[] SourceChangeList;
    public int SourceChangeEvent;

    public void Deserialize(Archive archive) {
        SourceChangeEvent = archive.getInt();
        SourceChangeList = archive.getIntArray();
    }

    public void Serialize(Archive archive) {
        archive.put(SourceChangeEvent);
        archive.put(SourceChangeList);
    }
}
