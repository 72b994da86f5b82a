// Stand-in for Minecraft's net.minecraft.server.packs.resources.Resource, not the game's code.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class Resource {
    private final Path file;

    /**
     * Minecraft's Resource holds a pack and stream supplier.
     */
    public Resource(Path file) { this.file = file; }

    public BufferedReader m_215508_() throws IOException { return Files.newBufferedReader(file, StandardCharsets.UTF_8); }
}
