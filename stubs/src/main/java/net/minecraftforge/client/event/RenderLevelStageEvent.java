// Stand-in for Forge's net.minecraftforge.client.event.RenderLevelStageEvent, not Forge's code.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;

public class RenderLevelStageEvent {
    /**
     * Only AFTER_ENTITIES here; Forge's Stage is a class naming many stages.
     */
    public enum Stage { AFTER_ENTITIES }

    private final Stage stage;
    private final PoseStack pose;
    private final float partialTick;
    private final Camera camera;

    public RenderLevelStageEvent(Stage stage, PoseStack pose, float partialTick, Camera camera) {
        this.stage = stage;
        this.pose = pose;
        this.partialTick = partialTick;
        this.camera = camera;
    }

    public Stage getStage() { return stage; }

    public PoseStack getPoseStack() { return pose; }

    public float getPartialTick() { return partialTick; }

    public Camera getCamera() { return camera; }
}
