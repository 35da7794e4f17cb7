/*
 * Carries a source signal change through an Archive as two ints, source then status, with
 * Deserialize reading exactly the order that Serialize writes.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class S_HS_MW_SOURCE_SIGNAL_EVENT extends Serializer {

    public int SignalChangeSource;
    public int SignalChangeStatus;

    public void Deserialize(Archive archive) {
        SignalChangeSource = archive.getInt();
        SignalChangeStatus = archive.getInt();
    }

    public void Serialize(Archive archive) {
        archive.put(SignalChangeSource);
        archive.put(SignalChangeStatus);
    }
}
