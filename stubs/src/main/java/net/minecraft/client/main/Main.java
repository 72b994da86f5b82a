// Stand-in for Minecraft's net.minecraft.client.main.Main: the host's part, not the game's code. It loads the mods the way
// Forge does, starts a single-player world in the integrated server and is driven by commands typed on standard input.
package net.minecraft.client.main;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.minecraft.client.Camera;
import net.minecraft.client.InputType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.locale.Language;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.fml.loading.moddiscovery.ModFile;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

public final class Main {
    private static final int FRAME_SCALE = 2;
    public final Minecraft minecraft;
    public final MinecraftServer server = new MinecraftServer();
    public ServerLevel serverLevel;
    public ServerPlayer serverPlayer;
    private int mouseX, mouseY;

    private Main(Minecraft minecraft) { this.minecraft = minecraft; }

    public static void main(String[] args) throws Exception {
        String gameDir = "run";
        int width = 480, height = 270;
        // Only --gameDir, --width and --height are read, and any other option throws, while
        // Minecraft's Main ignores options it does not know and defaults to an 854 by 480 window.
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--gameDir" -> gameDir = args[i + 1];
                case "--width" -> width = Integer.parseInt(args[i + 1]);
                case "--height" -> height = Integer.parseInt(args[i + 1]);
                default -> throw new IllegalArgumentException("Unknown option " + args[i]);
            }
        }
        Main host = start(Path.of(gameDir), width, height);
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = input.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (line.trim().equals("quit")) break;
            host.run(line.trim());
        }
    }

    /** Loads the mods as Forge does and starts a world, as single player does. */
    public static Main start(Path gameDir, int width, int height) throws Exception {
        System.setProperty("java.awt.headless", "true");
        Files.createDirectories(gameDir.resolve("config"));
        FMLPaths.setGameDir(gameDir);
        List<ModFile> codeFiles = new ArrayList<>(), modFiles = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            ModFile file = modFile(Path.of(entry));
            if (file != null) codeFiles.add(file);
        }
        modFiles.addAll(codeFiles);
        Path mods = gameDir.resolve("mods"), packs = gameDir.resolve("resourcepacks");
        if (Files.isDirectory(mods)) try (Stream<Path> files = Files.list(mods)) {
            for (Path path : files.sorted().toList()) {
                ModFile file = modFile(path);
                if (file != null) modFiles.add(file);
            }
        }
        new ModList(modFiles);
        List<Path> roots = new ArrayList<>(modFiles.stream().map(ModFile::root).toList());
        if (Files.isDirectory(packs)) try (Stream<Path> folders = Files.list(packs)) {
            roots.addAll(folders.filter(Files::isDirectory).sorted().toList());
        }
        Language.load(roots);
        Main host = new Main(new Minecraft(gameDir.toFile(), width, height, roots));
        List<Class<?>> modClasses = new ArrayList<>();
        for (ModFile file : codeFiles) {
            try (Stream<Path> classes = Files.walk(file.root())) {
                for (Path path : classes.filter(p -> p.toString().endsWith(".class") && !p.toString().contains("META-INF")).toList()) {
                    String name = file.root().relativize(path).toString().replace(File.separatorChar, '.').replace('/', '.');
                    Class<?> type = Class.forName(name.substring(0, name.length() - ".class".length()), false, Main.class.getClassLoader());
                    if (type.isAnnotationPresent(Mod.class)) modClasses.add(type);
                    Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                    // Only FORGE-bus subscribers that list CLIENT are registered here, while Forge
                    // also registers MOD-bus subscribers on each mod's own bus.
                    if (subscriber != null && subscriber.bus() == Mod.EventBusSubscriber.Bus.FORGE && List.of(subscriber.value()).contains(Dist.CLIENT))
                        MinecraftForge.EVENT_BUS.register(type);
                }
            }
        }
        // Each @Mod class is only constructed through its no-argument constructor and no setup
        // events follow, unlike Forge, which then fires the common and client setup events.
        for (Class<?> type : modClasses) type.getDeclaredConstructor().newInstance();
        host.startWorld();
        return host;
    }

    private static ModFile modFile(Path path) throws Exception {
        if (Files.isDirectory(path)) return Files.isRegularFile(path.resolve("META-INF/mods.toml")) ? new ModFile(path, path.getFileName().toString()) : null;
        if (!Files.isRegularFile(path) || !path.toString().endsWith(".jar")) return null;
        Path root = FileSystems.newFileSystem(path).getPath("/");
        return Files.isRegularFile(root.resolve("META-INF/mods.toml")) ? new ModFile(root, path.getFileName().toString()) : null;
    }

    /** A server level and a client level sharing one entity list, and the player on both sides, connected. */
    private void startWorld() {
        List<Entity> entities = new ArrayList<>();
        serverLevel = new ServerLevel(entities);
        ClientLevel clientLevel = new ClientLevel(entities);
        UUID id = UUID.randomUUID();
        serverPlayer = new ServerPlayer(server, serverLevel, id);
        LocalPlayer player = new LocalPlayer(clientLevel, id);
        for (var each : List.of(serverPlayer, player)) {
            each.m_7678_(0, 64, 0, 0, 0);
            each.creative = true;
        }
        Connection client = new Connection(null), remote = new Connection(serverPlayer);
        client.peer = remote;
        remote.peer = client;
        for (SimpleChannel channel : NetworkRegistry.channels()) {
            client.remoteChannels.put(channel.name(), channel.version());
            remote.remoteChannels.put(channel.name(), channel.version());
        }
        serverPlayer.f_8906_ = new ServerGamePacketListenerImpl(remote);
        server.m_6846_().m_11314_().add(serverPlayer);
        minecraft.f_91073_ = clientLevel;
        minecraft.f_91074_ = player;
        minecraft.connection = new ClientPacketListener(client);
    }

    /** Runs one command, then the tasks queued for the client and server threads. */
    public void run(String command) {
        System.out.println("> " + command);
        Screen before = minecraft.f_91080_;
        String[] words = command.split("\\s+");
        try {
            Screen screen = minecraft.f_91080_;
            switch (words[0]) {
                case "inventory" -> minecraft.m_91152_(new CreativeModeInventoryScreen());
                case "click" -> mouse(words, () -> screen.m_6375_(mouseX, mouseY, button(words, 3)));
                case "release" -> mouse(words, () -> screen.m_6348_(mouseX, mouseY, button(words, 3)));
                case "drag" -> mouse(words, () -> screen.m_7979_(mouseX, mouseY, button(words, 5), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
                case "scroll" -> mouse(words, () -> screen.m_6050_(mouseX, mouseY, Double.parseDouble(words[3])));
                case "type" -> command.substring(5).chars().forEach(c -> screen.m_5534_((char) c, 0));
                case "key" -> screen.m_7933_(words[1].equals("escape") ? Screen.ESCAPE : EditBox.BACKSPACE, 0, 0);
                case "tick" -> {
                    for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick();
                }
                case "wait" -> Thread.sleep(Long.parseLong(words[1]));
                case "resize" -> {
                    minecraft.guiWidth = Integer.parseInt(words[1]);
                    minecraft.guiHeight = Integer.parseInt(words[2]);
                    if (screen != null) screen.init(minecraft, minecraft.guiWidth, minecraft.guiHeight);
                }
                case "render" -> render(words.length > 1 ? new File(words[1]) : null);
                case "summon" -> summon(words);
                case "gamemode" -> {
                    serverPlayer.creative = words[1].equals("creative");
                    if (minecraft.f_91074_ != null) minecraft.f_91074_.creative = serverPlayer.creative;
                }
                case "logout" -> {
                    MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                    minecraft.f_91073_ = null;
                    minecraft.f_91074_ = null;
                    minecraft.connection = null;
                    server.m_6846_().m_11314_().clear();
                }
                default -> System.out.println("unknown command");
            }
            runTasks();
        } catch (Exception exception) {
            System.out.println("error: " + exception);
        }
        if (minecraft.f_91080_ != before)
            System.out.println("screen: " + (minecraft.f_91080_ == null ? "none" : minecraft.f_91080_.getClass().getName()));
    }

    private static int button(String[] words, int index) { return words.length > index ? Integer.parseInt(words[index]) : 0; }

    private void mouse(String[] words, java.util.function.BooleanSupplier input) {
        mouseX = Integer.parseInt(words[1]);
        mouseY = Integer.parseInt(words[2]);
        minecraft.lastInputType = InputType.MOUSE;
        if (minecraft.f_91080_ != null) System.out.println(input.getAsBoolean() ? "handled" : "not handled");
    }

    public void runTasks() {
        while (minecraft.runTasks() | server.runTasks()) {
        }
    }

    private void tick() {
        if (minecraft.f_91073_ != null) minecraft.f_91073_.gameTime++;
        serverLevel.gameTime++;
        // A tick here only advances both levels' game time, ticks the screen and posts the client
        // tick events, while Minecraft's tick also moves the player and entities and ticks the
        // integrated server.
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (minecraft.f_91080_ != null) minecraft.f_91080_.m_86600_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        runTasks();
    }

    private void summon(String[] words) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(words[1]));
        if (type == null) throw new IllegalArgumentException("Unknown entity type " + words[1]);
        Entity entity = type.m_20615_(serverLevel);
        entity.m_7678_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), words.length > 5 ? Float.parseFloat(words[5]) : 0, 0);
        serverLevel.m_7967_(entity);
        System.out.println("summoned " + words[1] + " #" + entity.m_19879_() + " " + entity.m_20148_());
        // Every player within 128 blocks starts tracking at once, while in Minecraft the range
        // depends on the entity type's tracking range and the view distance.
        for (ServerPlayer player : server.m_6846_().m_11314_())
            if (player.m_20280_(entity) <= 128 * 128) MinecraftForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, entity));
    }

    /** Draws one frame: the world from the player's eyes, then the open screen; lists the strings drawn. */
    public List<GuiGraphics.Text> render(File file) throws Exception {
        int width = minecraft.guiWidth, height = minecraft.guiHeight;
        BufferedImage image = new BufferedImage(width * FRAME_SCALE, height * FRAME_SCALE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        graphics.scale(FRAME_SCALE, FRAME_SCALE);
        RenderSystem.graphics = graphics;
        RenderSystem.width = width;
        RenderSystem.height = height;
        graphics.setColor(new Color(0x7BA4FF));
        graphics.fillRect(0, 0, width, height);
        GuiGraphics gui = new GuiGraphics(graphics);
        try {
            if (minecraft.f_91073_ != null && minecraft.f_91074_ != null) renderWorld();
            if (minecraft.f_91080_ != null) {
                minecraft.f_91080_.m_88315_(gui, mouseX, mouseY, 1.0F);
                gui.m_280262_();
            }
        } finally {
            RenderSystem.graphics = null;
            RenderSystem.focal = 0;
        }
        System.out.println("frame: " + (minecraft.f_91080_ == null ? "no screen" : minecraft.f_91080_.getClass().getName()));
        for (GuiGraphics.Text text : gui.drawn) System.out.println("  " + text.x() + "," + text.y() + " " + text.text());
        if (file != null) ImageIO.write(image, "png", file);
        return gui.drawn;
    }

    private void renderWorld() {
        LocalPlayer player = minecraft.f_91074_;
        // The eye sits a fixed 1.62 above the feet here, while Minecraft's camera uses the
        // entity's current eye height, which is lower while crouching.
        Camera camera = new Camera(new Vec3(player.m_20185_(), player.m_20186_() + 1.62, player.m_20189_()), player.m_146908_(), player.m_146909_());
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252529_.m_252977_(camera.pitch()));
        pose.m_252781_(Axis.f_252436_.m_252977_(camera.yaw() + 180.0F));
        RenderSystem.focal = (float) (minecraft.guiHeight / 2.0 / Math.tan(Math.toRadians(35)));
        MultiBufferSource.BufferSource buffers = MultiBufferSource.m_109898_(new BufferBuilder(4096));
        for (Entity entity : minecraft.f_91073_.m_104735_()) {
            if (entity.m_213877_() || entity.m_20145_()) continue;
            // Every entity is drawn at full brightness here, while Minecraft passes the light
            // level at the entity's position.
            minecraft.m_91290_().m_114384_(entity, entity.m_20185_() - camera.m_90583_().f_82479_, entity.m_20186_() - camera.m_90583_().f_82480_,
                    entity.m_20189_() - camera.m_90583_().f_82481_, entity.m_146908_(), 1.0F, pose, buffers, LightTexture.m_109885_(15, 15));
        }
        buffers.m_109911_();
        // Only the AFTER_ENTITIES stage is posted, once per frame, while Forge posts every stage
        // in turn as the level renders.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, 1.0F, camera));
        RenderSystem.focal = 0;
    }
}
