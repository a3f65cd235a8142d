package net.fabricmc.loader.api.metadata;

/** Stand-in for Fabric Loader's mod metadata. */
public interface ModMetadata {

    String getId();
}
