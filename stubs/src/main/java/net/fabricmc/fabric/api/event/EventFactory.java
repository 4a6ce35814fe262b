// Stand-in for Fabric's event factory. It remembers every event so the stand-in host can start the
// mods again with no listeners left from before.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class EventFactory {
    private static final List<Event<?>> EVENTS = new ArrayList<>();

    private EventFactory() {
    }

    public static <T> Event<T> createArrayBacked(Class<T> type, Function<T[], T> invokerFactory) {
        Event<T> event = new Event<>(type, invokerFactory);
        EVENTS.add(event);
        return event;
    }

    public static void clearAllListeners() {
        EVENTS.forEach(Event::clear);
    }
}
