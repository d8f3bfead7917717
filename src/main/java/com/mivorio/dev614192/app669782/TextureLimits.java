/*
 * Static width and height limits shared across the process, zero until something sets them.
 */
package com.mivorio.dev614192.app669782;

/**
 * The largest bitmap a hardware canvas can draw, recorded by MaxTextureSizeLinearLayout.
 */
public final class TextureLimits {
    public static int maxWidth;
    public static int maxHeight;

    private TextureLimits() {
    }
}
