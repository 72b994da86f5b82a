// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths, not Forge's code.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private static Path gameDir = Path.of(".");

    public static void setGameDir(Path directory) { gameDir = directory; }

    public Path get() { return gameDir.resolve("config"); }
}
