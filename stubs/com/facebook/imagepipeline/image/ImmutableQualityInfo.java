// Stand-in for Fresco's ImmutableQualityInfo: a plain QualityInfo holder.
package com.facebook.imagepipeline.image;

public class ImmutableQualityInfo implements QualityInfo {
    private final int quality;
    private final boolean goodEnough;
    private final boolean full;

    private ImmutableQualityInfo(int quality, boolean goodEnough, boolean full) {
        this.quality = quality;
        this.goodEnough = goodEnough;
        this.full = full;
    }

    /**
     * The values are stored only, unlike Fresco's QualityInfo, which exposes them through getters.
     */
    public static QualityInfo of(int quality, boolean isOfGoodEnoughQuality, boolean isOfFullQuality) {
        return new ImmutableQualityInfo(quality, isOfGoodEnoughQuality, isOfFullQuality);
    }
}
