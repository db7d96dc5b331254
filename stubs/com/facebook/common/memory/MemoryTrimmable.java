// Stand-in for Fresco's MemoryTrimmable: something that can give memory back (a type only here).
package com.facebook.common.memory;

public interface MemoryTrimmable {
}
