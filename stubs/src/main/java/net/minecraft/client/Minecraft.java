// Stand-in for Minecraft's net.minecraft.client.Minecraft, not the game's code.
package net.minecraft.client;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.ResourceManager;

public final class Minecraft {
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public final File f_91069_;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public ClientPacketListener connection;
    public InputType lastInputType = InputType.NONE;
    public int guiWidth, guiHeight;
    private final ResourceManager resourceManager;
    private final SoundManager soundManager = new SoundManager();
    private final EntityRenderDispatcher dispatcher = new EntityRenderDispatcher();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(File gameDirectory, int guiWidth, int guiHeight, List<java.nio.file.Path> packs) {
        f_91069_ = gameDirectory;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        resourceManager = new ResourceManager(packs);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    public ResourceManager m_91098_() { return resourceManager; }

    public SoundManager m_91106_() { return soundManager; }

    public EntityRenderDispatcher m_91290_() { return dispatcher; }

    public ClientPacketListener m_91403_() { return connection; }

    public InputType m_264529_() { return lastInputType; }

    public void m_91152_(Screen screen) {
        // This only stores the screen and initialises it, while Minecraft's setScreen also calls
        // removed on the old screen and, given null with no level loaded, opens the title screen
        // instead.
        f_91080_ = screen;
        if (screen != null) screen.init(this, guiWidth, guiHeight);
    }

    /** Queues a task for the client thread; the main loop runs it. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Runs the queued tasks; false when there were none. */
    public boolean runTasks() {
        boolean ran = false;
        for (Runnable task; (task = tasks.poll()) != null; ran = true) task.run();
        return ran;
    }
}
