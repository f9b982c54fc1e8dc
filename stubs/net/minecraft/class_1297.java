package net.minecraft;

/** Stand-in for a Minecraft entity, not the real one: the world only counts them. */
public class class_1297 {
}
