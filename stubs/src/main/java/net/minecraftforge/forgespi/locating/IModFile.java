// Stand-in for Forge's net.minecraftforge.forgespi.locating.IModFile, not Forge's code.
package net.minecraftforge.forgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);

    String getFileName();
}
