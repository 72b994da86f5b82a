/*
 * Mod entry point that runs the cosmetic network registration when constructed.
 */
package ru.mivonex;

import net.minecraftforge.fml.common.Mod;

@Mod(MivoNexMod.MOD_ID)
public final class MivoNexMod {
    public static final String MOD_ID = "mivonex";

    public MivoNexMod() {
        CosmeticNetwork.register();
    }

}
