/*
 * Carries a source switch through an Archive as two ints, Window before SourceID, the opposite of
 * declaration order, and both methods keep it.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class S_HS_MW_SOURCE_SWITCH_EVENT extends Serializer {

    public int SourceID;
    public int Window;

    public void Deserialize(Archive archive) {
        Window = archive.getInt();
        SourceID = archive.getInt();
    }

    public void Serialize(Archive archive) {
        archive.put(Window);
        archive.put(SourceID);
    }
}
