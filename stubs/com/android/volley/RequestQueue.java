// Stand-in for Volley's RequestQueue: only handed to ImageLoader; the stand-ins run their requests on ImageFetch.POOL.
package com.android.volley;

public class RequestQueue {
}
