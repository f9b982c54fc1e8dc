package net.minecraft;

/** Stand-in for Minecraft's version constants, not the real ones. */
public final class class_155 {
    private static final class_155 CURRENT = new class_155();

    private class_155() {
    }

    public static class_155 method_16673() {
        return CURRENT;
    }

    public String method_48019() {
        return "1.21 (stand-in)";
    }
}
