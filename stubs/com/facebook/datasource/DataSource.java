// Stand-in for Fresco's DataSource: a pending result; subscribe() produces it on the given executor and tells the subscriber there.
package com.facebook.datasource;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public class DataSource<T> {
    private final Callable<T> producer;
    private T result;
    private Throwable failure;

    public DataSource(Callable<T> producer) {
        this.producer = producer;
    }

    public T getResult() {
        return result;
    }

    public void subscribe(final DataSubscriber<T> subscriber, Executor executor) {
        executor.execute(() -> {
            try {
                result = producer.call();
            } catch (Throwable e) {
                failure = e;
            }
            if (failure == null) {
                subscriber.onNewResult(this);
            } else {
                subscriber.onFailure(this);
            }
        });
    }
}
