// Stand-in for Minecraft's net.minecraft.world.entity.Entity, not the game's code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final EntityType<?> type;
    private final Level level;
    private final int id = IDS.incrementAndGet();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final CompoundTag persistentData = new CompoundTag();
    private final List<Entity> passengers = new ArrayList<>();
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    public double f_19854_, f_19855_, f_19856_;
    private float yRot, xRot;
    public float f_19859_, f_19860_;
    public boolean f_19811_;
    public boolean removed, invisible;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID m_20148_() { return uuid; }

    public int m_19879_() { return id; }

    public EntityType<?> m_6095_() { return type; }

    public boolean m_213877_() { return removed; }

    /**
     * Reads a plain field here, while the game's Entity reads this from its synched entity data.
     */
    public boolean m_20145_() { return invisible; }

    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public float m_146908_() { return yRot; }

    public float m_146909_() { return xRot; }

    public double m_20238_(Vec3 point) {
        double dx = x - point.f_82479_, dy = y - point.f_82480_, dz = z - point.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20238_(new Vec3(other.x, other.y, other.z)); }

    public BlockPos m_20183_() { return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z)); }

    public AABB m_20191_() {
        double half = type.width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + type.height, z + half);
    }

    public List<Entity> m_146897_() { return passengers; }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.x = f_19854_ = x;
        this.y = f_19855_ = y;
        this.z = f_19856_ = z;
        this.yRot = f_19859_ = yRot;
        this.xRot = f_19860_ = xRot;
    }

    public SynchedEntityData m_20088_() { return entityData; }

    public Level m_9236_() { return level; }

    public boolean m_20310_(int level) { return false; }

    public CompoundTag getPersistentData() { return persistentData; }
}
