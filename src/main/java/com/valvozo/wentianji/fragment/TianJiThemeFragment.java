/*
 * Shows a horizontal strip of theme-channel tabs above a ViewPager that holds each channel's
 * content. When the view is created, it fills the channel list from the model's local cache, or
 * else from a bundled assets JSON, and builds the tabs and pager adapter at once. It then requests
 * channels over the network and rebuilds from the reply; on error it rebuilds from the list it
 * already holds. Tab clicks and page swipes both go through setCurrentIndex, which highlights the
 * tab, scrolls the strip and moves the pager. mChannelsList, mTabs, mTabTvs and mTabIndicators
 * share indices, so initParams, initTabs and initFragments must run in that order.
 */
package com.valvozo.wentianji.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.NoviceGuideActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.TrackActivity;
import com.valvozo.wentianji.adapter.ThemeRecycleFragmentPagerAdapter;
import com.valvozo.wentianji.bean.theme.TianJiThemeChannel;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.model.bizImpl.FontSettingModel;
import com.valvozo.wentianji.sharedpreferences.AppTipStatusKeeper;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.json.JsonManager;
import com.valvozo.wentianji.util.log.Logger;
import com.valvozo.wentianji.view.ScrollListenerHorizontalScrollView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * The lint check is suppressed because the class has a constructor other than the no-argument one.
 */
