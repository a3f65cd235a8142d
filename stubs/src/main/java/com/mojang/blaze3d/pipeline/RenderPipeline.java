package com.mojang.blaze3d.pipeline;

/** Stand-in for Minecraft's render pipeline: a type only. */
public class RenderPipeline {
}
