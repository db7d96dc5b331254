/*
 * Shows a popularity index screen for one strategy or stock, with a line chart of daily counts, a
 * pie chart of media kinds and a column of bars comparing news sites. onCreate sets the layout,
 * then init reads the intent extras, builds the report popup and binds and configures the views.
 * Only after that does getTianjiIndex fire the request, because it needs the model and strategy
 * that init stores. A successful callback passes the result to setData, which fills the three
 * charts. Request controllers are kept in a cache keyed by string, removed in the callbacks and
 * cleared in onDestroy. share temporarily shows the header and footer and hides the report
 * buttons, then captures the scroll view as a bitmap on the next layout pass.
 */
package com.valvozo.wentianji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.PercentFormatter;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.other.TianjiIndexResult;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.BaseModel;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ITianjiIndexBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.bitmap.MBitmapUtils;
import com.valvozo.wentianji.view.MyMarkerView;
import com.valvozo.wentianji.view.ShareDialog;

import java.util.ArrayList;

/**
 * One onClick serves the back bar, the share bar and the three report buttons, dispatching on the
 * view id.
 */
public class TianjinIndexActivity extends BaseActivity implements View.OnClickListener {

    public static final String TAG = TianjinIndexActivity.class.getSimpleName();

    private ViewGroup mRlShare, mRlBack;

    private TextView mTvTitle, mTvTopBarTitle, mTvIndexHeaderTitle, mTvInfo;
    private LineChart mLc;
    private PieChart mPc;

    private ScrollView mSvTianjiIndex;
    private ImageView mIvIndexHeader, mIvIndexFooter;
    private ViewGroup mIndexHeader, mIndexFooter, mFlIndexHeaderTitle;

    private ITianjiIndexBiz mIndexModel;

    private ViewGroup mLlReportContrast;

    private LoadControlerCache mRequestCache;

    /**
     * Resolved once in initColorRes and read by the chart setup and fill methods;
     * mMarginReportContrast is the pixel top margin given to each bar row.
     */
    private int mChartBlue, mChartGray, mChartPurple, mChartPink, mChartRed, mChratLightBlue, mMarginReportContrast, mNumberColor;
    /**
     * A single popup is reused by all three report buttons; only mPopView's background changes per
     * button.
     */
    private PopupWindow mReportPop;
    private View mPopView;
    private ImageButton mBtnReport1, mBtnReport2, mBtnReport3;

    private String mStrategyId;
    private Strategy mStrategy;
    private String mStrategyName;

    /**
     * Message code that MyHandler handles by dismissing the report popup.
     */
    public static final int HANDLER_HIDE_POP = 0;
    public static final int HIDE_POP_DELAY_TIME = 2500;

