/*
 * Shows a small popup menu with an index entry and an optional share entry; tapping either calls
 * the OnMoreItemClickListener, if one is set, and then dismisses the popup. It is 130dp wide,
 * focusable and closes on outside touches, and showPop lines its right edge up with the anchor's
 * horizontal center.
 */
package com.valvozo.wentianji.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.ScreenUtils;

public class MorePopupWindow extends PopupWindow implements View.OnClickListener {

    private View view;
    private Activity mContext;
    private OnMoreItemClickListener listener;

    /**
     * With isHideShare, both the share row and the view with id view are hidden.
     */
    public MorePopupWindow(Activity context, boolean isHideShare) {
        mContext = context;
        view = ((LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_more, null);
        LinearLayout index = (LinearLayout) view.findViewById(R.id.ll_more_index);
        index.setOnClickListener(this);

        LinearLayout share = (LinearLayout) view.findViewById(R.id.ll_more_share);
        share.setOnClickListener(this);
        if(isHideShare){
        	share.setVisibility(View.GONE);
        	view.findViewById(R.id.view).setVisibility(View.GONE);
        }

        setContentView(view);
        // 设置弹出窗体的宽
        this.setWidth(ScreenUtils.dp2px(context, 130));
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 实例化一个透明的ColorDrawable
        ColorDrawable dw = new ColorDrawable(0);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // Focusable with outside touch enabled, so a touch outside the popup dismisses it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        setAnimationStyle(R.style.feedback_popwindow_down);
    }

    /**
     * The x offset moves the popup left by 130dp minus half the anchor width, so its right edge
     * sits on the anchor's center; e.g. a 48px-wide anchor on a 1:1 density gives -(130 - 24) =
     * -106 and an extra 10 up.
     */
    public void showPop(View parent) {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        showAsDropDown(
                parent,
                -(ScreenUtils.dp2px(mContext, 130) - parent.getWidth() / 2),
                -ScreenUtils.dp2px(mContext, 10));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_more_share:
                if (listener != null) {
                    listener.goShare();
                }
                this.dismiss();
            break;
        case R.id.ll_more_index:
                if (listener != null) {
                    listener.goIndex();
                }
                this.dismiss();
            break;
        default:
            break;
        }

    }

    /**
     * Passing null stops callbacks, but taps still dismiss the popup.
     */
    public void setOnMoreItemClickListener(OnMoreItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnMoreItemClickListener {
        public void goShare();
        public void goIndex();
    }
}
