/*
 * Base activity that applies the theme, registers with AppManager and reports page time to
 * MobclickAgent and StatisticalAgent. onResume starts a stay and onPause ends it.
 * dispatchTouchEvent also ends a stay and starts a new one when more than five minutes pass
 * between touches. When mTag is "MainActivity", the same method instead forwards every event to
 * the registered MyTouchListeners. startActivityFromFragment and onActivityResult work as a pair:
 * a request from a nested fragment is remembered, and its result is sent straight back to that
 * fragment.
 */
package com.valvozo.wentianji;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MotionEventCompat;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.IThemeBiz;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.AppManager;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;

import java.util.ArrayList;

/**
 * 基类
 */
public class BaseActivity extends FragmentActivity {

    protected IThemeBiz mThemeModel;

    /**
     * Left null here; StatisticalAgent reporting and touch-listener forwarding happen only when
     * both this and mPageCode are non-empty.
     */
    protected String mTag;

    protected String mPageCode;

    /**
     * Set on the first onResume only, so 0 means the page has not been resumed yet.
     */
    protected long mEnterTime = 0; // 初始化时间

    /**
     * Stays 0 until the first ACTION_UP; it is reset on each resume after the first.
     */
    protected long mLastTouchTime = 0; // 上一次触屏时间

    protected long mNowTouchTime = 0; // 当前触屏时间

    /**
     * Notified only when mTag is "MainActivity" and mPageCode is non-empty.
     */
    private ArrayList<MyTouchListener> myTouchListeners = new ArrayList<MyTouchListener>();

    /**
     * 5 × 60 × 1000 = 300000 ms.
     */
    private static final long standTime = 5 * 60 * 1000; // 页面停留时间间隔 5 min

    /**
     * 注册对dispatchTouchEvent事件的监听
     */
    public interface MyTouchListener {
        public void onTouchEvent(MotionEvent event);
    }

    /**
     * support-v4 19.1 returns results only to the activity's own fragments; a fragment nested in
     * another one (the tab pages of MainFragment and their lists) gets its result from here. Its
     * request goes out under its top fragment, so the code is marked as the support library marks
     * it and the activity does not take the result as its own.
     */
    private Fragment mNestedResultFragment;

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        // With requestCode -1 no result comes back, so the fragment is passed on unchanged.
        // Otherwise the walk climbs to the outermost parent, e.g. C inside B inside A launches
        // under A and remembers C.
        Fragment top = fragment;
        while (requestCode != -1 && top.getParentFragment() != null) {
            top = top.getParentFragment();
        }
        mNestedResultFragment = top == fragment ? null : fragment;
        super.startActivityFromFragment(top, intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = mNestedResultFragment;
        // Cleared before use so that a later, unrelated result cannot reach the stale fragment;
        // only one nested request is tracked at a time.
        mNestedResultFragment = null;
        // For a request of 5 from a fragment at index 2, the support library sends (3 << 16) + 5 =
        // 196613. Here 196613 >> 16 = 3 is non-zero, and 196613 & 0xffff = 5 reaches the nested
        // fragment.
        if (fragment != null && (requestCode >> 16) != 0) {
            fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initTheme() uses mThemeModel, and both must run before super.onCreate, so this order
        // must stay.
        mThemeModel = TianjiModelFactory.getThemeModelProxy(this);
        initTheme();
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        boolean flag = true;

        if (!TextUtils.isEmpty(mTag) && !TextUtils.isEmpty(mPageCode)) {

            // The idle split is checked on ACTION_DOWN against the last ACTION_UP, so the gap
            // measured runs from finger lift to the next press.
            int action = MotionEventCompat.getActionMasked(ev);

            if (!TextUtils.isEmpty(mTag) && mTag.equals("MainActivity")) {
               
                for (MyTouchListener listener : myTouchListeners) {
                    listener.onTouchEvent(ev);
                }

                flag = super.dispatchTouchEvent(ev);

            } else {
                switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    mNowTouchTime = System.currentTimeMillis();

                    // Before any touch, the gap is measured from entry. For example, a first press
                    // 6 minutes after entry gives 360000 > 300000, so the old stay is closed (with
                    // a last-touch time of 0) and a new one opens.
                    if (mLastTouchTime == 0) {

                        if (mNowTouchTime - mEnterTime > standTime) {
                            StatisticalAgent.getInstance().onPause(mPageCode, mTag, mLastTouchTime);
                            StatisticalAgent.getInstance().onResume(mPageCode, mTag);
                        }

                    } else if (mNowTouchTime - mLastTouchTime > standTime) {
                        StatisticalAgent.getInstance().onPause(mPageCode, mTag, mLastTouchTime);
                        StatisticalAgent.getInstance().onResume(mPageCode, mTag);
                    }

                    flag = super.dispatchTouchEvent(ev);

                }

                    break;
                case MotionEvent.ACTION_CANCEL:

                    flag = super.dispatchTouchEvent(ev);

                    break;
                case MotionEvent.ACTION_MOVE:

                    flag = super.dispatchTouchEvent(ev);

                    break;
                case MotionEvent.ACTION_UP:
                    // Records the lift time that the next ACTION_DOWN compares against.
                    mLastTouchTime = System.currentTimeMillis();
                    flag = super.dispatchTouchEvent(ev);
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    flag = super.dispatchTouchEvent(ev);
                    break;
                default:

                    flag = super.dispatchTouchEvent(ev);
                    break;
                }
            }
        } else {
            flag = super.dispatchTouchEvent(ev);
        }

        return flag;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (mEnterTime == 0) {
            mEnterTime = System.currentTimeMillis();
        } else {
            // A resume opens a new stay, so idle time is measured from here.
            mLastTouchTime = System.currentTimeMillis();
        }

        MobclickAgent.onPageStart(this.getClass().getSimpleName());
        MobclickAgent.onResume(this);

        if (!StringUtils.emptyCheck(mPageCode) && !StringUtils.emptyCheck(mTag)) {

            StatisticalAgent.getInstance().onResume(mPageCode, mTag);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
        MobclickAgent.onPause(this);

        if (!StringUtils.emptyCheck(mPageCode) && !StringUtils.emptyCheck(mTag)) {
            // Passes the last lift time as the stay's end mark, which is 0 if the page was never
            // touched.
            StatisticalAgent.getInstance().onPause(mPageCode, mTag, mLastTouchTime);
        }
    }

    @Override
    protected void onDestroy() {
        // The theme model is dropped before the framework teardown.
        mThemeModel = null;
        super.onDestroy();
        // Removes the activity that onCreate added to AppManager.
        AppManager.getAppManager().finishActivity(this);
    }

    protected void showMessage(String msg) {
        MessageUtils.showSimpleMessage(this, msg);
    }

    protected void initTheme() {
        this.mThemeModel.initTheme(this);
    }

    public void registerMyTouchListener(MyTouchListener listener) {
        // Null listeners are ignored. Duplicates are kept, so a listener added twice is notified
        // twice, and each unregister call removes one entry.
        if (myTouchListeners != null && listener != null)
            myTouchListeners.add(listener);
    }

    public void unRegisterMyTouchListener(MyTouchListener listener) {
        if (myTouchListeners != null && listener != null)
            myTouchListeners.remove(listener);
    }

}
