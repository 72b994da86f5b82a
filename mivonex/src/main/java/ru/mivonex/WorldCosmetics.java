/*
 * Draws gun cosmetics on nearby vehicles after entities render, and resets its per-session state
 * on logout. Each client tick syncs the cosmetic state of nearby vehicles. The first frame with a
 * level starts an asynchronous load of mount profiles. Every active, visible entity within 96
 * units of the camera, unless drawing its class failed earlier this session, then gets its base
 * mount, an optional placement adjustment and a frame from UniversalVehicleFrames before its item
 * is drawn into a shared buffer. A generation counter, bumped on logout, lets a load that finishes
 * after its session ends be discarded.
 */
package ru.mivonex;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.slf4j.LoggerFactory;

/**
 * Рисует косметику орудий поверх моделей совместимой техники в окружающем мире.
 *
 * <p>Положение орудия берётся из профиля крепления и кадра техники через {@link UniversalVehicleFrames}.</p>
 */
@Mod.EventBusSubscriber(modid = "mivonex", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class WorldCosmetics {
	/**
	 * One buffer source reused by every frame; all draws queue into it, and it gets its closing
	 * call at the end of each render pass.
	 */
	private static final MultiBufferSource.BufferSource BUFFERS =
			MultiBufferSource.m_109898_(new BufferBuilder(262144));
	private static final Set<Class<?>> UNSUPPORTED = ConcurrentHashMap.newKeySet();
	/**
	 * Set on the first render with a level and cleared on logout, so profiles are requested once
	 * per session.
	 */
	private static boolean profilesRequested;
	/**
	 * The load callback compares this against the value captured at request time; a mismatch means
	 * a logout happened in between.
	 */
	private static volatile int generation;

	@SubscribeEvent
	public static void clientTick(TickEvent.ClientTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			ClientCosmetics.syncNearbyVehicles();
		}
	}

	@SubscribeEvent
	public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
		// Bumped before clearing, so an in-flight profile load sees the change and drops its
		// results.
		generation++;
		ClientCosmetics.clearWorld();
		GunMounts.clear();
		profilesRequested = false;
		UNSUPPORTED.clear();
	}

	@SubscribeEvent
	public static void render(RenderLevelStageEvent event) {
		if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
			return;
		}
		var client = Minecraft.m_91087_();
		if (client.f_91073_ == null) {
			return;
		}
		if (!profilesRequested) {
			profilesRequested = true;
			// Профили читаются вне главного потока; результат устаревшей сессии отбрасывается.
			var requestedGeneration = generation;
			CompletableFuture.supplyAsync(CatalogData::load)
					.thenAccept(entries -> client.execute(() -> {
						if (requestedGeneration == generation) {
							entries.forEach(GunMounts::remember);
						}
					}))
					.exceptionally(error -> {
						LoggerFactory.getLogger(WorldCosmetics.class).warn("Could not load cosmetic mount profiles", error);
						return null;
					});
		}

		Vec3 camera = event.getCamera().m_90583_();
		int drawn = 0;
		try {
			for (Entity entity : client.f_91073_.m_104735_()) {
				if (entity.m_213877_() || entity.m_20145_() || UNSUPPORTED.contains(entity.getClass())
						|| !ClientCosmetics.active(entity.m_20148_())
						|| entity.m_20238_(camera) > 96 * 96) {
					continue;
				}
				CosmeticItem item = ClientCosmetics.item(entity.m_20148_());
				GunMount mount = GunMounts.base(
						ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()),
						item);
				if (mount == null) {
					continue;
				}
				GunPlacement placement = ClientCosmetics.placement(entity.m_20148_());
				if (placement != null) {
					// A placement only transforms an existing base mount; entities with no base
					// mount were already skipped.
					mount = placement.on(mount);
				}
				try {
					Matrix4f frame = UniversalVehicleFrames.relative(
							entity, mount, event.getPartialTick());
					PoseStack pose = new PoseStack();
					pose.m_252931_(event.getPoseStack().m_85850_().m_252922_());
					float partialTick = event.getPartialTick();
					// Translating by the partial-tick-interpolated position minus the camera puts
					// the vehicle in camera-relative space, matching the rotation taken from the
					// event's pose.
					pose.m_85837_(
							Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()) - camera.f_82479_,
							Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) - camera.f_82480_,
							Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()) - camera.f_82481_);
					pose.m_252931_(frame);
					// Нормальная матрица — транспонированная обратная от матрицы позиций.
					pose.m_85850_().m_252943_().set(
							new Matrix3f(pose.m_85850_().m_252922_()).invert().transpose());
					GunCosmeticRenderer.offset(pose, mount);
					GunCosmeticRenderer.draw(pose, BUFFERS,
							LevelRenderer.m_109541_(client.f_91073_, entity.m_20183_()),
							item);
					drawn++;
				} catch (RuntimeException | LinkageError exception) {
					UNSUPPORTED.add(entity.getClass());
					LoggerFactory.getLogger(WorldCosmetics.class)
							.warn("Cosmetic turret adapter unavailable for {}", entity.getClass(), exception);
				}
			}
		} finally {
			// Runs even if the entity loop throws, so draws queued this frame do not carry over to
			// the next.
			BUFFERS.m_109911_();
		}
	}
}
