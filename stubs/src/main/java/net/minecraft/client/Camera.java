// Stand-in for Minecraft's net.minecraft.client.Camera, not the game's code.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public record Camera(Vec3 position, float yaw, float pitch) {
    public Vec3 m_90583_() { return position; }
}
