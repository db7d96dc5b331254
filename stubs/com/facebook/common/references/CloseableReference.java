// Stand-in for Fresco's CloseableReference: holds a value (nothing to release in the stand-in).
package com.facebook.common.references;

public class CloseableReference<T> {
    private final T value;

    public CloseableReference(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }
}
