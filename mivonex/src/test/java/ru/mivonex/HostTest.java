/*
 * Starts the test game and checks that the three cosmetic event subscribers are on the Forge event
 * bus and that the cosmetic channel is present on both the client and the server side.
 */
package ru.mivonex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.nio.file.Path;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HostTest {
    @Test
    void startRegistersTheSubscribersAndTheChannelOnBothSides(@TempDir Path folder) throws Exception {
        TestGame game = new TestGame(folder).start();

        // Subscribers are identified by the classes that declare their listener methods.
        Set<Class<?>> subscribers = MinecraftForge.EVENT_BUS.listeners().stream().map(Method::getDeclaringClass).collect(Collectors.toSet());
        assertTrue(subscribers.containsAll(Set.of(CreativeCatalogButton.class, WorldCosmetics.class, CosmeticNetwork.class)), subscribers::toString);
        assertTrue(CosmeticNetwork.CHANNEL.isRemotePresent(game.host.minecraft.m_91403_().m_104910_()));
        assertTrue(CosmeticNetwork.CHANNEL.isRemotePresent(game.host.serverPlayer.f_8906_.f_9742_));
    }
}
