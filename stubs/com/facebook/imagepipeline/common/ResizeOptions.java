// Stand-in for Fresco's ResizeOptions: the wished decode size (the stand-in decodes at full size).
package com.facebook.imagepipeline.common;

public class ResizeOptions {
    public final int width;
    public final int height;

    public ResizeOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
