package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/** Stand-in for Fabric Loader's mod container. */
public interface ModContainer {

    ModMetadata getMetadata();
}
