// Stand-in for Fabric's events: listeners in registration order, called through one invoker.
package net.fabricmc.fabric.api.event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {
    private final Class<T> type;
    private final Function<T[], T> invokerFactory;
    private final List<T> listeners = new ArrayList<>();
    private T invoker;

    Event(Class<T> type, Function<T[], T> invokerFactory) {
        this.type = type;
        this.invokerFactory = invokerFactory;
        rebuild();
    }

    public void register(T listener) {
        listeners.add(listener);
        rebuild();
    }

    public T invoker() {
        return invoker;
    }

    /** Drops every listener, for the stand-in host when it starts the mods again. */
    void clear() {
        listeners.clear();
        rebuild();
    }

    @SuppressWarnings("unchecked")
    private void rebuild() {
        invoker = invokerFactory.apply(listeners.toArray((T[]) Array.newInstance(type, 0)));
    }
}
