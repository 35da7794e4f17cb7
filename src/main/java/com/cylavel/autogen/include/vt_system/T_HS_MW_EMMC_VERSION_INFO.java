/*
 * Carries three strings through an Archive, emmc_fwrev, emmc_hwrev and then emmc_cid; because all
 * share one type, swapping the order in one method still compiles but mixes up the values.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class T_HS_MW_EMMC_VERSION_INFO extends Serializer {

    public String emmc_fwrev;
    public String emmc_hwrev;
    public String emmc_cid;

    public void Deserialize(Archive archive) {
        emmc_fwrev = archive.getString();
        emmc_hwrev = archive.getString();
        emmc_cid = archive.getString();
    }

    public void Serialize(Archive archive) {
        archive.put(emmc_fwrev);
        archive.put(emmc_hwrev);
        archive.put(emmc_cid);
    }
}
