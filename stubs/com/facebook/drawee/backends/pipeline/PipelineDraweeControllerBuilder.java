// Stand-in for Fresco's controller builder: the built controller loads its request's image into the view and tells the listener.
package com.facebook.drawee.backends.pipeline;

import android.graphics.Bitmap;
import android.net.Uri;

import com.android.volley.toolbox.ImageFetch;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PipelineDraweeControllerBuilder {
    private static int count;
    private ImageRequest request;
    private ControllerListener<? super ImageInfo> listener;

    public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
        this.request = request;
        return this;
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        return setImageRequest(uri == null ? null : ImageRequestBuilder.newBuilderWithSource(uri).build());
    }

    public PipelineDraweeControllerBuilder setControllerListener(ControllerListener<? super ImageInfo> listener) {
        this.listener = listener;
        return this;
    }

    /** The stand-in keeps nothing from the old controller. */
    public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
        return this;
    }

    /** The stand-in shows still images only. */
    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
        return this;
    }

    /** Local images (res://, files) are shown at once; http(s) ones are fetched on a worker and shown on the main thread. */
    public DraweeController build() {
        final ImageRequest request = this.request;
        final ControllerListener<? super ImageInfo> listener = this.listener;
        final String id = "controller#" + (++count);
        return new DraweeController() {
            @Override
            public void attach(final SimpleDraweeView view) {
                if (request == null) {
                    // A null request clears the view, unlike Fresco, which keeps showing the
                    // hierarchy's placeholder.
                    view.setImageDrawable(null);
                    return;
                }
                if (listener != null) {
                    listener.onSubmit(id, null);
                }
                if (ImageFetch.isRemote(request.getSourceUri())) {
                    ImageFetch.POOL.execute(() -> load(view, true));
                } else {
                    // Local images decode here on the calling thread, unlike Fresco, which decodes
                    // on its background executors.
                    load(view, false);
                }
            }

            private void load(final SimpleDraweeView view, boolean post) {
                Bitmap b = null;
                Exception e = null;
                try {
                    b = ImageFetch.load(view.getContext(), request.getSourceUri(), null);
                } catch (Exception ex) {
                    e = ex;
                }
                final Bitmap bitmap = b;
                final Exception error = e;
                Runnable show = () -> {
                    if (view.getController() != this) {
                        return;
                    }
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                        if (listener != null) {
                            listener.onFinalImageSet(id, new CloseableImage(bitmap), null);
                        }
                    } else if (listener != null) {
                        listener.onFailure(id, error);
                    }
                };
                if (post) {
                    ImageFetch.onMain(show);
                } else {
                    show.run();
                }
            }
        };
    }
}
