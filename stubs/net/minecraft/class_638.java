package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Minecraft's client world, not the real one: it holds only its entities. */
public class class_638 {
    private final List<class_1297> entities = new ArrayList<>();

    public Iterable<class_1297> method_18112() {
        return this.entities;
    }

    /** Host side: the launcher's "entities N". */
    public void setEntityCount(int count) {
        this.entities.clear();
        for (int i = 0; i < count; i++) {
            this.entities.add(new class_1297());
        }
    }
}
