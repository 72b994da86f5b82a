// Stand-in for Forge's net.minecraftforge.fml.loading.moddiscovery.ModFile, not Forge's code.
package net.minecraftforge.fml.loading.moddiscovery;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.forgespi.locating.IModFile;

/** A mod file: a folder or an opened jar whose root holds META-INF/mods.toml. */
public final class ModFile implements IModFile, IModFileInfo {
    /**
     * Finds each modId line by regular expression instead of parsing the TOML, so a matching line
     * anywhere in the file counts.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private final Path root;
    private final String fileName;
    private final List<IModInfo> mods = new ArrayList<>();

    public ModFile(Path root, String fileName) throws java.io.IOException {
        this.root = root;
        this.fileName = fileName;
        Matcher matcher = MOD_ID.matcher(Files.readString(root.resolve("META-INF/mods.toml")));
        while (matcher.find()) {
            String modId = matcher.group(1);
            mods.add(() -> modId);
        }
    }

    public Path root() { return root; }

    @Override public List<IModInfo> getMods() { return mods; }

    @Override public IModFile getFile() { return this; }

    @Override public Path findResource(String... path) { return root.resolve(String.join("/", path)); }

    @Override public String getFileName() { return fileName; }
}
