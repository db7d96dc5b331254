// Stand-in for Fresco's DiskCacheConfig and its builder: settings are accepted and not used (the stand-in keeps no disk cache).
package com.facebook.cache.disk;

import android.content.Context;

import java.io.File;

public class DiskCacheConfig {
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder setBaseDirectoryPath(File path) {
            return this;
        }

        public Builder setBaseDirectoryName(String name) {
            return this;
        }

        public Builder setMaxCacheSize(long size) {
            return this;
        }

        public Builder setMaxCacheSizeOnLowDiskSpace(long size) {
            return this;
        }

        public Builder setMaxCacheSizeOnVeryLowDiskSpace(long size) {
            return this;
        }

        public DiskCacheConfig build() {
            return new DiskCacheConfig();
        }
    }
}
