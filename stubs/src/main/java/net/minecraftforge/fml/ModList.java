// Stand-in for Forge's net.minecraftforge.fml.ModList, not Forge's code.
package net.minecraftforge.fml;

import java.util.List;

import net.minecraftforge.forgespi.language.IModFileInfo;

public final class ModList {
    private static ModList instance;
    private final List<IModFileInfo> files;

    public ModList(List<? extends IModFileInfo> files) {
        this.files = List.copyOf(files);
        instance = this;
    }

    /**
     * Null until constructed; the newest instance replaces it.
     */
    public static ModList get() { return instance; }

    public List<IModFileInfo> getModFiles() { return files; }
}
