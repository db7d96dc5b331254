// Stand-in for Fresco's Supplier: gives a value on demand.
package com.facebook.common.internal;

public interface Supplier<T> {
    T get();
}
