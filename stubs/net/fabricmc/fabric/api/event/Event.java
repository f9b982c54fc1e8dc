package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Stand-in for Fabric API's event, not the real one: a list of listeners that the host calls. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        this.listeners.add(listener);
    }

    /** Host side: calls every listener in the order they registered. */
    public void invoke(Consumer<T> call) {
        this.listeners.forEach(call);
    }

    /** Host side: a new boot starts without the listeners of an earlier one. */
    public void clear() {
        this.listeners.clear();
    }
}
