/*
 * Shows the report-count trend for one tracked strategy as a filled line chart with a one-line
 * summary. init reads the strategyId and StrategyName extras, styles the chart, and registers this
 * activity as the TianjiIndexModel listener before getTianjiIndex sends the request. The model
 * answers through onGetIndexes, which on success passes the index to setData. setData builds the x
 * labels and y entries from the hot-ranking list, writes the summary and scales the left axis.
 * Until then the chart shows its no-data text; share renders the scroll view to an image.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.TianjiIndexResult;
import com.valvozo.wentianji.model.TianjiIndexModel;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.MBitmapUtils;
import com.valvozo.wentianji.view.MyMarkerView;
import com.valvozo.wentianji.view.ShareDialog;

import java.util.ArrayList;

/**
 * 问天计指数页面
 * <p/>
 * 展示问天计指数
 *
 */
@ContentView(R.layout.activity_tianji_index)
public class TianjinIndexActivity extends Activity implements TianjiIndexModel.OnGetIndexesListener {

    public static final String TAG = TianjinIndexActivity.class.getSimpleName();
    private String mStrategyId;
    private String mStrategyName;
    private int mColorGray;
    private int mColorBlue;
    private YAxis mLeftAxis;
    @ViewInject(R.id.rl_top_bar_back)
    private RelativeLayout mRlBack;
    @ViewInject(R.id.tv_top_bar_title)
    private TextView mTvTopBarTitle;
    @ViewInject(R.id.tv_title)
    private TextView mTvTitle;
    @ViewInject(R.id.tv_info)
    private TextView mTvInfo;
    @ViewInject(R.id.lc)
    private LineChart mLc;
    @ViewInject(R.id.sv_tianji_index)
    private ScrollView mSvTianjiIndex;
    private TianjiIndexModel mTianjiIndexModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        init();
        // Runs after init, so the listener is already registered when the result arrives.
        getTianjiIndex();
    }

    private void init() {
        mStrategyId = getIntent().getStringExtra("strategyId");
        mStrategyName = getIntent().getStringExtra("StrategyName");
        initView();
        mTianjiIndexModel = new TianjiIndexModel(this);
        mTianjiIndexModel.setOnGetIndexesListener(this);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        mTvTopBarTitle.setText(R.string.tianji_index);
        Resources res = getResources();
        mColorBlue = res.getColor(R.color.standard_blue);
        mColorGray = res.getColor(R.color.normal_gray);
        initLineChart();
        mTvTitle.setText("报道统计");
    }

    /**
     * 获取当前策略的指数数据
     */
    private void getTianjiIndex() {
        mTianjiIndexModel.getTianjiIndex(mStrategyId);
    }

    /**
     * 初始化折线图
     */
    private void initLineChart() {
        mLc.setDrawGridBackground(false);
        mLc.setDescription("");
        // Highlighting, dragging and scaling are turned off, so the chart is a fixed picture.
        mLc.setHighlightEnabled(false);
        mLc.setDragEnabled(false);
        mLc.setScaleEnabled(false);
        mLc.setPinchZoom(true);
        // disable the right axis
        mLc.getAxisRight().setEnabled(false);
        // animate calls invalidate()...
        mLc.animateY(1500, Easing.EasingOption.EaseInOutQuart);
        mLc.getLegend().setEnabled(false);
        // Shown in place of the chart until setData supplies data, which includes the case where
        // the request fails.
        mLc.setNoDataTextDescription("数据加载中，请稍候...");

        mLeftAxis = mLc.getAxisLeft();
        mLeftAxis.removeAllLimitLines(); // reset all limit lines to avoid overlapping lines
        mLeftAxis.setDrawGridLines(true);
        mLeftAxis.setDrawAxisLine(false);
        // The left axis starts at 0; setData sets its top from the largest count.
        mLeftAxis.setAxisMinValue(0f);
        mLeftAxis.setDrawLabels(true);
        mLeftAxis.setStartAtZero(true);
        mLeftAxis.setAxisLineWidth(2f);
        mLeftAxis.setTextColor(mColorGray);
        mLeftAxis.setAxisLineColor(mColorBlue);
        mLeftAxis.disableGridDashedLine();

        // limit lines are drawn behind data (and not on top)
        mLeftAxis.setDrawLimitLinesBehindData(true);
        XAxis xAxis = mLc.getXAxis();
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setAxisLineWidth(2f);
        xAxis.setTextColor(mColorGray);
        // 0 skips no x labels, so every date is printed.
        xAxis.setLabelsToSkip(0);
        MyMarkerView mv = new MyMarkerView(this, R.layout.custom_marker_view);
        mLc.setMarkerView(mv);
    }

    /**
     * 绘制折线图
     *
     * @param tjIndex
     */
    private void setData(TianjiIndexResult.TianjiIndex tjIndex) {
        TianjiIndexResult.TianjiIndex.HotRanking hotRanking = tjIndex.getHotRanking();
        // There is one more x slot than data points, and the last label is empty, which leaves a
        // gap at the right edge. With 7 items count is 8: the x labels are 7 trimmed dates plus
        // "", and the y entries sit at x = 0..6.
        int count = hotRanking.getData().size() + 1;
        ArrayList<String> xVals = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            if (i == count - 1) {
                xVals.add("");
            } else {
                xVals.add(timeTrim(hotRanking.getData().get(i).getTime()));
            }
        }
        ArrayList<Entry> yVals = new ArrayList<Entry>();
        int max = 0;
        String lastDaySizeStr = "";
        int sum = 0;
        for (int i = 0; i < count - 1; i++) {
            String sizeStr = hotRanking.getData().get(i).getSize();
            // count - 3 is the second-to-last data item (index 5 of 7), and the summary shows its
            // raw string as yesterday's count; with fewer than two items it stays empty.
            if (i == count - 3) {
                lastDaySizeStr = sizeStr;
            }
            int size = 0;
            // A size that fails to parse is plotted as 0 and adds nothing to the sum.
            try {
                size = Integer.parseInt(sizeStr);
                sum += size;
            } catch (Exception e) {
            }
            yVals.add(new Entry(size, i));
            if (size > max) {
                max = size;
            }
        }
        String hotRankingStr = "您追踪的“" + mStrategyName + "”昨日媒体相关报道数" + lastDaySizeStr + "，最近7天报道总数为" + sum + "条。";
        mTvInfo.setText(hotRankingStr);
        LineDataSet set1;
        // create a dataset and give it a type
        set1 = new LineDataSet(yVals, "DataSet 1");
        // Leaves 20% headroom above the tallest point for its value label; e.g. a peak of 50 gives
        // an axis maximum of 60, and a peak of 7 gives (int) 8.4 = 8.
        max = (int) (max * 1.2);
        mLeftAxis.setAxisMaxValue(max);
        set1.setDrawValues(true);
        set1.setValueTextColor(mColorGray);
        set1.setColor(mColorBlue);
        set1.setCircleColor(mColorBlue);
        set1.setLineWidth(2f);
        set1.setCircleSize(3f);
        set1.setDrawCircleHole(false);
        set1.setValueTextSize(9f);
        // The area under the line is filled with the line colour at alpha 65 of 255.
        set1.setFillAlpha(65);
        set1.setFillColor(mColorBlue);
        set1.setDrawFilled(true);
        set1.setDrawHighlightIndicators(false);
        ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
        dataSets.add(set1); // add the datasets
        // create a data object with the datasets
        LineData data = new LineData(xVals, dataSets);
        // set data
        mLc.setData(data);
    }

    /**
     * 去除日期中的年份
     *
     * @param timeStr
     * @return
     */
    private String timeTrim(String timeStr) {
        // Only 10-character strings are cut. For the form yyyy-MM-dd, characters 5 to 9 leave
        // MM-dd; any other length is returned unchanged.
        return timeStr.length() == 10 ? timeStr.substring(5, 10) : timeStr;
    }

    @Override
    public void onGetIndexes(boolean getDataSucceed, BaseResult result) {
        // On failure nothing changes and the chart keeps its no-data text; on success the result
        // is cast, so it must be a TianjiIndexResult.
        if (getDataSucceed) {
            setData(((TianjiIndexResult) result).getResult());
        }
    }

    @OnClick({R.id.rl_top_bar_back, R.id.rl_share})
    private void click(View v) {
        switch (v.getId()) {
            case R.id.rl_share:
                share();
                break;
            case R.id.rl_top_bar_back:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * 分享页面
     */
    private void share() {
        // The share dialog always uses the day theme, and the image is a bitmap of the scroll view
        // made by MBitmapUtils.
        int themeResId = R.style.DayDialogTheme;
        Bitmap image = MBitmapUtils.getBitmapByView(mSvTianjiIndex);
        new ShareDialog(this, image, R.string.share_news, themeResId).show();
    }

    /**
     * 退出界面
     */
    private void goBack() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Uses the same page code and TAG as onPause, so the analytics calls pair up.
        StatisticalAgent.getInstance().onResume("00020", TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatisticalAgent.getInstance().onPause("00020", TAG);
    }
}
