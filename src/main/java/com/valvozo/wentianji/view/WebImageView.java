/*
 * Shows a network image loaded through BaseModel's shared ImageLoader, and can crop it first. With
 * cropping on, a loaded bitmap is cropped only when its pixel count lies inside the filter range;
 * otherwise the view is hidden. The flag and the range are read when the response is handled, so
 * they take effect for the next load.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;

import java.util.Map;

public class WebImageView extends NetworkImageView {

    private Context mContext;
    private boolean needCrop = false;

    /**
     * Bounds on width × height in pixels, inclusive at both ends; the defaults accept 4,000 to
     * 1,000,000 pixels.
     */
    private int mMaxFilterSize = 1000000;
    private int mMinFilterSize = 4000;

    public WebImageView(Context context) {
        super(context);
        this.mContext = context;
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }

    public void setImageUrl(String url, Map<String, String> headers) {
        super.setImageUrl(url, headers, BaseModel.getInstance().getImageLoader());
    }

    public void setNeedCrop(boolean isNeed){
        this.needCrop = isNeed;
    }

    /**
     * The range is replaced only when min is strictly below max; equal or inverted pairs keep the
     * previous range.
     */
    public void setFilterSize(int min, int max){
        if(min < max) {
            mMinFilterSize = min;
            mMaxFilterSize = max;
        }
    }

    @Override
    protected void loadImageResourceFromNetwork(ImageLoader.ImageContainer response) {

        Bitmap bmp = response.getBitmap();
        if(needCrop) {
            // A null bitmap also falls to the hiding branch. Example: 800×600 = 480,000 pixels
            // gets cropped, while 1200×1000 = 1,200,000 exceeds the default maximum and hides the
            // view.
            if (bmp != null && (bmp.getHeight()*bmp.getWidth() >= mMinFilterSize && bmp.getHeight() * bmp.getWidth() <= mMaxFilterSize)) {
                Bitmap cropBmp = MBitmapUtils.crop(mContext, bmp, 2, 0.5f, 0.15f);
                if (cropBmp != null) {
                    setImageBitmap(cropBmp);
                }
            } else {
                setVisibility(View.GONE);
            }
        } else {
            setImageBitmap(bmp);
        }
    }
}
