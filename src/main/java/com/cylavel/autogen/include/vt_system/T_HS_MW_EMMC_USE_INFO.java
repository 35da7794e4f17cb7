/*
 * Carries usage figures through an Archive: emmc_lifetime and emmc_writesize as ints, then
 * emmc_health as an int array, in that order both ways.
 */
package com.cylavel.autogen.include.vt_system;

import com.cylavel.rod.Archive;
import com.cylavel.rod.Serializer;

public class T_HS_MW_EMMC_USE_INFO extends Serializer {

    public int emmc_lifetime;
    public int emmc_writesize;
    public int[] emmc_health;

    public void Deserialize(Archive archive) {
        emmc_lifetime = archive.getInt();
        emmc_writesize = archive.getInt();
        emmc_health = archive.getIntArray();
    }

    public void Serialize(Archive archive) {
        archive.put(emmc_lifetime);
        archive.put(emmc_writesize);
        archive.put(emmc_health);
    }
}
