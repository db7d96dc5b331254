/*
 * Shows a full-screen pager of zoomable pictures whose addresses come from the launching intent's
 * "imgs" string array, starting on the page given by "index". onCreate must fill mImgs before the
 * adapter is attached, because both the adapter and the page counter read its length. Each page
 * selection rewrites the counter through showIndex. Each page builds its own image loader, and
 * tapping any picture closes the screen.
 */
package com.valvozo.wentianji;

import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.valvozo.wentianji.view.MultiTouchViewPager;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 查看新闻正文中的图片：extra imgs 为图片地址，index 为先显示的一张；点击图片返回
 */
public class PictureViewActivity extends BaseActivity {

    /**
     * The picture addresses, one page each. The code expects the extra to be present: getCount and
     * showIndex read its length without a null check.
     */
    private String[] mImgs;
    private TextView mTvIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_view);
        mImgs = getIntent().getStringArrayExtra("imgs");
        int index = getIntent().getIntExtra("index", 0);
        mTvIndex = (TextView) findViewById(R.id.tv_index);
        MultiTouchViewPager vp = (MultiTouchViewPager) findViewById(R.id.view_pager);
        vp.setAdapter(new PictureAdapter());
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        vp.setCurrentItem(index, false);
        // The counter is set directly here because with index 0 the pager is already on that page,
        // so no onPageSelected call follows.
        showIndex(index);
    }

    private void showIndex(int position) {
        // Shows a 1-based position over the total. For example, position 2 of 5 pictures reads
        // "3/5".
        mTvIndex.setText((position + 1) + "/" + mImgs.length);
    }

    /**
     * Builds one zoomable view per picture when the pager asks for it. The view itself is the key
     * object for its page, which is why isViewFromObject compares by identity and destroyItem
     * removes that same view.
     */
    class PictureAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mImgs.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final PhotoDraweeView photoDraweeView = new PhotoDraweeView(container.getContext());
            // A tap anywhere on the picture closes the viewer.
            photoDraweeView.setOnPhotoTapListener(new OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    finish();
                }
            });
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(Uri.parse(mImgs[position]));
            // Hands the view's current controller to the builder, which may reuse it instead of
            // creating another.
            controller.setOldController(photoDraweeView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (imageInfo != null) {
                        photoDraweeView.update(imageInfo.getWidth(), imageInfo.getHeight());
                    }
                }
            });
            photoDraweeView.setController(controller.build());
            // The view is added at full size, and destroyItem later removes this same instance.
            container.addView(photoDraweeView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            return photoDraweeView;
        }
    }
}
