package com.valvozo.wentianji.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.StringUtils;

/**
 * Fragment 基类。Subclasses inflate mRoot in onCreateView. onVisibilityChangedToUser reports when
 * the fragment becomes visible to the user or stops being so (resume/pause while its user-visible
 * hint is set, or a hint change while resumed); a fragment that sets mTag and mPageCode has that
 * time counted by StatisticalAgent, as BaseActivity does for pages.
 */
public class BaseFragment extends Fragment {

    protected View mRoot;

    protected Activity mActivity;

    protected String mTag;

    protected String mPageCode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getUserVisibleHint()) {
            onVisibilityChangedToUser(false, false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            onVisibilityChangedToUser(isVisibleToUser, true);
        }
    }

    /**
     * @param isVisibleToUser                       true: 对用户可见
     * @param isHappenedInSetUserVisibleHintMethod true when caused by setUserVisibleHint
     */
    public void onVisibilityChangedToUser(boolean isVisibleToUser, boolean isHappenedInSetUserVisibleHintMethod) {
        if (!StringUtils.emptyCheck(mPageCode) && !StringUtils.emptyCheck(mTag)) {
            if (isVisibleToUser) {
                StatisticalAgent.getInstance().onResume(mPageCode, mTag);
            } else {
                StatisticalAgent.getInstance().onPause(mPageCode, mTag, 0);
            }
        }
    }

    /** 刷新数据 */
    protected void refreshDataList() {
    }

    protected void refreshDataList(Object object) {
    }

    /** 切换夜间模式 */
    public void dispatchNightMode(boolean isNightMode) {
    }

    /** 字体大小改变 */
    public void dispatchFontSizeChange() {
    }

    protected void showMessage(String msg) {
        MessageUtils.showSimpleMessage(mActivity, msg);
    }
}
