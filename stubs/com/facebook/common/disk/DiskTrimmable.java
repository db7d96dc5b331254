// Stand-in for Fresco's DiskTrimmable: something that can give disk space back (a type only here).
package com.facebook.common.disk;

public interface DiskTrimmable {
}
