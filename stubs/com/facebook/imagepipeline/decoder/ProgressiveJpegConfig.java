// Stand-in for Fresco's ProgressiveJpegConfig: which JPEG scans to decode (the stand-in decodes whole images).
package com.facebook.imagepipeline.decoder;

import com.facebook.imagepipeline.image.QualityInfo;

public interface ProgressiveJpegConfig {
    int getNextScanNumberToDecode(int scanNumber);

    QualityInfo getQualityInfo(int scanNumber);
}
