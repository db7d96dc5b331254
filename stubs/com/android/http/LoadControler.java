// Stand-in for the RequestManager library's LoadControler: the handle of one request; after cancel() no callback follows.
package com.android.http;

public class LoadControler {
    volatile boolean canceled;

    public void cancel() {
        canceled = true;
    }
}
