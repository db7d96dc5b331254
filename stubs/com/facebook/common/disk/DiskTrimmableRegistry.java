// Stand-in for Fresco's DiskTrimmableRegistry: where DiskTrimmables sign up.
package com.facebook.common.disk;

public interface DiskTrimmableRegistry {
    void registerDiskTrimmable(DiskTrimmable trimmable);

    void unregisterDiskTrimmable(DiskTrimmable trimmable);
}