@SuppressLint("ValidFragment")
public class TianJiThemeFragment extends MainItemBaseFragment implements
        ScrollListenerHorizontalScrollView.ScrollViewListener, ViewPager.OnPageChangeListener, View.OnClickListener
{
    /**
     * Callback with one question, registered through setOnFollowStrategyMore.
     */
    public interface OnFollowStrategyMore
    {
        boolean isFull();
    }

    private String TAG = "TianJiThemeFragment";

    private ScrollListenerHorizontalScrollView mHsvTabsContainer;
    private ViewPager mViewPager;
    private RelativeLayout mRlAddStrategy;
    private LoadControlerCache mLoadCache;
    //持有model
    private ITianjiThemeBiz mThemeModel;
    //频道数据
    private List<TianJiThemeChannel.ThemeChannel> mChannelsList;
    //分类内容的adapter
    private ThemeRecycleFragmentPagerAdapter mChannelAdapter;
    //title容器
    private ViewGroup mLlTabsContainer;
    /**
     * Parallel lists rebuilt by initTabs, indexed by channel position: tab root views, their
     * titles and their indicator views.
     */
    private List<View> mTabs;
    private List<TextView> mTabTvs;
    private List<View> mTabIndicators;
    private ViewGroup rlMore;
    private ViewGroup rlMoreLeft;
    /**
     * Colours for the selected title (white) and unselected titles (gray), read once in initView.
     */
    private int mColorWhite;
    private int mColorGray;
    //多余tab宽度
    private int mWidthMore;
    private int mNumTabs = 0;
    /**
     * Screen width minus 10 px, divided into seven equal slots; see initView.
     */
    private int mTabWidth;
    //可以填满屏幕tab个数
    private static int TAB_SIZE_FILLED_SCREEN_WIDTH = 6;
    /**
     * Set by initParams: mScrollable is true once there are at least 6 channels, and mScrollMax is
     * the largest scroll offset the strip will be moved to.
     */
    private boolean mScrollable = false;
    private int mScrollMax = 0;
    /**
     * Index of the highlighted tab; scrollTabs compares it with the new index to learn the
     * direction of travel.
     */
    private int mCurrentIndex = 0;
    private int mMainTab = 0;

    private OnFollowStrategyMore mMoreListener;

    //构造函数
    public TianJiThemeFragment()
    {

    }

    /**
     * Stores the given main-tab index, then runs the no-argument constructor.
     */
    public TianJiThemeFragment(int tab)
    {
        this();
        mMainTab = tab;
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    protected void refreshDataList(Object event)
    {
    }

    @Override
    protected void refreshDataList()
    {
        // Posts a refresh event for the selected channel's code only, so mChannelsList must be
        // non-null and hold mCurrentIndex.
        EventBusUtils.postRefreshThemeList(mChannelsList.get(mCurrentIndex)
                .getCode());
    }

    @Override
    public void dispatchFontSizeChange()
    {
        // Font size and night mode changes both make the adapter redraw its pages through
        // notifyDataSetChanged(true).
        if (mChannelAdapter != null)
        {
            mChannelAdapter.notifyDataSetChanged(true);
        }
    }

    @Override
    public void dispatchNightMode(boolean isNightMode)
    {
        if (mChannelAdapter != null)
        {
            mChannelAdapter.notifyDataSetChanged(true);
        }
    }

    //oncreate
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    //createView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        mRoot = inflater.inflate(R.layout.fragment_theme, container, false);

        // The model must exist before loadLocalChannel and loadData, which both call it.
        mThemeModel = TianjiModelFactory
                .getTianjiThemeModelProxy(mActivity);

        // initView has to run first, because it creates mChannelsList and mLoadCache and computes
        // mTabWidth, which the tab building below uses.
        initView(mRoot);

        // Local channels give the strip something to show at once; loadData then replaces them
        // when the network answers.
        loadLocalChannel();
        loadData();

        // The novice guide opens only while the "theme" tip flag is unset and a connection is
        // present.
        boolean theme = AppTipStatusKeeper.getShowed(mActivity, "theme");
        boolean connected = BaseModel.getInstance().isConnected(mActivity);
        if (!theme && connected)
        {
            NoviceGuideActivity.startActivity(mActivity, "theme");
            mActivity.overridePendingTransition(R.anim.activity_in, R.anim.activit_out);
        }


        return mRoot;
    }

    private void initView(View mRootView)
    {
        mLoadCache = new LoadControlerCache();

        mRlAddStrategy = (RelativeLayout) mRootView
                .findViewById(R.id.rl_strategy);
        mRlAddStrategy.setOnClickListener(this);

        mChannelsList = new ArrayList<TianJiThemeChannel.ThemeChannel>();

        mViewPager = (ViewPager) mRootView.findViewById(R.id.viewpager);
        mHsvTabsContainer = (ScrollListenerHorizontalScrollView) mRootView
                .findViewById(R.id.hsv_tabs);
        mLlTabsContainer = (ViewGroup) mRootView
                .findViewById(R.id.ll_tabs_container);

        Resources r = getResources();
        mColorWhite = r.getColor(android.R.color.white);
        mColorGray = r.getColor(R.color.head_tab_unselect_textcolor);

        mWidthMore = ScreenUtils.dp2px(mActivity, 35);
        // Example: on a 1080 px wide screen, (1080 - 10) / 7 = 152 px per tab after integer
        // division, so six tabs fill the width with one slot to spare.
        mTabWidth = (ScreenUtils.getScreenWidth(mActivity) - 10) / (TAB_SIZE_FILLED_SCREEN_WIDTH + 1);

        mHsvTabsContainer.setOnScrollStateChangedListener(this);
        mHsvTabsContainer.setHandler(new Handler());
    }

    /**
     * 获取assets目录下的主题频道
     *
     * @param fileName
     * @return
     */
    public String getFromAssets(String fileName)
    {
        // Returns the file's lines joined with no separators, "" for an empty file, and null if
        // opening or reading throws.
        String result = null;
        BufferedReader bufReader = null;
        try
        {
            InputStreamReader inputReader = new InputStreamReader(getResources()
                    .getAssets().open(fileName));
            bufReader = new BufferedReader(inputReader);
            String line = "";
            result = "";
            while ((line = bufReader.readLine()) != null)
            {
                result += line;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = null;
        }
        finally
        {
            if (bufReader != null)
            {
                try
                {
                    bufReader.close();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 加载本地频道缓存
     */
    public void loadLocalChannel()
    {
        //加载本地频道
        TianJiThemeChannel localData = mThemeModel.getLocalThemeChannel(mActivity);
        // Falls back to the assets file "ThemesChannel" only when the model has no cached
        // channels.
        if (localData == null)
        {
            //如果本地也没有缓存，则加载assets目录下的
            String channelJsonAssets = getFromAssets("ThemesChannel");
            if (!TextUtils.isEmpty(channelJsonAssets))
            {
                localData = JsonManager
                        .getInstance()
                        .deserialize(channelJsonAssets,
                                TianJiThemeChannel.class);
            }
        }
        // Tabs and pages are rebuilt only when there is a non-empty channel list; otherwise the
        // current UI stays as it is.
        if (localData != null && mChannelsList != null && localData.getResult() != null && localData.getResult().size() > 0)
        {
            mChannelsList.clear();
            mChannelsList.addAll(localData.getResult());
            initParams();
            initTabs();
            initFragments();
        }
    }

    /**
     * 获取分类方法
     */
    private void loadData()
    {
        // The returned controller is kept in mLoadCache under the key "32", and each callback
        // removes the entry keyed by its own action value.
        LoadControler control = mThemeModel
                .getThemeChannel(
                        mActivity,
                        new ITianjiThemeBiz.TianJiThemeChannelsCallback()
                        {
                            @Override
                            public void onSuccess(TianJiThemeChannel response,
                                                  int action)
                            {
                                // mLoadCache is null after onDestroyView, so a reply that arrives
                                // late skips the removal.
                                if (mLoadCache != null)
                                {
                                    mLoadCache.removeRequest("" + action);
                                }
                                if (response != null
                                        && response.getResult() != null
                                        && response.getResult().size() > 0)
                                {
                                    // An empty or null result changes nothing on success, while
                                    // onError still triggers a rebuild from the existing list.
                                    initThemeItemFragment(response.getResult());
                                }
                            }

                            @Override
                            public void onError(String msg, String errCode,
                                                int action)
                            {
                                if (mLoadCache != null)
                                {
                                    mLoadCache.removeRequest("" + action);
                                }
                                initThemeItemFragment(null);
                            }
                        });
        if (control != null)
        {
            mLoadCache.pushRquest("32",
                    control);
        }
    }

    /**
     * 请求完转题频道信息后,根据频道数据加载内容
     */
    public void initThemeItemFragment(List<TianJiThemeChannel.ThemeChannel> list)
    {
        // On error the list is null, and the channels already loaded locally are kept and the tabs
        // rebuilt from them. After onDestroyView mChannelsList is null and nothing is rebuilt.
        if (mChannelsList != null)
        {
            if (list != null && list.size() > 0)
            {
                if (mChannelsList != null)
                {
                    mChannelsList.clear();
                    mChannelsList.addAll(list);
                }
            }
            initParams();
            initTabs();
            initFragments();
        }
    }

    /**
     * Nothing is built when initParams saw no channels, so mNumTabs is still 0.
     */
    private void initFragments()
    {
        if (mNumTabs == 0)
        {
            return;
        }
        final List<String> channelList = new ArrayList<String>();
        for (int i = 0; i < mNumTabs; i++)
        {
            channelList.add(mChannelsList.get(i).getCode());

            // Each tab's view id is set to its index, so the shared click listener can pass
            // v.getId() straight to setCurrentIndex.
            mTabs.get(i).setId(i);
            mTabs.get(i).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setCurrentIndex(v.getId());
                }
            });
        }

        //调用适配器加载数据
        mChannelAdapter = new ThemeRecycleFragmentPagerAdapter(getChildFragmentManager(),
                channelList, mViewPager);
        // The adapter receives only the channel codes, in tab order, so pager position i matches
        // tab i.
        mViewPager.setAdapter(mChannelAdapter);
        // Keeps one page on each side of the current page alive.
        mViewPager.setOffscreenPageLimit(1);
        // Selects the first tab before the page listener is attached, so this initial selection
        // does not pass through onPageSelected.
        setCurrentIndex(0);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * 对外接口
     */
    public void loadNew()
    {
        //fragment没有加载，调用加载方法
        if (mChannelAdapter == null || mChannelAdapter.getCount() == 0)
        {
            loadLocalChannel();
            loadData();
        }
        else
        {
            EventBusUtils.postAllRefreshThemeList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView()
    {
        // Clearing and nulling the cache and the channel list makes late network callbacks skip
        // both the request removal and the rebuild in initThemeItemFragment.
        if (mLoadCache != null)
        {
            mLoadCache.clear();
            mLoadCache = null;
        }
        if (mChannelsList != null)
        {
            mChannelsList.clear();
            mChannelsList = null;
        }
        mThemeModel = null;
        super.onDestroyView();
    }

    @Override
    public void onScrollChanged(ScrollListenerHorizontalScrollView.ScrollType scrollType)
    {
        if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE)
        {
        }
    }

    private void initParams()
    {
        // Leaves mNumTabs and mScrollMax unchanged when there are no channels.
        if (mChannelsList == null || mChannelsList.size() == 0)
        {
            return;
        }

        mNumTabs = mChannelsList.size();
        // The list counts as scrollable at 6 or more tabs, but scrollTabs only moves the strip
        // once there are more than 6.
        mScrollable = mNumTabs >= TAB_SIZE_FILLED_SCREEN_WIDTH;
        int max = 0;
        if (mScrollable)
        {
            // Example: with 10 channels and 152 px tabs, overflow = 10 - 6 + 1 = 5, so 760 px;
            // adding mWidthMore (for example 105 px at 3x density) gives mScrollMax = 865.
            int overflow = mNumTabs - TAB_SIZE_FILLED_SCREEN_WIDTH + 1;
            //溢出的长度
            int widthOverflow = mTabWidth * overflow;
            //单末端多余的按钮
            max = widthOverflow;
        }

        // With fewer than 6 tabs, mScrollMax is mWidthMore alone.
        max += mWidthMore;
        mScrollMax = max;
    }

    /**
     * tabs赋值
     */
    private void initTabs()
    {
        if (mChannelsList == null || mChannelsList.size() == 0)
        {
            return;
        }

        mTabs = new ArrayList<View>();
        mTabTvs = new ArrayList<TextView>();
        mTabIndicators = new ArrayList<View>();
        // The container is emptied first, so a second build replaces the tabs instead of adding
        // more after them.
        mLlTabsContainer.removeAllViews();
        // Every tab gets the same fixed width, mTabWidth, which scrollTabs relies on when it turns
        // indices into pixel offsets.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mTabWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (TianJiThemeChannel.ThemeChannel channel : mChannelsList)
        {
            View tab = inflater.inflate(R.layout.item_news_circle_tab, null);
            TextView tvTab = (TextView) tab.findViewById(R.id.tv_tab);
            View vIndicator = tab.findViewById(R.id.v_indicator);
            tvTab.setText(channel.getName());
            // New tabs all start gray at normal size; setCurrentIndex then highlights one of them.
            tvTab.setTextSize(FontSettingModel.FONT_SIZE_NORMAL);
            tvTab.setTextColor(mColorGray);
            mLlTabsContainer.addView(tab, params);

            mTabs.add(tab);
            mTabTvs.add(tvTab);
            mTabIndicators.add(vIndicator);
        }
    }

    private void showMoreLeft()
    {
        if (mHsvTabsContainer.getScrollX() > 20
                && rlMoreLeft.getVisibility() == View.INVISIBLE)
        {
            rlMoreLeft.setVisibility(View.VISIBLE);
        }
        else if (mHsvTabsContainer.getScrollX() < 20)
        {
            rlMoreLeft.setVisibility(View.INVISIBLE);
            mHsvTabsContainer.smoothScrollTo(0, 0);
        }
    }

    private void showMoreRight()
    {
        if (mTabs == null || mTabs.size() == 0 || mTabWidth == 0)
        {
            return;
        }
        int wmore = (mTabs.size() - 5) * mTabWidth;
        Logger.e(TAG, wmore + "m");
        Logger.e(TAG, mHsvTabsContainer.getScrollX() + "sc");
        if (mHsvTabsContainer.getScrollX() + 20 < wmore
                && rlMore.getVisibility() == View.INVISIBLE)
        {
            rlMore.setVisibility(View.VISIBLE);
        }
        else if ((wmore - mHsvTabsContainer.getScrollX() < 20))
        {
            rlMore.setVisibility(View.INVISIBLE);
            mHsvTabsContainer.smoothScrollTo(wmore, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // setCurrentIndex updates mCurrentIndex before it moves the pager, so this check stops a
        // tab click from being handled twice.
        if (position != mCurrentIndex)
        {
            setCurrentIndex(position);
            showMore();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    /**
     * 选择当前tab
     */
    private void setCurrentIndex(int index)
    {
        // Scrolls the strip before mCurrentIndex is updated, because scrollTabs uses the old index
        // to work out the direction.
        scrollTabs(index);
        //高亮当前tab
        mTabTvs.get(index).setTextSize(17);
        mTabTvs.get(index).setTextColor(mColorWhite);
        mTabIndicators.get(index).setVisibility(View.GONE);

        if (index != mCurrentIndex)
        {
            mTabTvs.get(mCurrentIndex).setTextSize(
                    FontSettingModel.FONT_SIZE_NORMAL);
            mTabTvs.get(mCurrentIndex).setTextColor(mColorGray);
            mTabIndicators.get(mCurrentIndex).setVisibility(View.GONE);

            mCurrentIndex = index;
        }

        // Switches the page without animation.
        mViewPager.setCurrentItem(index, false);
    }

    /**
     * 将选中的tab移动到屏幕可见范围内
     */
    private void scrollTabs(int index)
    {
        //如果能刚好装下，就不移动
        if (mNumTabs <= TAB_SIZE_FILLED_SCREEN_WIDTH)
        {
            return;
        }

        int scroll = mHsvTabsContainer.getScrollX();
        int scrollMax;
        int scrollMin;
        // Moving right, the strip keeps the target tab between the 1st and 4th slot from the left
        // edge; moving left or staying, it uses a window one tab further right.
        if (mCurrentIndex < index)
        {
            scrollMax = (index - 1) * mTabWidth;
            scrollMin = (index - 4) * mTabWidth;
        } else
        {
            scrollMax = index * mTabWidth;
            scrollMin = (index - 3) * mTabWidth;
        }
        // Example with 152 px tabs and mScrollMax 865, going from 7 to 8: the bounds are 1064,
        // clamped to 865, and 608, so a scroll of 300 moves by 308.
        if (scrollMax > mScrollMax)
        {
            scrollMax = mScrollMax;
        }
        // Example going from 3 to 2: scrollMin = -152, which is below mWidthMore, so it becomes 0;
        // scrollMax is 304, so a scroll of 865 moves by -561.
        if (scrollMin < mWidthMore)
        {
            scrollMin = 0;
        }

        // When the current scroll already lies inside the window, the strip does not move.
        if (scroll < scrollMin)
        {
            mHsvTabsContainer.smoothScrollBy(scrollMin - scroll, 0);
        }
        else if (scroll > scrollMax)
        {
            mHsvTabsContainer.smoothScrollBy(scrollMax - scroll, 0);
        }
    }

    /**
     * 向右移动整屏距离
     */
    private void goNextPageTabs()
    {
        int scroll = mHsvTabsContainer.getScrollX();
        int target = scroll + mTabWidth * (TAB_SIZE_FILLED_SCREEN_WIDTH);

        if (target > mScrollMax)
        {
            target = mScrollMax;
        }
        mHsvTabsContainer.smoothScrollTo(target, 0);

        showMore();
    }

    /**
     * 向左移动整屏距离
     */
    private void goLastPageTabs()
    {
        int scroll = mHsvTabsContainer.getScrollX();
        int target = scroll - mTabWidth * (TAB_SIZE_FILLED_SCREEN_WIDTH);

        if (target < 0)
        {
            target = 0;
        }
        mHsvTabsContainer.smoothScrollTo(target, 0);

        showMore();
    }

    final Handler myHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0x1222)
            {
            }
        }

    };

    private void showMore()
    {
        Message msg = new Message();
        msg.what = 0x1222;
        myHandler.sendMessageDelayed(msg, 100);
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.rl_strategy)
        {
            // Opens TrackActivity for a result with request code 0, using the enter and stay
            // animations.
            Intent intent = new Intent(mActivity, TrackActivity.class);
            startActivityForResult(intent, 0);
            mActivity.overridePendingTransition(R.anim.newsactivity_enter, R.anim.activity_stack_stay);
        }
    }

    /**
     * Replaces any listener registered earlier; null is stored as given.
     */
    public void setOnFollowStrategyMore(OnFollowStrategyMore listener)
    {
        this.mMoreListener = listener;
    }
}
