package net.minecraft;

/** Stand-in for a Minecraft key binding, not the real one: presses queue until they are read. */
public class class_304 {
    public final String translationKey;
    public final int code;
    private int queuedPresses;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.translationKey = translationKey;
        this.code = code;
    }

    /** True once for each queued press. */
    public boolean method_1436() {
        if (this.queuedPresses == 0) {
            return false;
        }
        this.queuedPresses--;
        return true;
    }

    /** Host side: one press of the key. */
    public void press() {
        this.queuedPresses++;
    }
}
