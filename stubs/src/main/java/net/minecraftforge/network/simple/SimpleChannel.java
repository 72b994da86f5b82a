// Stand-in for Forge's net.minecraftforge.network.simple.SimpleChannel, not Forge's code.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

public final class SimpleChannel {
    private record Codec<M>(int index, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Supplier<String> version;
    private final Predicate<String> clientAccepts, serverAccepts;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, Supplier<String> version, Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        this.name = name;
        this.version = version;
        this.clientAccepts = clientAccepts;
        this.serverAccepts = serverAccepts;
    }

    public ResourceLocation name() { return name; }

    public String version() { return version.get(); }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {
        Codec<M> codec = new Codec<>(index, encoder, decoder, handler);
        byIndex.put(index, codec);
        byType.put(type, codec);
    }

    /** True when the other end registered this channel with a version this end accepts. */
    public boolean isRemotePresent(Connection connection) {
        String remote = connection.remoteChannels.get(name);
        return remote != null && (connection.clientSide() ? clientAccepts : serverAccepts).test(remote);
    }

    public <M> void sendToServer(M message) { deliver(message, Minecraft.m_91087_().m_91403_().m_104910_().peer); }

    /**
     * The direction argument is ignored.
     */
    public <M> void sendTo(M message, Connection connection, NetworkDirection direction) { deliver(message, connection.peer); }

    /** Encodes the message into bytes, decodes it at the receiving end and hands it to its handler there. */
    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, Connection receiver) {
        // The handler runs at once on the calling thread, whereas Forge decodes and handles
        // messages on its network thread.
        Codec<M> codec = (Codec<M>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        buffer.m_130130_(codec.index());
        codec.encoder().accept(message, buffer);
        Codec<Object> decoding = (Codec<Object>) byIndex.get(buffer.m_130242_());
        Object decoded = decoding.decoder().apply(buffer);
        NetworkEvent.Context context = new NetworkEvent.Context(receiver);
        decoding.handler().accept(decoded, () -> context);
    }
}
