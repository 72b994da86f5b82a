// Stand-in for Forge's net.minecraftforge.forgespi.language.IModInfo, not Forge's code.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();
}
