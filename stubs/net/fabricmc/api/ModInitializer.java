package net.fabricmc.api;

/** Stand-in for Fabric Loader's common entrypoint, not the real one. */
public interface ModInitializer {
    void onInitialize();
}
