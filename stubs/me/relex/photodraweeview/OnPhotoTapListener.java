// Stand-in for PhotoDraweeView's OnPhotoTapListener: told where the photo was tapped (x, y as fractions of the view).
package me.relex.photodraweeview;

import android.view.View;

public interface OnPhotoTapListener {
    void onPhotoTap(View view, float x, float y);
}
