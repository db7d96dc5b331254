/*
 * Hosts two strategy lists, theme and stock, as pages of a swipe-lockable ViewPager under a
 * two-label tab bar, and keeps the tab highlight, the pager page and mCurrentTab in step.
 * onCreateView binds the views. onActivityCreated then builds both child fragments, registers this
 * fragment as their callback and sets the adapter and starting tab, so it must run before anything
 * that touches the children. Most public operations (refresh, delete, edit, launching the tracking
 * screens) go to whichever child mCurrentTab names. An edit mode hides the tab bar, shows the
 * give-up view and locks swiping; closing it undoes these and notifies the
 * StrategyCallbackListener.
 */
package com.valvozo.wentianji.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.LoginActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.RegisterActivity;
import com.valvozo.wentianji.TrackActivity;
import com.valvozo.wentianji.TrackStockActivity;
import com.valvozo.wentianji.adapter.TJViewPageAdapter;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.callback.TabFragmentCallback;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.view.DisscrollableViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Android recreates fragments through the no-arg constructor, so a tab passed to the int
 * constructor does not survive recreation and mMainTab falls back to TAB_THEME.
 */
@SuppressLint("ValidFragment")
public class StrategyFragment extends MainItemBaseFragment
        implements View.OnClickListener, ViewPager.OnPageChangeListener, TabFragmentCallback, ThemeFragment.ThemeFragmentCallBackListener {

    /**
     * Caps on the combined theme plus stock strategy count checked in checkTrack: 18 when the
     * access token is not logged in, 100 when it is.
     */
    public static final int TOURIST_USER_STRATEGY_MAX_SIZE = 18;
    public static final int TIANJI_USER_STRATEGY_MAX_SIZE = 100;
    /**
     * Tab values double as ViewPager positions, as indices into mTvCheck and mVCheck, and as
     * positions in mFragments, where theme is added first and stock second.
     */
    public static final int TAB_THEME = 0;
    public static final int TAB_STOCK = 1;

    private ViewGroup mActionBar;
    private RelativeLayout mRlStrategy;
    private ViewGroup mTabBar;
    private ViewGroup mThemeLL;
    private TextView mThemeTV;
    private ViewGroup mStockLL;
    private TextView mStockTV;
    private TextView mTvGiveUp;//取消
    private View mThemeV;
    private View mStockV;
    /**
     * Parallel arrays indexed by tab value, holding the label and the underline indicator; they
     * are filled in onActivityCreated.
     */
    TextView[] mTvCheck;
    View[] mVCheck;

    private ThemeFragment mThemeFragment;
    private StockFragment mStockFragment;
    List<Fragment> mFragments;
    DisscrollableViewPager mViewPager;
    private TJViewPageAdapter mAdapter;
    private StrategyCallbackListener mListener;
    /**
     * Gates tab-label clicks in onClick; it is set to true when the view is created.
     */
    boolean vpCanScroll = true;

    /**
     * Tab whose indicator is highlighted; setChecked reads it as the previous tab, so it is
     * assigned only after setChecked runs.
     */
    private int mCurrentTab = TAB_THEME;

    private int mMainTab = TAB_THEME;

    public StrategyFragment(){

    }

    public StrategyFragment(int tab){
        this();
        this.mMainTab = tab;
    }

    /**
     * setChecked must run before mCurrentTab changes, because it clears the indicator of the tab
     * still stored there.
     */
    private void goTab(int n, boolean smooth) {
        if (mCurrentTab != n) {
            setChecked(n);
            changePage(n, smooth);
            mCurrentTab = n;
        }
    }

    /**
     * Skips setCurrentItem when the pager already shows page i, as it does when the call comes
     * from a swipe through onPageSelected.
     */
    private void changePage(int i, boolean smooth) {
        if (mViewPager.getCurrentItem() != i) {
            mViewPager.setCurrentItem(i, smooth);
        }
    }

    /**
     * Resets both labels to the unselected colour and both underlines to dark red, then lets
     * setChecked re-highlight checkId and hide the other underline.
     */
    private void initTabTheme(int checkId, boolean night) {
        if (night) {
            mTvCheck[0].setTextColor(mActivity.getResources().getColor(R.color.main_title_unselect_color));
            mTvCheck[1].setTextColor(mActivity.getResources().getColor(R.color.main_title_unselect_color));
            mVCheck[0].setBackgroundColor(mActivity.getResources().getColor(R.color.dark_red));
            mVCheck[1].setBackgroundColor(mActivity.getResources().getColor(R.color.dark_red));
        } else {
            mTvCheck[0].setTextColor(mActivity.getResources().getColor(R.color.main_title_unselect_color));
            mTvCheck[1].setTextColor(mActivity.getResources().getColor(R.color.main_title_unselect_color));
            mVCheck[0].setBackgroundColor(mActivity.getResources().getColor(R.color.dark_red));
            mVCheck[1].setBackgroundColor(mActivity.getResources().getColor(R.color.dark_red));
        }

        setChecked(checkId);
    }

    /**
     * 设置tab条状态
     *
     * @param checkId
     */
    private void setChecked(int checkId) {

        boolean night =  UserSettingKeeper.getNightMode(mActivity);

        mVCheck[mCurrentTab].setVisibility(View.INVISIBLE);
        if (night) {
            mTvCheck[mCurrentTab].setTextColor(mActivity.getResources().getColor(R.color.main_tab_unselect_text_color));
            mTvCheck[checkId].setTextColor(mActivity.getResources().getColor(R.color.main_tab_select_text_color));
        } else {
            mTvCheck[mCurrentTab].setTextColor(mActivity.getResources().getColor(R.color.main_tab_unselect_text_color));
            mTvCheck[checkId].setTextColor(mActivity.getResources().getColor(R.color.main_tab_select_text_color));
        }

        mVCheck[checkId].setVisibility(View.VISIBLE);
    }

    /*
     * 切换删除编辑状态
     * @return 是否能够关闭
     */
    public boolean toggleEdit() {
        boolean showGiveUp = false;
        boolean closed = true;
        if(mCurrentTab == TAB_STOCK){
            showGiveUp = mStockFragment.isSelectable();
        }else if (mCurrentTab == TAB_THEME){
            showGiveUp = mThemeFragment.isSelectable();
        }
        if (showGiveUp) {
            closeEditModel();
        }else{
            closed = false;
        }
        return closed;
    }

    private void clearSelected() {
        if(mCurrentTab == TAB_STOCK){
            mStockFragment.clearSelected();
        }else if (mCurrentTab == TAB_THEME){
            mThemeFragment.clearSelected();
        }
    }

    /**
     * The adapter is attached here, after both children exist. The "currenttab" extra defaults to
     * TAB_THEME and must be 0 or 1, since setChecked uses it as an array index.
     */
    private void handleIntent() {
        mViewPager.setAdapter(mAdapter);
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            int checkId = intent.getIntExtra("currenttab", TAB_THEME);
            setChecked(checkId);
            // mCurrentTab is assigned directly rather than through goTab, so the indicator is set
            // even when the extra equals the initial TAB_THEME.
            changePage(checkId, false);
            mCurrentTab = checkId;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRoot = inflater.inflate(R.layout.strategy_fragment_layout, container, false);
        mRlStrategy =  (RelativeLayout) mRoot.findViewById(R.id.rl_strategy);
        // Clicking this area opens the tracking screen for the current tab with request code 0.
        mRlStrategy.setOnClickListener(this);

        mActionBar = (ViewGroup) mRoot.findViewById(R.id.strategy_actionbar);
        mTvGiveUp = (TextView) mRoot.findViewById(R.id.tv_give_up);

        mTabBar = (ViewGroup) mRoot.findViewById(R.id.tab_bar);
        mThemeLL = (ViewGroup) mRoot.findViewById(R.id.main_theme_ll);
        mThemeV = mRoot.findViewById(R.id.main_theme_img);
        mThemeTV = (TextView) mRoot.findViewById(R.id.main_theme);

        mStockLL = (ViewGroup) mRoot.findViewById(R.id.main_stock_ll);
        mStockV = mRoot.findViewById(R.id.main_stock_img);
        mStockTV = (TextView) mRoot.findViewById(R.id.main_stock);

        mViewPager = (DisscrollableViewPager) mRoot.findViewById(R.id.strategy_vp);
        // Swiping starts enabled; showGiveUpView disables it while edit mode is shown.
        mViewPager.setCanScroll(true);
        vpCanScroll = true;

        mViewPager.setOnPageChangeListener(this);

        mTvGiveUp.setOnClickListener(this);
        mThemeLL.setOnClickListener(this);
        mStockLL.setOnClickListener(this);

        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tab arrays are built here because the views they hold were bound in onCreateView.
        mVCheck = new View[2];
        mTvCheck = new TextView[2];
        mVCheck[0] = mThemeV;
        mVCheck[1] = mStockV;
        mTvCheck[0] = mThemeTV;
        mTvCheck[1] = mStockTV;

        // 初始化fragment
        mThemeFragment = new ThemeFragment();
        mStockFragment = new StockFragment();

        // Both children report back through this fragment: showGiveUpView, showDeleteButton and
        // the selectable-mode callbacks come from them.
        mThemeFragment.setTabFragementCallback(StrategyFragment.this);
        mThemeFragment.setThemeFragmentCallBackListener(StrategyFragment.this);
        mStockFragment.setTabFragementCallback(StrategyFragment.this);
        mStockFragment.setStockFragmentListener(StrategyFragment.this);

        mFragments = new ArrayList<Fragment>();
        mFragments.add(mThemeFragment);
        mFragments.add(mStockFragment);

        // Uses the child fragment manager, so the pages are nested inside this fragment.
        mAdapter = new TJViewPageAdapter(getChildFragmentManager(), mFragments);

        handleIntent();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            if (mFragments != null && mFragments.size() > 0)
                mFragments.get(mCurrentTab).setUserVisibleHint(isVisibleToUser);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void refreshDataList(Object obj) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one the rl_strategy click passes to goTrackKey. A -1000 result
        // carries "tab" (default 0, theme) naming the list to refresh. super runs in every case.
        if (requestCode == 0 && resultCode == -1000 && null != data) {
            int tab = data.getIntExtra("tab", 0);
            refreshStrategy(tab);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A tab of -1 refreshes both lists, and only when both children exist. Any other value does
     * nothing.
     */
    public void refreshStrategy(int tab) {
        if (tab == TAB_THEME) {
            if(mThemeFragment!= null){
                mThemeFragment.onRefresh();
            }
        } else if (tab == TAB_STOCK) {
            if(mStockFragment!= null){
                mStockFragment.onRefresh();
            }
        } else if (tab == -1) {
            //all
            if(mThemeFragment!= null && mStockFragment!= null){
                mThemeFragment.onRefresh();
                mStockFragment.onRefresh();
            }
        }
    }

    /**
     * Refreshes only the list on the current tab.
     */
    public void refreshCurrentStrategy(){
        if(mCurrentTab == TAB_STOCK){
            mStockFragment.onRefresh();
        } else if (mCurrentTab == TAB_THEME){
            mThemeFragment.onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.main_theme_ll) {
            if (vpCanScroll) {
                goTab(TAB_THEME, true);
            }
        } else if (id == R.id.main_stock_ll) {
            if (vpCanScroll) {
                goTab(TAB_STOCK, true);
            }
        } else if (id == R.id.tv_edit) {
        } else if (id == R.id.tv_give_up) {
            closeEditModel();
        } else if (id == R.id.rl_strategy) {
            goTrackKey(0);
        }
    }
    

    /**
     * Leaves edit mode. It restores the tab bar, hides the give-up view and re-enables swiping,
     * then tells the current child to executeEdit and finally notifies the listener.
     */
    public void closeEditModel() {
        mTvGiveUp.setVisibility(View.GONE);
        mTabBar.setVisibility(View.VISIBLE);
        mViewPager.setCanScroll(true);
        if(mCurrentTab == TAB_STOCK){
            mStockFragment.executeEdit();
        }else if(mCurrentTab == TAB_THEME){
            mThemeFragment.executeEdit();
        }
        if (mListener != null) {
            mListener.closeSelectableMode();
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        goTab(position, false);
        if(position == TAB_STOCK){
            if(!AppTipStatusKeeper.getShowed(mActivity, "addKeywordStock")){
                if(mListener != null){
                }
            }

            if(!AppTipStatusKeeper.getShowed(mActivity, "touchToStock")){
                AppTipStatusKeeper.writeShowed(mActivity, "touchToStock", true);
            }
        }

    }

    @Override
    public void closeSelectableMode() {
        if (mListener != null) {
            mListener.closeSelectableMode();
            mTvGiveUp.setVisibility(View.GONE);
            mTabBar.setVisibility(View.VISIBLE);
            mViewPager.setCanScroll(true);
        }
    }

    @Override
    public void cancelSelectableMode() {
        if (mListener != null) {
            mListener.closeSelectableMode();
            mTvGiveUp.setVisibility(View.GONE);
            mTabBar.setVisibility(View.VISIBLE);
            mViewPager.setCanScroll(true);
        }
    }

    @Override
    public void dispatchNightMode(boolean night) {
        if (night) {
            mActionBar.setBackgroundColor(getResources().getColor(R.color.dark_blue));
            mTabBar.setBackgroundColor(getResources().getColor(R.color.dark_blue));
        } else {
            mActionBar.setBackgroundColor(getResources().getColor(R.color.actionbar_color_bg));
            mTabBar.setBackgroundColor(getResources().getColor(R.color.actionbar_color_bg));
        }
        initTabTheme(mCurrentTab, night);

        mStockFragment.dispatchNightMode(night);
        mThemeFragment.dispatchNightMode(night);
    }

    @Override
    public void dispatchFontSizeChange() {
        mThemeFragment.dispatchFontSizeChange();
        mStockFragment.dispatchFontSizeChange();
    }

    /**
     * Opens the news tracking screen for the theme tab and the stock tracking screen for the stock
     * tab; other values open nothing.
     */
    public void goTrackKey(int requestCode) {

        if(mCurrentTab == TAB_THEME){
            goTrackKeyNews(requestCode);
        } else if (mCurrentTab == TAB_STOCK){
            goTrackKeyStock(requestCode);
        }

    }

    /**
     * Sends the theme list as "strategies" and adds "isFull" only when checkTrack finds the cap
     * reached.
     */
    public void goTrackKeyNews(int requestCode) {
        Intent intent = new Intent(mActivity, TrackActivity.class);
        if (checkTrack()) {
            intent.putExtra("isFull", true);
        }
        intent.putParcelableArrayListExtra("strategies",(ArrayList) mThemeFragment.getStrategyList());
        startActivityForResult(intent, requestCode);

        mActivity.overridePendingTransition(R.anim.newsactivity_enter, R.anim.activity_stack_stay);
    }

    /**
     * Works like goTrackKeyNews, but starts TrackStockActivity and sends the stock list.
     */
    public void goTrackKeyStock(int requestCode) {
        Intent intent = new Intent(mActivity, TrackStockActivity.class);
        if (checkTrack()) {
            intent.putExtra("isFull", true);
        }
        intent.putParcelableArrayListExtra("strategies", (ArrayList) mStockFragment.getStrategyList());
        startActivityForResult(intent, requestCode);

        mActivity.overridePendingTransition(R.anim.newsactivity_enter, R.anim.activity_stack_stay);
    }

    /**
     * Counts both lists together. For example, a logged-in token with 60 theme and 40 stock
     * strategies gives 100, which is full. A tourist with 10 and 8 reaches 18, which is also full.
     * With no token it shows the no_token message and returns false.
     */
    public boolean checkTrack() {
        boolean full = false;
        AccessToken aToken = AccessTokenKeeper.getAccessToken(mActivity);
        if (aToken == null) {
            MessageUtils.showSimpleMessage(mActivity, R.string.no_token);
        } else {
            int size = mStockFragment.getStrategyList().size() + mThemeFragment.getStrategyList().size();
            if (aToken.isLoggedIn() && size >= TIANJI_USER_STRATEGY_MAX_SIZE) {
                full = true;
            } else if (!aToken.isLoggedIn() && size >= TOURIST_USER_STRATEGY_MAX_SIZE) {
                full = true;
            }
        }
        return full;
    }

    /**
     * Request code 1 here, and 2 in goRegister, fall outside the requestCode 0 branch of
     * onActivityResult.
     */
    public void goLogin() {
        Intent intent = new Intent(mActivity, LoginActivity.class);
        startActivityForResult(intent, 1);
        mActivity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    public void goRegister() {
        Intent intent = new Intent(mActivity, RegisterActivity.class);
        startActivityForResult(intent, 2);
        mActivity.overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    /**
     * Implemented by the host. openSelectableMode is called when a child asks for the delete
     * button, and closeSelectableMode when edit mode ends.
     */
    public interface StrategyCallbackListener {
        void openSelectableMode();

        void closeSelectableMode();
    }

    public void setStrategyCallbackListener(StrategyCallbackListener listener) {
        mListener = listener;
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    public List<Strategy> getCurrentStrategyList() {
        // Returns null when mCurrentTab is neither tab value.
        return mCurrentTab == TAB_THEME ? mThemeFragment.getStrategyList():(mCurrentTab == TAB_STOCK?mStockFragment.getStrategyList():null);
    }

    /**
     * Sends the delete action to the child on the current tab.
     */
    public void handleDelete() {//点击删除按钮
        if(mCurrentTab == TAB_THEME){
            mThemeFragment.handleDelete();
        }else if(mCurrentTab == TAB_STOCK){
            mStockFragment.handleDelete();
        }
    }

    @Override
    protected void refreshDataList() {
        if(mCurrentTab == TAB_THEME){
            mThemeFragment.refreshDataList(null);
        }else if(mCurrentTab == TAB_STOCK){
            mStockFragment.refreshDataList(null);
        }
    }

    @Override
    public void showGiveUpView() {
        mTvGiveUp.setVisibility(View.VISIBLE);
        mTabBar.setVisibility(View.INVISIBLE);
        mViewPager.setCanScroll(false);
    }

    @Override
    public void showDeleteButton() {
        mListener.openSelectableMode();
    }
}
