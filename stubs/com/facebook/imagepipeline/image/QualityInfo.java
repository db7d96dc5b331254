// Stand-in for Fresco's QualityInfo: the quality of a progressive JPEG scan (a type only here).
package com.facebook.imagepipeline.image;

public interface QualityInfo {
}
