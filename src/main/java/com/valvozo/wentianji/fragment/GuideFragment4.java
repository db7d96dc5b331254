/*
 * Shows one guide image with a button that reports step 3 to a GuideFragmentCallback. The image is
 * decoded in onResume, after onCreateView has found the image view. goNext does nothing until
 * setGuideCallback has been called, so the host must register a callback for the button to have
 * any effect.
 */
package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.callback.GuideFragmentCallback;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;

public class GuideFragment4 extends Fragment implements View.OnClickListener {

	private Button btGoNext;

	private Activity mActivity;
	private GuideFragmentCallback mCallback;
	private ImageView ivGuide;
	private boolean isLoadImage = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		View view = inflater.inflate(R.layout.fragment_guide3, container, false);
		btGoNext = (Button) view.findViewById(R.id.btn_go_next);
		ivGuide = (ImageView) view.findViewById(R.id.iv_guide);
		btGoNext.setOnClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		if (!isLoadImage) {
			ivGuide.setImageBitmap(MBitmapUtils.readBitMap(mActivity, R.drawable.guide4));
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_go_next:
			goNext();
			break;

		default:
			break;
		}
	}

	public void setGuideCallback(GuideFragmentCallback callback) {
		mCallback = callback;
	}

	private void goNext() {
		if (mCallback != null) {
			// 3 is the step number this page reports to the callback.
			mCallback.goNext(3);
		}
	}

}
