package net.minecraft;

/** Stand-in for Minecraft's translation helper, not the real one: class_2561's look-up as a String. */
public final class class_1074 {
    private class_1074() {
    }

    public static String method_4662(String key, Object... args) {
        return class_2561.method_43469(key, args).getString();
    }
}
