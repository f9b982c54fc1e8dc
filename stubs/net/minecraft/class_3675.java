package net.minecraft;

/** Stand-in for Minecraft's input constants, not the real ones. */
public final class class_3675 {
    public static final Key field_16237 = new Key(-1);

    private class_3675() {
    }

    public static final class class_307 {
        public static final class_307 field_1668 = new class_307();

        private class_307() {
        }
    }

    /**
     * Unlike the game's key, this Key holds a code but no type.
     */
    public static final class Key {
        private final int code;

        private Key(int code) {
            this.code = code;
        }

        public int method_1444() {
            return this.code;
        }
    }
}
