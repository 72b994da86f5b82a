/*
 * Defines a Forge network channel that carries the machine-gun cosmetic between client and server.
 * A client sends Request to switch the cosmetic on an existing vehicle, or Spawn to create a new
 * vehicle with it already set. The server handler checks the sender, writes the result into the
 * entity's persistent data, rebuilds a State from that data with state() and sends it to nearby
 * players. State packets go to ClientCosmetics on the client, and the StartTracking subscriber
 * resends State whenever a player starts tracking a vehicle. register() must run before any packet
 * is sent, and all three messages share the item and placement encoders.
 */
package ru.mivonex;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "mivonex", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CosmeticNetwork {
    /**
     * Persistent-data boolean key for whether the cosmetic is on; state() combines it with a known
     * item to compute enabled.
     */
    private static final String ENABLED_TAG = "mivonex:machinegun";
    /**
     * Both sides accept a peer with the same protocol string, or one whose version starts with
     * ABSENT or ALLOWVANILLA, so a peer without this channel is not refused at connection time.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("mivonex", "cosmetics"), () -> "5-mounts",
            CosmeticNetwork::compatible, CosmeticNetwork::compatible);
    /**
     * Guards register() so a second call does not register the same discriminators again.
     */
    private static boolean registered;

    /**
     * Shared by client and server; any other non-marker string, for example "4-mounts", returns
     * false.
     */
    private static boolean compatible(String version) {
        return "5-mounts".equals(version) || version.startsWith("ABSENT")
                || version.startsWith("ALLOWVANILLA");
    }

    /**
     * Assigns discriminators 0, 1 and 2, which identify messages on the wire, so both sides must
     * register them the same way. Request and Spawn only travel client to server, and State only
     * travels server to client.
     */
    static void register() {
        if (registered) return;
        registered = true;
        CHANNEL.registerMessage(0, Request.class, Request::encode, Request::decode, Request::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(1, State.class, State::encode, State::decode, State::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(2, Spawn.class, Spawn::encode, Spawn::decode, Spawn::handle,
                Optional.of(NetworkDirection.PLAY_TO_SERVER));
    }

    /**
     * Client request to switch the cosmetic on or off for the entity with the given id; item and
     * placement may arrive as null.
     */
    public record Request(int entityId, boolean enabled, CosmeticItem item, GunPlacement placement) {
        /**
         * Field order must match decode exactly: id, flag, item string, then the placement block.
         */
        void encode(FriendlyByteBuf buffer) {
            buffer.m_130130_(entityId); buffer.writeBoolean(enabled);
            writeItem(buffer, item);
            writePlacement(buffer, placement);
        }

        static Request decode(FriendlyByteBuf buffer) {
            return new Request(buffer.m_130242_(), buffer.readBoolean(),
                    readItem(buffer), readPlacement(buffer));
        }

        /**
         * The checks run in the queued task; a rejected request either returns silently or resends
         * the stored State so the client's view is corrected.
         */
        static void handle(Request request, Supplier<NetworkEvent.Context> source) {
            NetworkEvent.Context context = source.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                if (player == null) return;
                // Ignores ids that resolve to nothing or to a removed entity, targets that isVehicle
                // rejects, and cases where player.m_20280_(target) exceeds 1024.
                Entity target = player.m_284548_().m_6815_(request.entityId);
                if (target == null || target.m_213877_() || player.m_20280_(target) > 1024
                        || !isVehicle(target)) return;
                // Enabling needs both an item and a placement; readItem and readPlacement yield
                // null for unknown or invalid data, so those requests stop here.
                if (request.enabled && (request.placement == null || request.item == null)) return;
                // A disable must name the item currently stored; a mismatched disable changes
                // nothing and only resends the current state.
                if (!request.enabled && state(target).item() != request.item) {
                    send(player, state(target)); return;
                }
                String key = "mivonex:machinegun_owner"; // Server-owned key; never from packet.
                CompoundTag data = target.getPersistentData();
                // A vehicle with no owner key can be claimed by anyone; otherwise only the player
                // whose UUID is stored may change it.
                boolean owns = !data.m_128403_(key) || data.m_128342_(key).equals(player.m_20148_());
                // Changes are also refused while any ServerPlayer other than the sender appears in
                // target.m_146897_().
                boolean shared = target.m_146897_().stream()
                        .anyMatch(passenger -> passenger instanceof ServerPlayer && passenger != player);
                if (!owns || shared) { send(player, state(target)); return; }
                long now = player.m_284548_().m_46467_();
                String lastTickTag = "mivonex:cosmetic_request_tick";
                // Per-player throttle: with a stored value of 100 and now 101, the gap is 1 < 2,
                // so the request is dropped with a state resend.
                if (player.getPersistentData().m_128441_(lastTickTag)
                        && now - player.getPersistentData().m_128454_(lastTickTag) < 2) {
                    send(player, state(target)); return; // Discard rapid duplicates before mutating.
                }
                // The timestamp is recorded only after every check has passed, so rejected
                // requests do not extend the wait.
                player.getPersistentData().m_128356_(lastTickTag, now);
                // Enabling gives ownership to the sender and stores the item id; disabling removes
                // the owner key, so the next player can claim the vehicle.
                if (request.enabled) { data.m_128362_(key, player.m_20148_()); data.m_128359_("mivonex:machinegun_item", request.item.id()); }
                else data.m_128473_(key);
                // The flag is written for both outcomes; disabling stores false instead of
                // removing the key.
                target.getPersistentData().m_128379_(ENABLED_TAG, request.enabled);
                if (request.enabled) {
                    GunPlacement value = request.placement;
                    // Stores the seven floats and the anchor id under the same names that state()
                    // reads back.
                    CompoundTag placement = new CompoundTag();
                    placement.m_128350_("x", value.x()); placement.m_128350_("y", value.y());
                    placement.m_128350_("z", value.z()); placement.m_128350_("scale", value.scale());
                    placement.m_128350_("yaw", value.yaw()); placement.m_128350_("pitch", value.pitch());
                    placement.m_128350_("roll", value.roll()); placement.m_128359_("anchor", value.anchor().id());
                    target.getPersistentData().m_128365_("mivonex:machinegun_placement", placement);
                } else target.getPersistentData().m_128473_("mivonex:machinegun_placement");
                // State is rebuilt from the stored tags rather than echoed from the request, so
                // every client receives what the server kept.
                State current = state(target);
                // Sends only to players whose m_9236_() is the same object as the target's and
                // whose m_20280_ to it is below 16384, which is 128 squared; the request check
                // above uses 1024, which is 32 squared.
                for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
                    if (other.m_9236_() == target.m_9236_()
                            && other.m_20280_(target) < 16384) send(other, current);
                }
            });
            // The packet is marked handled immediately; the queued work runs later.
            context.setPacketHandled(true);
        }
    }

    /**
     * Client request to create a new vehicle of the given registry type with the cosmetic already
     * applied.
     */
    public record Spawn(ResourceLocation type, CosmeticItem item, GunPlacement placement) {
        void encode(FriendlyByteBuf buffer) {
            buffer.m_130085_(type); writeItem(buffer, item);
            writePlacement(buffer, placement);
        }

        static Spawn decode(FriendlyByteBuf buffer) {
            return new Spawn(buffer.m_130281_(), readItem(buffer), readPlacement(buffer));
        }

        static void handle(Spawn request, Supplier<NetworkEvent.Context> source) {
            NetworkEvent.Context context = source.get();
            context.enqueueWork(() -> {
                ServerPlayer player = context.getSender();
                // Only senders passing player.m_7500_() or player.m_20310_(2) may spawn, and both
                // item and placement must be present.
                if (player == null || request.item == null || request.placement == null
                        || !(player.m_7500_() || player.m_20310_(2))) return;
                long now = player.m_284548_().m_46467_();
                String tag = "mivonex:cosmetic_spawn_tick";
                // The spawn throttle has its own tag and a gap of 40: a stored value of 1000
                // blocks requests until now reaches 1040.
                if (player.getPersistentData().m_128441_(tag)
                        && now - player.getPersistentData().m_128454_(tag) < 40) return;
                // Written before the type and position checks, so even a failed spawn starts the
                // wait.
                player.getPersistentData().m_128356_(tag, now);
                // The entity type comes from the packet; the created entity must still pass isVehicle below.
                EntityType<?> entityType = ForgeRegistries.ENTITY_TYPES.getValue(request.type);
                // Unregistered type ids end the request here; m_20615_ can also return null, which
                // is checked next.
                if (entityType == null) return;
                Entity vehicle = entityType.m_20615_(player.m_284548_());
                if (vehicle == null || !isVehicle(vehicle)) return;
                // Offsets the vehicle 7 units along the player's m_146908_ angle: at 0 degrees the
                // position is x - 0, z + 7, and at 90 degrees it is x - 7, z + 0.
                double angle = Math.toRadians(player.m_146908_());
                vehicle.m_7678_(player.m_20185_() - Math.sin(angle) * 7, player.m_20186_(),
                        player.m_20189_() + Math.cos(angle) * 7, player.m_146908_(), 0);
                // All three world checks on the new position must pass; otherwise the player gets
                // the spawn_blocked message and nothing is added.
                if (!player.m_284548_().m_46805_(vehicle.m_20183_())
                        || !player.m_284548_().m_6857_().m_61935_(vehicle.m_20191_())
                        || !player.m_284548_().m_45786_(vehicle)) {
                    player.m_5661_(Component.m_237115_("gui.mivonex.cosmetic.spawn_blocked"), false);
                    return;
                }
                // Cosmetic data is written before m_7967_, so the entity enters the world already
                // configured, with the sender as owner.
                CompoundTag data = vehicle.getPersistentData();
                data.m_128379_(ENABLED_TAG, true);
                data.m_128362_("mivonex:machinegun_owner", player.m_20148_());
                data.m_128359_("mivonex:machinegun_item", request.item.id());
                CompoundTag placement = new CompoundTag();
                GunPlacement value = request.placement;
                placement.m_128350_("x", value.x()); placement.m_128350_("y", value.y());
                placement.m_128350_("z", value.z()); placement.m_128350_("scale", value.scale());
                placement.m_128350_("yaw", value.yaw()); placement.m_128350_("pitch", value.pitch());
                placement.m_128350_("roll", value.roll()); placement.m_128359_("anchor", value.anchor().id());
                data.m_128365_("mivonex:machinegun_placement", placement);
                // State is broadcast only when m_7967_ returns true, using the same radius as for
                // requests.
                if (player.m_284548_().m_7967_(vehicle)) {
                    for (ServerPlayer other : player.f_8924_.m_6846_().m_11314_()) {
                        if (other.m_9236_() == vehicle.m_9236_()
                                && other.m_20280_(vehicle) < 16384) send(other, state(vehicle));
                    }
                }
            });
            context.setPacketHandled(true);
        }
    }

    /**
     * Server-to-client snapshot keyed by entity UUID rather than by network id.
     */
    public record State(UUID entity, boolean enabled, CosmeticItem item, GunPlacement placement) {
        void encode(FriendlyByteBuf buffer) {
            buffer.m_130077_(entity); buffer.writeBoolean(enabled);
            writeItem(buffer, item);
            writePlacement(buffer, placement);
        }

        static State decode(FriendlyByteBuf buffer) {
            return new State(buffer.m_130259_(), buffer.readBoolean(),
                    readItem(buffer), readPlacement(buffer));
        }

        static void handle(State state, Supplier<NetworkEvent.Context> source) {
            NetworkEvent.Context context = source.get();
            // The client call is wrapped in DistExecutor so that ClientCosmetics is only reached
            // on the client dist.
            context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                    () -> () -> ClientCosmetics.receive(state.entity, state.enabled, state.item, state.placement)));
            context.setPacketHandled(true);
        }
    }

    private static void writeItem(FriendlyByteBuf buffer, CosmeticItem item) {
        // An empty id stands for no item.
        buffer.m_130070_(item == null ? "" : item.id());
    }

    /**
     * Returns whatever CosmeticItem.byId gives for the string; the handlers treat a null result as
     * no item.
     */
    private static CosmeticItem readItem(FriendlyByteBuf buffer) {
        return CosmeticItem.byId(buffer.m_130136_(32));
    }

    /**
     * A presence flag comes before the seven floats and the anchor id, so a null placement costs
     * one byte.
     */
    private static void writePlacement(FriendlyByteBuf buffer, GunPlacement placement) {
        buffer.writeBoolean(placement != null);
        if (placement == null) return;
        buffer.writeFloat(placement.x()); buffer.writeFloat(placement.y());
        buffer.writeFloat(placement.z()); buffer.writeFloat(placement.scale());
        buffer.writeFloat(placement.yaw()); buffer.writeFloat(placement.pitch());
        buffer.writeFloat(placement.roll()); buffer.m_130070_(placement.anchor().id());
    }

    private static GunPlacement readPlacement(FriendlyByteBuf buffer) {
        // Every field is read before validation, so a rejected placement still consumes its bytes
        // and the next field stays aligned.
        if (!buffer.readBoolean()) return null;
        float x = buffer.readFloat(), y = buffer.readFloat(), z = buffer.readFloat();
        float scale = buffer.readFloat(), yaw = buffer.readFloat();
        float pitch = buffer.readFloat(), roll = buffer.readFloat();
        String anchor = buffer.m_130136_(32);
        try {
            return new GunPlacement(x, y, z, scale, yaw, pitch, roll, MountAnchor.read(anchor));
        } catch (IllegalArgumentException invalid) {
            // Invalid placements are dropped.
            return null;
        }
    }

    /**
     * Builds the snapshot from the entity's persistent data, where any of the tags may be missing.
     */
    private static State state(Entity entity) {
        GunPlacement placement = null;
        if (entity.getPersistentData().m_128441_("mivonex:machinegun_placement")) {
            CompoundTag tag = entity.getPersistentData().m_128469_("mivonex:machinegun_placement");
            // If the GunPlacement constructor rejects the stored values, placement stays null
            // while enabled may still be true.
            try {
                // Tags without an anchor fall back to AUTO.
                placement = new GunPlacement(tag.m_128457_("x"), tag.m_128457_("y"), tag.m_128457_("z"),
                        tag.m_128457_("scale"), tag.m_128457_("yaw"), tag.m_128457_("pitch"),
                        tag.m_128457_("roll"), tag.m_128441_("anchor")
                        ? MountAnchor.read(tag.m_128461_("anchor")) : MountAnchor.AUTO);
            } catch (IllegalArgumentException ignored) { }
        }
        CompoundTag data = entity.getPersistentData();
        // A missing item key means MACHINEGUN.
        CosmeticItem item = data.m_128441_("mivonex:machinegun_item")
                ? CosmeticItem.byId(data.m_128461_("mivonex:machinegun_item")) : CosmeticItem.MACHINEGUN;
        // Unknown item ids leave the cosmetic disabled.
        return new State(entity.m_20148_(),
                data.m_128471_(ENABLED_TAG) && item != null, item, placement);
    }

    /**
     * Skips clients without this channel, which compatible() still lets connect.
     */
    private static void send(ServerPlayer player, State state) {
        if (CHANNEL.isRemotePresent(player.f_8906_.f_9742_))
            CHANNEL.sendTo(state, player.f_8906_.f_9742_, NetworkDirection.PLAY_TO_CLIENT);
    }

    /**
     * Every vehicle check in this class goes through here, so requests, spawns and tracking accept
     * the same entities.
     */
    static boolean isVehicle(Entity entity) {
        return UniversalVehicleSupport.isVehicle(entity);
    }

    @SubscribeEvent
    public static void tracking(PlayerEvent.StartTracking event) {
        if (event.getEntity() instanceof ServerPlayer player && isVehicle(event.getTarget()))
            send(player, state(event.getTarget()));
    }
}
