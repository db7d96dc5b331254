// Stand-in for MultiImageSelector's builder: start() opens the stand-in picker MultiImageSelectorActivity.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Intent;

public class MultiImageSelector {

	private boolean showCamera = true;
	private int count = 9;
	private boolean multi = true;

	public static MultiImageSelector create() {
		return new MultiImageSelector();
	}

	public MultiImageSelector showCamera(boolean show) {
		showCamera = show;
		return this;
	}

	public MultiImageSelector count(int count) {
		this.count = count;
		return this;
	}

	public MultiImageSelector multi() {
		multi = true;
		return this;
	}

	public void start(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, count);
		// This stub sends the select mode as a boolean, whereas the library sends an int mode
		// constant.
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, multi);
		activity.startActivityForResult(intent, requestCode);
	}
}
