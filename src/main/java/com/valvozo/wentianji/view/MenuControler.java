/*
 * Builds a bottom action bar from an inflated layout, attaches it to the bottom of the given
 * parent and reports taps to one OnMenuClickListener as Type values. A second-level panel,
 * llSecondMenu, holds either the font-size chooser or the whole-setting switch, and
 * toggleFontSetting and toggleWholeSetting hide one panel when they open the other. The bar and
 * that panel share the single openAnim and closeAnim instances, so closeAnim's end listener is
 * swapped before each use. Mode picks which buttons exist, later setters adjust counts, icon
 * levels and single buttons, and handleTouchEvent turns vertical flings outside the bar into show
 * or hide.
 */
package com.valvozo.wentianji.view;

import android.content.Context;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IFontSettingBiz;

/**
 * Acts as the click listener for every bar button, the select listener of the font switch and the
 * slide listener of the whole-setting switch, translating each into an OnMenuClickListener call.
 */
public class MenuControler implements View.OnClickListener, FontSwitch.OnSwitchSelectListener,
        SlideSwitch.SlideListener {
    private ViewGroup llSecondMenu;
    private ViewGroup llFontSetting;
    private FontSwitch mFontSwitch;
    private ViewGroup llWholeSetting;
    private SlideSwitch ssWhole;
    private ViewGroup llFontSize;
    private ViewGroup llLike;
    private ViewGroup llCollect;
    private ViewGroup llWhole;
    private ViewGroup llShare;
    private ViewGroup llSpread;
    private ViewGroup llDetail;
    private ViewGroup llComment;
    private View mRoot;
    private TextView tvLikeCount;
    private ImageView ivLike;
    private ImageView ivFontSize;
    private TextView commentCount;
    private ImageView ivWhole;
    private ImageView ivCollect;
    private ViewGroup rlWriteComment;
    /**
     * Shared by showMenu and by both panel toggles.
     */
    Animation openAnim;
    /**
     * Shared as well, and its animation listener is replaced on each use: fontSettingCloseListener
     * for the panels, menuCloseListener for the whole bar.
     */
    Animation closeAnim;
    private Context mContext;
    /**
     * Gets only the touches that handleTouchEvent passes on; its callbacks are in gestureListener.
     */
    GestureDetector mGestureDetector;

    /**
     * May stay null; every forwarding site checks it, so taps before setMenuClickListener only run
     * their local toggles.
     */
    OnMenuClickListener mListener;

    /**
     * If parent is not a RelativeLayout, FrameLayout or LinearLayout, mRoot is never added to it.
     * The bar always starts GONE, so a showMenu or toggleMenu call is needed to display it.
     */
    public MenuControler(Context context, ViewGroup parent, Mode mode) {
        mContext = context;
        // Inflated without a parent, so the layout params come from the branch chosen below.
        mRoot = LayoutInflater.from(context).inflate(R.layout.menu_controler_layout, null);
        init(context);
        // Must follow init, because setMode dereferences the views init looks up.
        setMode(mode);
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            parent.addView(mRoot, lp);
        } else if (parent instanceof FrameLayout) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            parent.addView(mRoot, lp);
        } else if (parent instanceof LinearLayout) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.BOTTOM;
            parent.addView(mRoot, lp);
        }
        // Hidden after setMode, so the bar and both panels start hidden whatever mode was passed.
        llFontSetting.setVisibility(View.GONE);
        llWholeSetting.setVisibility(View.GONE);
        llSecondMenu.setVisibility(View.GONE);
        mRoot.setVisibility(View.GONE);
    }

    private void init(Context context) {
        llSecondMenu = (ViewGroup) mRoot.findViewById(R.id.ll_second_menu);
        llFontSetting = (ViewGroup) mRoot.findViewById(R.id.ll_font_setting);
        mFontSwitch = (FontSwitch) mRoot.findViewById(R.id.font_switch);
        llWholeSetting = (ViewGroup) mRoot.findViewById(R.id.ll_whole_setting);
        ssWhole = (SlideSwitch) mRoot.findViewById(R.id.swch_whole);
        llLike = (ViewGroup) mRoot.findViewById(R.id.ll_like);
        tvLikeCount = (TextView) mRoot.findViewById(R.id.tv_like_count);
        ivLike = (ImageView) mRoot.findViewById(R.id.iv_like);
        llCollect = (ViewGroup) mRoot.findViewById(R.id.ll_collect);
        ivCollect = (ImageView) mRoot.findViewById(R.id.iv_collect);
        llFontSize = (ViewGroup) mRoot.findViewById(R.id.ll_fontsize);
        ivFontSize = (ImageView) mRoot.findViewById(R.id.iv_fontsize);
        llWhole = (ViewGroup) mRoot.findViewById(R.id.ll_whole);
        ivWhole = (ImageView) mRoot.findViewById(R.id.iv_quan);
        llShare = (ViewGroup) mRoot.findViewById(R.id.ll_share);
        llSpread = (ViewGroup) mRoot.findViewById(R.id.ll_spread);
        llDetail = (ViewGroup) mRoot.findViewById(R.id.ll_detail);
        llComment = (ViewGroup) mRoot.findViewById(R.id.ll_comment);
        commentCount = (TextView) mRoot.findViewById(R.id.tv_comment_count);
        rlWriteComment = (ViewGroup) mRoot.findViewById(R.id.rl_write_comment);
        openAnim = AnimationUtils.loadAnimation(context, R.anim.menu_controler_open);
        closeAnim = AnimationUtils.loadAnimation(context, R.anim.menu_controler_close);

        // Instance field initializers run before the constructor body, so gestureListener is
        // already assigned here.
        mGestureDetector = new GestureDetector(context, gestureListener);
        ssWhole.setSlideListener(this);
        
        IFontSettingBiz fontSetting = TianjiModelFactory.getFontSettingModelProxy(mContext);
        // The stored font setting is a 1-based numeric string mapped to a 0-based switch index,
        // e.g. "2" selects index 1; a non-numeric string makes Integer.valueOf throw
        // NumberFormatException.
        mFontSwitch.select(Integer.valueOf(fontSetting.getInitialSetting(mContext)) - 1);
        // Boolean.valueOf yields true only for "true" in any letter case, so null or any other
        // string leaves the switch off.
        boolean isOpen = Boolean.valueOf(TianjiModelFactory.getPushSettingModelProxy(mContext).getDetailInitialSetting(mContext));
        ssWhole.setState(isOpen);

        mFontSwitch.setOnSelectListener(this);
        llFontSize.setOnClickListener(this);
        llLike.setOnClickListener(this);
        llCollect.setOnClickListener(this);
        llWhole.setOnClickListener(this);
        llShare.setOnClickListener(this);
        llSpread.setOnClickListener(this);
        llDetail.setOnClickListener(this);
        llComment.setOnClickListener(this);
        rlWriteComment.setOnClickListener(this);
    }

    @Override
    public void onSelect(View view, int index) {
        int type = 1;
        if (index == 0) {
            type = 1;
        } else if (index == 1)
            type = 2;
        else if (index == 2)
            type = 3;
        if (mListener != null) {
            mListener.onFontSettingItemClick(type);
        }
    }

    @Override
    public void open() {
        if (mListener != null) {
            mListener.onWholeSettingChange(true);
        }
    }

    @Override
    public void close() {
        if (mListener != null) {
            mListener.onWholeSettingChange(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ll_fontsize:
            // The panel is toggled even when no listener is set; the FONT_SIZE event follows the
            // toggle.
            toggleFontSetting();
            if (mListener != null) {
                mListener.onMenuClick(Type.FONT_SIZE);
            }
            break;
        case R.id.ll_like:
            if (mListener != null) {
                mListener.onMenuClick(Type.LIKE);
            }
            break;
        case R.id.ll_collect:
            if (mListener != null) {
                mListener.onMenuClick(Type.COLLECT);
            }
            break;
        case R.id.ll_whole:
            // The Type sent reflects visibility before toggling: an open panel, which is about to
            // close, reports WHOLE_GONE.
            if (llWholeSetting.getVisibility() == View.VISIBLE) {
                if (mListener != null) {
                    mListener.onMenuClick(Type.WHOLE_GONE);
                }
            } else {
                if (mListener != null) {
                    mListener.onMenuClick(Type.WHOLE_VISIBLE);
                }
            }
            toggleWholeSetting();
            break;
        case R.id.ll_share:
            if (mListener != null) {
                mListener.onMenuClick(Type.SHARE);
            }
            break;
        case R.id.ll_spread:
            if (mListener != null) {
                mListener.onMenuClick(Type.SPREAD);
            }
            break;
        case R.id.ll_detail:
            if (mListener != null) {
                mListener.onMenuClick(Type.DETAIL);
            }
            break;
        case R.id.ll_comment:
            if (mListener != null) {
                mListener.onMenuClick(Type.COMMENT);
            }
            break;
        case R.id.rl_write_comment:
            if (mListener != null) {
                mListener.onMenuClick(Type.WRITE_COMMENT);
            }
            break;
        }
    }

    /**
     * Every button is first made visible so a mode change does not keep buttons an earlier mode
     * hid; each case then hides its own set, and a null mode throws NullPointerException at the
     * switch.
     */
    public void setMode(Mode mode) {
        llFontSize.setVisibility(View.VISIBLE);
        llLike.setVisibility(View.VISIBLE);
        llCollect.setVisibility(View.VISIBLE);
        llWhole.setVisibility(View.VISIBLE);
        llShare.setVisibility(View.VISIBLE);
        llSpread.setVisibility(View.VISIBLE);
        llDetail.setVisibility(View.VISIBLE);
        llComment.setVisibility(View.VISIBLE);
        rlWriteComment.setVisibility(View.VISIBLE);

        switch (mode) {
        case THEME_MODE:
        case HOT_MODE:
        case TRACK_MODE:
            llFontSize.setVisibility(View.GONE);
            llFontSetting.setVisibility(View.GONE);
            llLike.setVisibility(View.GONE);
            llDetail.setVisibility(View.GONE);
            llShare.setVisibility(View.GONE);
            break;
        case THEME_RESOURCE_MODE:
        case HOT_RESOURCE_MODE:
        case TRACK_RESOURCE_MODE: 
            rlWriteComment.setVisibility(View.GONE);
            llFontSize.setVisibility(View.GONE);
            llWhole.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);
            break;
        case COLLECTION_MODE:
            rlWriteComment.setVisibility(View.GONE);
            llFontSize.setVisibility(View.GONE);
            llLike.setVisibility(View.GONE);
            llWhole.setVisibility(View.GONE);
            llSpread.setVisibility(View.GONE);
            llDetail.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);;
            break;
        case VIDEO_MODE:
            rlWriteComment.setVisibility(View.GONE);
            llFontSize.setVisibility(View.GONE);
            llWhole.setVisibility(View.GONE);
            llComment.setVisibility(View.GONE);
            llDetail.setVisibility(View.GONE);
            break;
        }
    }

    /**
     * 显示/隐藏字体设置菜单
     */
    public void toggleFontSetting() {
        // A panel counts as closed when it is not VISIBLE; the close branch leaves it VISIBLE
        // until closeAnim ends.
        if (llFontSetting.getVisibility() != View.VISIBLE) {
            // 关闭whole设置菜单
            if (llWholeSetting.getVisibility() == View.VISIBLE) {
                llWholeSetting.setVisibility(View.GONE);
                ivWhole.setImageLevel(0);
            }
            llFontSetting.setVisibility(View.VISIBLE);
            llSecondMenu.setVisibility(View.VISIBLE);
            ivFontSize.setImageLevel(1);
            // Clearing first makes the open animation start again from its first frame.
            llSecondMenu.clearAnimation();
            llSecondMenu.startAnimation(openAnim);
        } else {
            llSecondMenu.clearAnimation();
            // Needed on every close, because hideMenu may have left menuCloseListener installed on
            // the shared closeAnim.
            closeAnim.setAnimationListener(fontSettingCloseListener);
            llSecondMenu.startAnimation(closeAnim);
            // The icon level drops at once, while the panel disappears only when the animation
            // ends.
            ivFontSize.setImageLevel(0);
        }
    }

    /**
     * Mirrors toggleFontSetting with the two panels swapped.
     */
    public void toggleWholeSetting() {
        if (llWholeSetting.getVisibility() != View.VISIBLE) {
            // 关闭fontsetting设置菜单
            if (llFontSetting.getVisibility() == View.VISIBLE) {
                llFontSetting.setVisibility(View.GONE);
                ivFontSize.setImageLevel(0);
            }
            llWholeSetting.setVisibility(View.VISIBLE);
            llSecondMenu.setVisibility(View.VISIBLE);
            ivWhole.setImageLevel(1);
            llSecondMenu.clearAnimation();
            llSecondMenu.startAnimation(openAnim);
        } else {
            llSecondMenu.clearAnimation();
            // The same end listener is used, and it hides both panels, so either toggle closes the
            // whole second menu.
            closeAnim.setAnimationListener(fontSettingCloseListener);
            llSecondMenu.startAnimation(closeAnim);
            ivWhole.setImageLevel(0);
        }
    }

    /**
     * Runs when closeAnim finishes on llSecondMenu and hides the panel container together with
     * both panels.
     */
    Animation.AnimationListener fontSettingCloseListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            llFontSetting.setVisibility(View.GONE);
            llWholeSetting.setVisibility(View.GONE);
            llSecondMenu.setVisibility(View.GONE);
        }
    };

    public void setMenuClickListener(OnMenuClickListener l) {
        mListener = l;
    }

    public void setCollectLevel(int level) {
        setCollectLevel(level, true);
    }

    /**
     * The level selects the icon's drawable state; clearing first lets rapid repeated calls
     * restart the animation.
     */
    public void setCollectLevel(int level, boolean isAnimate) {
        ivCollect.clearAnimation();
        if (isAnimate) {
            ivCollect.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
        }
        ivCollect.setImageLevel(level);
    }

    public void setLikeLevel(int level) {
        setLikeLevel(level, true);
    }

    /**
     * Uses the same animation resource as setCollectLevel.
     */
    public void setLikeLevel(int level, boolean isAnimate) {
        ivLike.clearAnimation();
        if (isAnimate) {
            ivLike.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.collection_anim));
        }
        ivLike.setImageLevel(level);
    }

    public void setSpreadVisible(boolean visible) {
        if(visible){
            llSpread.setVisibility(View.VISIBLE);
        }else{
            llSpread.setVisibility(View.GONE);
        }
    }

    public void setDetailVisible(boolean visible) {
        if(visible){
            llDetail.setVisibility(View.VISIBLE);
        }else{
            llDetail.setVisibility(View.GONE);
        }
    }

    /**
     * Counts above 999 show "999+" and counts of 0 or less hide the label, e.g. 1500 shows "999+"
     * and 42 shows "42".
     */
    public void setCommentCount(int count) {
        if (count > 0) {
            commentCount.setVisibility(View.VISIBLE);
            commentCount.setText(count > 999 ? "999+" : "" + count);
        } else {
            commentCount.setVisibility(View.GONE);
        }
    }
    
    /**
     * Same clamping and hiding rules as setCommentCount.
     */
    public void setLikeCount(int count) {
        if (count > 0) {
            tvLikeCount.setVisibility(View.VISIBLE);
            tvLikeCount.setText(count > 999 ? "999+" : "" + count);
        } else {
            tvLikeCount.setVisibility(View.GONE);
        }
    }

    public void setLikeVisible(boolean visible) {
        if(visible){
            llLike.setVisibility(View.VISIBLE);
        }else{
            llLike.setVisibility(View.GONE);
        }
    }

    public void toggleMenu() {
        toggleMenu(true);
    }

    /**
     * Shows or hides depending on whether mRoot is currently VISIBLE.
     */
    public void toggleMenu(boolean isAnimate) {
        if (mRoot.getVisibility() != View.VISIBLE) {
            showMenu(isAnimate);
        } else {
            hideMenu(isAnimate);
        }
    }
    
    public void showMenu() {
        showMenu(true);
    }

    /**
     * A no-op when already visible. Any running closeAnim is cancelled, and both panels are hidden
     * with their icons reset, so the bar always reappears collapsed.
     */
    public void showMenu(boolean isAnimate) {
        if (mRoot.getVisibility() != View.VISIBLE) {
            closeAnim.cancel();
            mRoot.clearAnimation();
            mRoot.setVisibility(View.VISIBLE);
            llSecondMenu.setVisibility(View.GONE);
            llFontSetting.setVisibility(View.GONE);
            llWholeSetting.setVisibility(View.GONE);
            ivFontSize.setImageLevel(0);
            ivWhole.setImageLevel(0);
            if (isAnimate) {
                mRoot.startAnimation(openAnim);
            }
        }
    }

    public void hideMenu() {
        hideMenu(true);
    }

    /**
     * A no-op when not visible; mRoot becomes GONE straight away in both branches.
     */
    public void hideMenu(boolean isAnimate) {
        if (mRoot.getVisibility() == View.VISIBLE) {
            openAnim.cancel();
            mRoot.clearAnimation();
            if (isAnimate) {
                // Replaces fontSettingCloseListener on the shared closeAnim, so finishing this
                // animation does not run the panel-hiding code.
                closeAnim.setAnimationListener(menuCloseListener);
                mRoot.startAnimation(closeAnim);
                mRoot.setVisibility(View.GONE);
            } else {
                mRoot.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every callback is empty.
     */
    Animation.AnimationListener menuCloseListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
    };

    /**
     * Touches inside the bar's on-screen rectangle return false without reaching the gesture
     * detector; any other touch returns whatever the detector returns.
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        Rect rect = new Rect();
        mRoot.getGlobalVisibleRect(rect);
        if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
            return false;
        }
        return mGestureDetector.onTouchEvent(ev);
    }

    /**
     * onScroll returns true, so scroll gestures outside the bar make handleTouchEvent report the
     * event as consumed.
     */
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Negative velocityY (an upward fling) hides the bar and positive velocityY shows it;
            // with zero neither runs, and false is returned either way.
            if (velocityY < 0) {
                hideMenu();
            } else if (velocityY > 0) {
                showMenu();
            }
            return false;
        }
    };

    /**
     * Values passed to onMenuClick.
     */
    public enum Type {
        FONT_SIZE, LIKE, COLLECT, WHOLE_GONE, WHOLE_VISIBLE, SHARE, SPREAD, DETAIL, COMMENT, WRITE_COMMENT
    }

    /**
     * Selects the visible button set in setMode.
     */
    public enum Mode {
        THEME_MODE, THEME_RESOURCE_MODE, HOT_MODE, HOT_RESOURCE_MODE, TRACK_MODE, TRACK_RESOURCE_MODE,COLLECTION_MODE, VIDEO_MODE
    }

    /**
     * onFontSettingItemClick receives 1, 2 or 3 from onSelect; onWholeSettingChange receives the
     * slide switch state.
     */
    public interface OnMenuClickListener {
        public void onMenuClick(Type type);

        public void onFontSettingItemClick(int level);

        public void onWholeSettingChange(boolean isOpen);
    }
}
