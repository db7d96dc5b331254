/*
 * Builds a full-width popup for a picture item with a source entry, a spread-path entry and a
 * switch for the detail setting. Construction already sets the host activity window's alpha to
 * 0.9, and the dismiss listener sets it back to 1.0. Toggling the switch saves the value through
 * the push-setting model, marks it as set by the user and posts a change event. Each entry
 * dismisses the popup and then calls the listener.
 */
package com.valvozo.wentianji.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.util.EventBusUtils;

/**
 * The suppression covers the no-argument BitmapDrawable constructor used as the background.
 */
@SuppressWarnings("deprecation")
public class PictureNewsPopupWindow extends PopupWindow implements SlideSwitch.SlideListener, View.OnClickListener {
    private View inflate;
	 private Activity	mContext;
	 private SlideSwitch mSs;
	 private IPushSettingBiz mPushSettingModel;
	 private int diffuseNumber;
	 private OnMoreItemClickListener mListener;
	private LinearLayout mLlDiffuse;

	/**
	 * With a null listener the ll_original row is hidden; the spread row is still governed only by
	 * diffuseNumber.
	 */
	public PictureNewsPopupWindow(Activity context,int diffuseNumber,OnMoreItemClickListener onMoreItemClickListener) {
        this.diffuseNumber = diffuseNumber;
		 mContext=context;
		 this.mListener=onMoreItemClickListener;
         inflate=View.inflate(context, R.layout.popupwindow_picture, null);
    	 mSs=(SlideSwitch) inflate.findViewById(R.id.swch_snapshoot);
         setContentView(inflate);
    	 setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    	 setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    	 setFocusable(true);
    	 setBackgroundDrawable(new BitmapDrawable());
         setAnimationStyle(R.style.anim_picture_popupwindow);
		 if (mListener==null) {
        	inflate.findViewById(R.id.ll_original).setVisibility(View.GONE);
		}
         initView();
	}

		/**
		 * The window alpha is changed at construction rather than when the popup is shown, and
		 * only the dismiss listener restores it.
		 */
		private void initView() {
			mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(mContext);
			final Window window = mContext.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha =0.9f;
			window.setAttributes(lp);
			setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss() {
					WindowManager.LayoutParams lp = window.getAttributes();
					lp.alpha =1.0f;
					window.setAttributes(lp);
					
				}
			});
			inflate.findViewById(R.id.ll_original).setOnClickListener(this);
			mLlDiffuse = (LinearLayout) inflate.findViewById(R.id.ll_diffuse);
			// The spread row appears only for diffuseNumber of 2 or more, e.g. 1 hides it and 3
			// shows it.
			mLlDiffuse.setVisibility(diffuseNumber>=2?View.VISIBLE:View.GONE);
			mLlDiffuse.setOnClickListener(this);
			mSs.setSlideListener(this);
	        // Boolean.valueOf gives false for null or anything but "true", so the switch then
	        // starts off.
	        boolean isOpen = Boolean.valueOf(TianjiModelFactory.getPushSettingModelProxy(mContext).getDetailInitialSetting(mContext));
	        mSs.setState(isOpen);
		}

		@Override
		public void open() {
			mPushSettingModel.saveDetailSetting(mContext,Boolean.valueOf(true).toString());
			mPushSettingModel.saveIsUserSetting(mContext, "true");
			EventBusUtils.postDetailSettingChanged();
		}
	
		@Override
		public void close() {
			mPushSettingModel.saveDetailSetting(mContext,Boolean.valueOf(false).toString());
			mPushSettingModel.saveIsUserSetting(mContext, "true");
			EventBusUtils.postDetailSettingChanged();
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_diffuse:
			dismiss();
			if (mListener!=null) {
				mListener.goSpreadPath();
			}
			break;
		case R.id.ll_original:
			dismiss();
			if (mListener!=null) {
				mListener.goSource();
			}
			break;

		default:
			break;
		}
	}
	public interface OnMoreItemClickListener {
        public void goSpreadPath();
        public void goSource();
	}
}
