// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist, not Forge's code.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