    /**
     * Kept as a field so setLineChartData can set the axis maximum once data arrives.
     */
    private YAxis mLeftAxis;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before init, since initView looks every view up with findViewById on this
        // layout.
        setContentView(R.layout.activity_tianji_index);
        init();
        getTianjiIndex();
    }

    private void init() {

        // Dismissed again in both request callbacks and in onDestroy.
        DialogUtil.showProgressDialogWidthNoFocus(this);
        mTag = this.getClass().getSimpleName();
        mPageCode = "00009";
        mIndexModel = TianjiModelFactory.getIndexModelProxy(this);
        // initView and setLineChartData call methods on mStrategy without a null check, so the
        // launching intent is expected to carry the "strategy" parcelable.
        mStrategyId = getIntent().getStringExtra("strategyId");
        mStrategyName = getIntent().getStringExtra("StrategyName");
        mStrategy = getIntent().getParcelableExtra("strategy");
        mRequestCache = new LoadControlerCache();

        mPopView = getLayoutInflater().inflate(R.layout.index_report_pop, null);
        mReportPop = new PopupWindow(mPopView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable together with setOutsideTouchable(true) lets a touch outside
        // close the popup; it is not focusable, so the activity keeps key input.
        mReportPop.setBackgroundDrawable(new BitmapDrawable());
        mReportPop.setOutsideTouchable(true);
        mReportPop.setFocusable(false);
        initView();


    }

    private void initView() {

        mTvTitle = (TextView) findViewById(R.id.tv_index_title);
        // A stock prefers its show name, then the stock's name; a stock with an empty show name
        // and no stock object keeps the layout's default text.
        if (mStrategy.isStock()) {

            if (!TextUtils.isEmpty(mStrategy.getShowName())) {
                mTvTitle.setText(mStrategy.getShowName());
            } else if (mStrategy.getStock() != null) {
                mTvTitle.setText(mStrategy.getStock().getStockName());
            }
        } else {
            mTvTitle.setText(mStrategy.getStrategyName());
        }
        mTvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        mRlBack = (ViewGroup) findViewById(R.id.rl_top_bar_back);
        mSvTianjiIndex = (ScrollView) findViewById(R.id.sv_tianji_index);
        mTvInfo = (TextView) findViewById(R.id.tv_info);
        // Hidden here; setLineChartData later writes its text.
        mTvInfo.setVisibility(View.GONE);
        mLc = (LineChart) findViewById(R.id.lc);
        mRlShare = (ViewGroup) findViewById(R.id.rl_share);
        mPc = (PieChart) findViewById(R.id.pc);
        mLlReportContrast = (ViewGroup) findViewById(R.id.ll_report_contrast);
        mIndexFooter = (ViewGroup) findViewById(R.id.index_footer);
        mIvIndexFooter = (ImageView) findViewById(R.id.iv_index_footer);

        mIndexHeader = (ViewGroup) findViewById(R.id.index_header);
        mIvIndexHeader = (ImageView) findViewById(R.id.iv_index_header_title);
        mFlIndexHeaderTitle = (ViewGroup) findViewById(R.id.fl_index_header_title);
        mTvIndexHeaderTitle = (TextView) findViewById(R.id.tv_index_header_title);
        mTvIndexHeaderTitle.setText(getString(R.string.tianji_index_title, mStrategyName));
        mBtnReport1 = (ImageButton) findViewById(R.id.btn_report_1);
        mBtnReport1.setSelected(false);
        mBtnReport2 = (ImageButton) findViewById(R.id.btn_report_2);
        mBtnReport2.setSelected(false);
        mBtnReport3 = (ImageButton) findViewById(R.id.btn_report_3);
        mBtnReport3.setSelected(false);
        mBtnReport1.setOnClickListener(this);
        mBtnReport2.setOnClickListener(this);
        mBtnReport3.setOnClickListener(this);
        mRlBack.setOnClickListener(this);
        mRlShare.setOnClickListener(this);
        initScrollView();
        // Runs before the chart setup because initLineChart colours its axis labels with
        // mNumberColor.
        initColorRes();
        initLineChart();
        initPieChart();
    }

    private void initColorRes() {
        Resources r = getResources();
        mChartBlue = r.getColor(R.color.standard_blue);
        mChartGray = r.getColor(R.color.normal_gray);
        mNumberColor = r.getColor(R.color.number_color);
        mChartPurple = r.getColor(R.color.chart_purple);
        mChartPink = r.getColor(R.color.chart_pink);
        mChartRed = r.getColor(R.color.chart_red);
        mChratLightBlue = r.getColor(R.color.chart_light_blue);
        // getDimension returns pixels as a float; the cast truncates it.
        mMarginReportContrast = (int) r.getDimension(R.dimen.margin_vertical_normal);
    }

    private void initScrollView() {
        // View widths are zero until layout has run, so the image heights are derived in a global
        // layout callback.
        mSvTianjiIndex.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                int widthFooter = mIndexFooter.getWidth();
                // The footer image is three quarters as tall as the footer is wide, e.g. a width
                // of 1080 gives 810.
                int heightFooter = (int) (widthFooter * 0.75);
                // Skips resizing while the width is still zero.
                if (heightFooter > 0) {
                    ViewGroup.LayoutParams lp2 = mIvIndexFooter.getLayoutParams();
                    if (lp2 != null) {
                        lp2.height = heightFooter;
                    }
                }

                int widthHeader = mIndexHeader.getWidth();
                // The header image is a quarter as tall as the header is wide, e.g. 1080 gives
                // 270.
                int heightHeader = (int) (widthHeader * 0.25);
                if (heightHeader > 0) {
                    ViewGroup.LayoutParams lp3 = mIvIndexHeader.getLayoutParams();
                    if (lp3 != null) {
                        lp3.height = heightHeader;
                    }
                    // This height comes from the title frame's layout-param width, not its
                    // measured width, e.g. a width of 400 gives 100.
                    LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) mFlIndexHeaderTitle.getLayoutParams();
                    if (lp4 != null) {
                        lp4.height = (int) (lp4.width * 0.25);
                    }
                }
                // Removing the listener makes the sizing run only on the first layout; the method
                // name changed at API 16, hence the two branches.
                if (Build.VERSION.SDK_INT >= 16) {
                    mSvTianjiIndex.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mSvTianjiIndex.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Requests a redraw after the layout params were edited in place.
                mSvTianjiIndex.invalidate();
            }
        });
    }

    private void getTianjiIndex() {
        // The callback both fills the screen and drops its controller from the cache.
        LoadControler controler = mIndexModel.getTianjiIndex(this, mStrategy, mStrategyId, new BaseModel.BaseCallback() {

            @Override
            public void onError(String msg, String errorCode, int actionType) {
                showMessage(msg);
                // The cache key is the action type as a string, so this matches the "16" pushed
                // below only when the action type is 16.
                mRequestCache.removeRequest(actionType + "");
                DialogUtil.dismissDialog();
            }

            @Override
            public void onSuccess(BaseResult result, String allCount, int actionType) {
                // The result is cast to TianjiIndexResult, and its inner index object is handed to
                // setData.
                setData(((TianjiIndexResult) result).getResult());
                mRequestCache.removeRequest(actionType + "");
                DialogUtil.dismissDialog();
            }
        });

        if (controler != null) {
            // Stored so onDestroy can clear outstanding requests through the cache.
            mRequestCache.pushRquest("16", controler);

        }

    }

    /**
     * 初始化折线图
     */
    private void initLineChart() {
        mLc.setDrawGridBackground(false);
        mLc.setDescription("");
        // With highlighting off, taps on points show nothing.
        mLc.setHighlightEnabled(false);

        mLc.setDragEnabled(false);
        mLc.setScaleEnabled(false);

        mLc.setPinchZoom(true);

        mLc.getAxisRight().setEnabled(false);

        // The Y values grow in over 1500 ms with an ease-in-out curve.
        mLc.animateY(1500, Easing.EasingOption.EaseInOutQuart);

        mLc.getLegend().setEnabled(false);
        // 当没有数据时显示
        mLc.setNoDataTextDescription(getResources().getString(R.string.tianji_index_loading));

        mLeftAxis = mLc.getAxisLeft();
        mLeftAxis.removeAllLimitLines(); //清除限制线
        mLeftAxis.setDrawGridLines(true); //是否绘制网格线
        mLeftAxis.setDrawAxisLine(false);  //是否绘制轴线
        // The floor is pinned at 0; setLineChartData sets the ceiling from the data.
        mLeftAxis.setAxisMinValue(0f);
        mLeftAxis.setDrawLabels(true);//是否绘制左边坐标
        mLeftAxis.setStartAtZero(true);
        mLeftAxis.setAxisLineWidth(2f);
        mLeftAxis.setTextColor(mNumberColor);
        mLeftAxis.setAxisLineColor(getResources().getColor(R.color.dark_red));
        mLeftAxis.disableGridDashedLine();
        mLeftAxis.setDrawLimitLinesBehindData(true);

        XAxis xAxis = mLc.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(2f);
        xAxis.setTextColor(mNumberColor);

        // A skip count of 0 draws every x label.
        xAxis.setLabelsToSkip(0); //x轴标签全部显示

        new MyMarkerView(this, R.layout.custom_marker_view);

    }

    /**
     * 初始化饼图
     */
    private void initPieChart() {
        // Slices show their share of the total, formatted by PercentFormatter, e.g. sizes 30 and
        // 10 show as 75% and 25%.
        mPc.setUsePercentValues(true);
        mPc.setDescription("");
        mPc.setDragDecelerationFrictionCoef(0.95f);

        mPc.setDrawHoleEnabled(false);

        // A zero radius draws no translucent ring around the pie.
        mPc.setTransparentCircleRadius(0f);

        mPc.setDrawCenterText(false);

        // The first slice starts at angle 0.
        mPc.setRotationAngle(0);
        // disable rotation of the chart by touch
        mPc.setRotationEnabled(false);

        mPc.getLegend().setEnabled(false);
    }

    // 设置数据
    private void setData(TianjiIndexResult.TianjiIndex result) {
        // Fills run in this order; an exception in one of them, such as a non-numeric total in
        // setBarChartData, ends onSuccess before the request is removed and the dialog dismissed.
        setLineChartData(result.getHotRanking());
        setPieChartData(result.getMediaKind());
        setBarChartData(result.getNewsWeb());
    }

    /**
     * 设置饼状图数据
     */
    private void setPieChartData(TianjiIndexResult.TianjiIndex.MediaKind mediaKind) {

        // Each slice value takes its list index as its x index, matching xVals position by
        // position.
        ArrayList<Entry> yVals1 = new ArrayList<Entry>();

        ArrayList<String> xVals = new ArrayList<String>();
        ArrayList<Integer> colors = new ArrayList<Integer>();
        try {

            // If one size fails to parse, the loop stops there and the pie chart is not updated.
            for (int i = 0; i < mediaKind.getData().size(); i++) {

                TianjiIndexResult.TianjiIndex.MediaKind.MediaKindItem mkItem = mediaKind.getData().get(i);
                yVals1.add(new Entry(Float.parseFloat(mkItem.getSize()), i));
                xVals.add(mkItem.getName());

            }

            // Five colours; MPAndroidChart picks a slice colour by index modulo the list size, so
            // a sixth slice repeats purple.
            colors.add(mChartPurple);
            colors.add(mChartPink);
            colors.add(mChartBlue);
            colors.add(mChartRed);
            colors.add(mChratLightBlue);

        } catch (NumberFormatException e) {
            e.printStackTrace();
            return;
        }

        // The label is empty because the legend is disabled.
        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(1f);
        // A selected slice would shift out by 5 units, with 1 unit of space between slices.
        dataSet.setSelectionShift(5f);

        dataSet.setColors(colors);

        // Slice names come from the media kind names in the same order.
        PieData data = new PieData(xVals, dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(10f);
        data.setValueTextColor(Color.WHITE);
        mPc.setData(data);

        // undo all highlights
        mPc.highlightValues(null);

        // Redraws immediately; the line chart relies on setData and its animation instead.
        mPc.invalidate();

    }

    /**
     * 设置折线图数据
     */
    private void setLineChartData(TianjiIndexResult.TianjiIndex.HotRanking hotRanking) {
        // One extra x slot holds a blank label after the last day, e.g. 7 items give count 8,
        // seven dates and one "".
        int count = hotRanking.getData().size();
        count += 1;
        ArrayList<String> xVals = new ArrayList<String>();

        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                // 补最后一天的空数据
                xVals.add("");
            } else {
                TianjiIndexResult.TianjiIndex.HotRanking.RankItem rankItem = hotRanking.getData().get(i);
                xVals.add(timeTrim(rankItem.getTime()));
            }
        }

        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int max = 0;
        String lastDaySizeStr = "";
        int sum = 0;
        // Runs only over the real items (count - 1); the blank last slot gets no entry.
        for (int i = 0; i < count - 1; i++) {
            String sizeStr = hotRanking.getData().get(i).getSize();
            // count - 3 is the second-to-last item, e.g. index 5 of 7 items; with a single item it
            // is -1, so lastDaySizeStr stays empty.
            if (i == count - 3) {
                lastDaySizeStr = sizeStr;
            }
            int size = 0;
            try {
                // A non-numeric size is plotted as 0 and left out of the sum.
                size = Integer.parseInt(sizeStr);
                sum += size;
            } catch (Exception e) {
            }
            yVals.add(new Entry(size, i));
            if (size > max) {
                max = size;
            }

        }

        String hotResult = "";
        // The resource string is formatted with the chosen day's raw size text and the total of
        // all parsed sizes.
        hotResult = getString(R.string.tianji_index_info, lastDaySizeStr, sum);
        String name = mStrategy.getStrategyName();
        // A stock's name is appended to the strategy name after two tabs.
        if (mStrategy.isStock() && mStrategy.getStock()!=null) {
            name += "\t\t";
            name += mStrategy.getStock().getStockName();
        }


        // name can only be null here for a non-stock strategy with no name, since the stock branch
        // builds a non-null string.
        if (name != null) {
            mTvInfo.setText("您追踪的“" + name + "”" + hotResult);
        } else {
            mTvInfo.setText(hotResult);
        }

        LineDataSet set1;
        // 20% headroom above the highest point, truncated to int, e.g. 250 gives 300; if every
        // size is 0 the maximum stays 0.
        max = (int) (max * 1.2);
        mLeftAxis.setAxisMaxValue(max);
        // create a dataset and give it a type
        set1 = new LineDataSet(yVals, "DataSet 1");
        set1.setDrawValues(true);

        set1.setValueTextColor(mChartGray);

        set1.setColor(mChartBlue);
        set1.setCircleColor(mChartBlue);
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);

        // The area under the line is filled at alpha 65 of 255 in the line colour.
        set1.setFillAlpha(65);
        set1.setFillColor(mChartBlue);
        set1.setDrawFilled(true);
        set1.setDrawHighlightIndicators(false);

        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1);

        LineData data = new LineData(xVals, dataSets);
        mLc.setData(data);
    }

    /**
     * A 10-character string keeps only its last five characters (indexes 5 to 9), e.g.
     * "abcdefghij" gives "fghij"; other lengths come back unchanged.
     */
    private String timeTrim(String str) {
        if (str.length() == 10) {
            return str.substring(5, 10);
        }
        return str;
    }

    /**
     * 设置媒体报道对比条形数据
     */
    private void setBarChartData(TianjiIndexResult.TianjiIndex.NewsWeb newsWeb) {
        // Nothing is drawn for a missing or empty list, and the container keeps whatever it
        // already has.
        if (newsWeb == null || newsWeb.getData() == null || newsWeb.getData().size() == 0) {
            return;
        }

        // 条形的最大宽度，占屏幕宽度的三分之二
        int maxWidth = ScreenUtils.getScreenWidth(this) * 2 / 3;

        // 最大的数字，其他都和他比较
        int maxSize = 0;
        // Rows are built from item_report_contrast and appended without clearing
        // mLlReportContrast, so each call adds rows.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int i = 0; i < newsWeb.getData().size(); i++) {
            TianjiIndexResult.TianjiIndex.NewsWeb.NewsWebItem newsWebItem = newsWeb.getData().get(i);
            // Not guarded; a non-numeric total throws out of this method.
            int totalSize = Integer.parseInt(newsWebItem.getTotalSize());
            View vItem = layoutInflater.inflate(R.layout.item_report_contrast, null);
            SimpleDraweeView riv = (SimpleDraweeView) vItem.findViewById(R.id.riv_icon);
            View vOther = vItem.findViewById(R.id.v_report_contrast_total);
            TextView tv = (TextView) vItem.findViewById(R.id.tv_report_contrast);
            riv.setImageURI(Uri.parse(newsWebItem.getLogoImage()));

            // Every bar is scaled against item 0's total, so later items larger than it get bars
            // wider than maxWidth.
            if (i == 0) //第一个就是最大的
            {
                maxSize = totalSize;
            }

            // The product is int, then divided by a float; the 0.001 keeps a zero maximum from
            // dividing by zero. E.g. maxWidth 720, maximum 200, total 50: 36000 / 200.001 ≈
            // 179.99, which truncates to 179.
            int widthOther = (int) (maxWidth * totalSize / (maxSize + 0.001f));
            // Edits the width in the params the item layout already gave the view.
            vOther.getLayoutParams().width = widthOther;
            tv.setText(newsWebItem.getShowName() + "    " + newsWebItem.getTotalSize() + "篇");

            LinearLayout.LayoutParams paramsItem = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsItem.topMargin = mMarginReportContrast;
            // Rows stack vertically, each set apart by the margin read in initColorRes.
            mLlReportContrast.addView(vItem, paramsItem);
        }
    }

    @SuppressLint("NewApi")
    private void share() {
        // The callback runs on the layout pass that follows the visibility changes at the end of
        // this method, so the capture sees the header and footer.
        mIndexHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The share dialog's theme follows the stored night-mode setting.
                int themeId = UserSettingKeeper.getNightMode(TianjinIndexActivity.this) ? R.style.NightDialogTheme : R.style.DayDialogTheme;

                // Captured while the header and footer are visible and the report buttons are
                // gone.
                Bitmap image = MBitmapUtils.getBitmapByView(mSvTianjiIndex);
                // Removed at once so later layouts do not capture again; the method was renamed at
                // API 16.
                if (Build.VERSION.SDK_INT >= 16) {
                    mSvTianjiIndex.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mSvTianjiIndex.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // Before the next frame, this one-shot listener scrolls back by the header height;
                // returning false cancels drawing that frame.
                mSvTianjiIndex.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        mSvTianjiIndex.getViewTreeObserver().removeOnPreDrawListener(this);
                        mSvTianjiIndex.scrollBy(0, -mIndexHeader.getHeight());
                        return false;
                    }
                });
                // Scrolls down by the header height just before hiding it, and the pre-draw
                // listener above reverses this scroll.
                mSvTianjiIndex.scrollBy(0, mIndexHeader.getHeight());
                mIndexHeader.setVisibility(View.GONE);
                mIndexFooter.setVisibility(View.GONE);
                mBtnReport1.setVisibility(View.VISIBLE);
                mBtnReport2.setVisibility(View.VISIBLE);
                mBtnReport3.setVisibility(View.VISIBLE);
                // The dialog receives the bitmap captured above.
                ShareDialog shareDialog = new ShareDialog(TianjinIndexActivity.this, image, R.string.share_news, themeId);
                shareDialog.show();
            }
        });
        // These visibility changes cause the layout pass that triggers the listener registered
        // above.
        mIndexHeader.setVisibility(View.VISIBLE);
        mIndexFooter.setVisibility(View.VISIBLE);
        mBtnReport1.setVisibility(View.GONE);
        mBtnReport2.setVisibility(View.GONE);
        mBtnReport3.setVisibility(View.GONE);
    }

    private void goBack() {
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.rl_top_bar_back:
                goBack();
                break;

            case R.id.rl_share:
                share();
                break;

            case R.id.btn_report_1:
                // The selected state lasts until the popup's dismiss listener clears all three
                // buttons.
                mBtnReport1.setSelected(true);
                showReportPop(v, R.drawable.report_statistics_pop);
                break;
            case R.id.btn_report_2:
                mBtnReport2.setSelected(true);
                showReportPop(v, R.drawable.report_radio_pop);
                break;
            case R.id.btn_report_3:
                mBtnReport3.setSelected(true);
                showReportPop(v, R.drawable.report_ranking_pop);
                break;
        }
    }

    private void showReportPop(View v, int drawableRid) {
        mPopView.setBackgroundResource(drawableRid);
        // The popup drops below the button, shifted 15dp right and 5dp up.
        mReportPop.showAsDropDown(v, ScreenUtils.dp2px(this, 15f), -ScreenUtils.dp2px(this, 5f));
        mReportPop.update();
        // Set after each show, replacing the previous listener; it resets all three buttons,
        // whichever one opened the popup.
        mReportPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                mBtnReport1.setSelected(false);
                mBtnReport2.setSelected(false);
                mBtnReport3.setSelected(false);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    protected void onPause() {

        // Dismissed before pausing so the popup is not left showing over a paused activity.
        if (mReportPop.isShowing()) {
            mReportPop.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Clearing the cache handles requests still outstanding when the activity is destroyed.
        if (mRequestCache != null) {
            mRequestCache.clear();
            mRequestCache = null;
        }
        // Covers the case where the activity is destroyed before either callback ran.
        DialogUtil.dismissDialog();
        mIndexModel = null;
        super.onDestroy();
    }

    /**
     * A HandlerThread that also serves as a Handler.Callback; its handleMessage reacts only to
     * HANDLER_HIDE_POP.
     */
    private class MyHandler extends HandlerThread implements Handler.Callback {

        public MyHandler(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_HIDE_POP:
                    // Dismisses only when the popup is showing.
                    if (mReportPop.isShowing()) {
                        mReportPop.dismiss();
                    }
                    break;

            }
            // Returning true marks every message as handled, including unknown codes.
            return true;
        }

    }

}
