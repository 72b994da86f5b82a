// Stand-in for Forge's net.minecraftforge.forgespi.language.IModFileInfo, not Forge's code.
package net.minecraftforge.forgespi.language;

import java.util.List;

import net.minecraftforge.forgespi.locating.IModFile;

public interface IModFileInfo {
    List<IModInfo> getMods();

    IModFile getFile();
}
