// Stand-in for Volley's NetworkImageView: an ImageView that shows the image at a URL loaded through an ImageLoader.
package com.android.volley.toolbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

import java.util.Map;

public class NetworkImageView extends ImageView {
    private ImageLoader.ImageContainer container;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shown until the image at the URL arrives. */
    public void setDefaultImageResId(int defaultImage) {
        setImageResource(defaultImage);
    }

    public void setImageUrl(String url, Map<String, String> headers, ImageLoader imageLoader) {
        if (container != null) {
            container.cancelRequest();
        }
        // Loads at once, unlike Volley, which waits for layout to learn the view size and clears
        // the view on an empty URL.
        container = imageLoader.get(url, headers, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                loadImageResourceFromNetwork(response);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

    protected void loadImageResourceFromNetwork(ImageLoader.ImageContainer response) {
        setImageBitmap(response.getBitmap());
    }
}
