// Stand-in for Minecraft's net.minecraft.util.Mth, not the game's code.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    public static double m_14139_(double t, double a, double b) { return a + t * (b - a); }

    public static float m_14179_(float t, float a, float b) { return a + t * (b - a); }

    public static float m_14189_(float t, float a, float b) {
        float delta = (b - a) % 360.0F;
        if (delta >= 180.0F) delta -= 360.0F;
        if (delta < -180.0F) delta += 360.0F;
        return a + t * delta;
    }
}
