// Stand-in for Forge's net.minecraftforge.common.MinecraftForge and its FORGE event bus, not Forge's code.
package net.minecraftforge.common;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class MinecraftForge {
    public static final Bus EVENT_BUS = new Bus();

    private MinecraftForge() {}

    public static final class Bus {
        private final List<Method> listeners = new CopyOnWriteArrayList<>();

        /** Registers the static @SubscribeEvent methods of a subscriber class. */
        public void register(Class<?> subscriber) {
            for (Method method : subscriber.getDeclaredMethods())
                if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1)
                    listeners.add(method);
        }

        public List<Method> listeners() { return List.copyOf(listeners); }

        /** Calls each method whose parameter type accepts the event. */
        public void post(Object event) {
            // Listeners run in registration order with no priorities or cancellation, and nothing
            // is returned, unlike Forge's bus, whose post reports cancellation.
            for (Method method : listeners) {
                if (!method.getParameterTypes()[0].isInstance(event)) continue;
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException exception) {
                    throw exception.getCause() instanceof RuntimeException runtime ? runtime : new IllegalStateException(exception.getCause());
                } catch (IllegalAccessException exception) {
                    throw new IllegalStateException(exception);
                }
            }
        }
    }
}
