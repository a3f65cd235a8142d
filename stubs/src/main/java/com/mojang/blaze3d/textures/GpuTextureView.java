package com.mojang.blaze3d.textures;

/** Stand-in for Minecraft's texture view: a type only. */
public class GpuTextureView {
}
