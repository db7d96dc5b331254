// Stand-in for Fresco's DataSubscriber: told by a DataSource when its result is ready or has failed.
package com.facebook.datasource;

public interface DataSubscriber<T> {
    void onNewResult(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);
}
