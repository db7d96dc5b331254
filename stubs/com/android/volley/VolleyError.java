// Stand-in for Volley's VolleyError: the failure handed to ImageLoader.ImageListener.onErrorResponse.
package com.android.volley;

public class VolleyError extends Exception {
    public VolleyError(Throwable cause) {
        super(cause);
    }
}
