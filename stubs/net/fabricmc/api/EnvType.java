package net.fabricmc.api;

/** Stand-in for Fabric Loader's side marker, not the real one. */
public enum EnvType {
    CLIENT,
    SERVER
}
