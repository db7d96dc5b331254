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

/**
 * Guide page number index showing the image guideRes. Its button asks the callback for the next
 * page. Both numbers are kept in the arguments, and a page without a callback uses its activity, so
 * a page the system re-creates still works.
 */
public class GuideFragment1 extends Fragment implements View.OnClickListener {

	private int mIndex;
	private int mGuideRes;

	private Activity mActivity;
	private GuideFragmentCallback mCallback;
	private ImageView ivGuide;

	public GuideFragment1() {
	}

	public GuideFragment1(int index, int guideRes) {
		Bundle args = new Bundle();
		args.putInt("index", index);
		args.putInt("guideRes", guideRes);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		mIndex = getArguments().getInt("index");
		mGuideRes = getArguments().getInt("guideRes");
		if (mCallback == null && mActivity instanceof GuideFragmentCallback) {
			mCallback = (GuideFragmentCallback) mActivity;
		}
		View view = inflater.inflate(R.layout.fragment_guide1, container, false);
		Button btGoNext = (Button) view.findViewById(R.id.btn_go_next);
		ivGuide = (ImageView) view.findViewById(R.id.iv_guide);
		btGoNext.setOnClickListener(this);
		ivGuide.setImageBitmap(MBitmapUtils.readBitMap(mActivity, mGuideRes));
		return view;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_go_next && mCallback != null) {
			mCallback.goNext(mIndex);
		}
	}

	public void setGuideCallback(GuideFragmentCallback callback) {
		mCallback = callback;
	}

}
