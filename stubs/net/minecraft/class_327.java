package net.minecraft;

/** Stand-in for Minecraft's text renderer, not the real one: every character is 6 pixels wide. */
public class class_327 {
    public int method_1727(String text) {
        return text == null ? 0 : text.length() * 6;
    }
}
