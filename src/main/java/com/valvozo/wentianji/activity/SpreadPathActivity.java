/*
 * Shows how one news item spread across media outlets as a numbered zig-zag path. onCreate injects
 * the views, and init reads the newsId extra, sizes the path view, asks SpreadPathModel for the
 * path list and computes the layout dimensions. The list comes back through
 * handleGetSpreadPathResult, which calls drawSpreadPath. drawSpreadPath first has initPoints
 * compute one screen point per outlet and hands those points to SpreadPathView for the lines, then
 * adds a clickable numbered circle and a caption for each outlet at the same points. Tapping a
 * circle opens NewsSourceActivity for that outlet's URL, and the share button turns the scroll
 * view into an image.
 */
package com.valvozo.wentianji.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.SpreadPathResult;
import com.valvozo.wentianji.model.SpreadPathModel;
import com.valvozo.wentianji.support.StatisticalAgent;
import com.valvozo.wentianji.utils.MBitmapUtils;
import com.valvozo.wentianji.utils.ScreenUtils;
import com.valvozo.wentianji.view.ShareDialog;
import com.valvozo.wentianji.view.SpreadPathCircleView;
import com.valvozo.wentianji.view.SpreadPathView;

import java.util.ArrayList;
import java.util.List;

/**
 * 传播路径页面
 * <p/>
 * 展示新闻传播路径
 * <p/>
 * 用于显示当前新闻各家媒体的发表情况，图形化表示传播轨迹。
 *
 */
@ContentView(R.layout.activity_spread_path)
public class SpreadPathActivity extends Activity {

    public static final String TAG = "SpreadPathActivity";
    /**
     * The centre and the two turning columns are filled by initDemension and read by initPoints,
     * so they must be set before any path data is drawn.
     */
    private int mScreenCenterX;//屏幕横向中心点
    private int mMarginVertical;//顶点除第一个之外间隔的垂直距离
    private int mMarginVerticalFirst;//由第一个顶点到第二个顶点的垂直距离
    private int mLeftX;//左侧转折点横坐标
    private int mRightX;//右侧转折点横坐标
    /**
     * Built by initPoints in the same order as mPaths, so index i of both lists describes the same
     * outlet.
     */
    private List<Point> mPoints;//顶点集合
    private List<SpreadPathResult.SpreadPath> mPaths;//服务器传过来的传播路径集合
    private boolean mIsNightMode;
    private String mNewsId;
    @ViewInject(R.id.sv_spread_path)
    private ScrollView mSvSpreadPath;
    @ViewInject(R.id.tv_top_bar_title)
    private TextView tvTitle;
    @ViewInject(R.id.spv)
    private SpreadPathView mSpView;
    @ViewInject(R.id.tv_spread_title)
    private TextView tvSpreadTitle;
    @ViewInject(R.id.tv_size)
    private TextView tvSize;
    private SpreadPathModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before the content view exists; ViewUtils.inject below sets it from the
        // @ContentView layout and binds the @ViewInject fields.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ViewUtils.inject(this);
        mModel = new SpreadPathModel(this);
        init();
    }

    private void init() {
        mNewsId = getIntent().getStringExtra("newsId");
        initView();
        getSpreadPath();
        // Sets the fields read by initPoints; if the result handler ran before this line, every
        // point would sit at x = 0 with no vertical spacing.
        initDemension();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        tvTitle.setText(R.string.spread_path);
        Resources res = getResources();
        // Screen height minus the top bar and the status bar, so the path view fills the visible
        // area below the bar even when only a few outlets are drawn.
        int minHeight = ScreenUtils.getScreenHeight(this)
                - (int) res.getDimension(R.dimen.height_top_bar)
                - ScreenUtils.getStatusHeight(this);
        mSpView.setMinimumHeight(minHeight);
    }

    /**
     * 获取传播轨迹
     */
    private void getSpreadPath() {
        mModel.getSpreadPath(mNewsId);
    }

    /**
     * 初始化绘制传播轨迹时所需的尺寸参数
     */
    private void initDemension() {
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // Example with a 1080 px wide screen: centre x = 540, left turn x = 360, right turn x =
        // 720.
        mScreenCenterX = screenWidth / 2;
        mLeftX = screenWidth / 3;
        mRightX = (mLeftX) * 2;
        // Raw pixel gaps, not density-scaled: 200 px from the first point to the second, then 160
        // px between each later pair.
        mMarginVerticalFirst = 200;
        mMarginVertical = 160;
    }

    /**
     * 处理获取到的传播轨迹数据
     *
     * @param getDataSucceed
     * @param result
     */
    public void handleGetSpreadPathResult(boolean getDataSucceed, BaseResult result) {
        // On failure nothing is drawn and the view keeps its minimum height; on success the result
        // is cast, so a SpreadPathResult must be passed here.
        if (getDataSucceed) {
            mPaths = ((SpreadPathResult) result).getResult();
            drawSpreadPath();
        }
    }

    /**
     * 绘制传播轨迹
     */
    private void drawSpreadPath() {
        // With an empty list no headline and no point is drawn; the headline uses the first
        // outlet's title and the total number of outlets.
        if (mPaths.size() >= 1) {
            tvSpreadTitle.setText("《" + mPaths.get(0).getTitle() + "》传播轨迹");
            tvSize.setText("共有" + mPaths.size() + "家媒体报道");
            initPoints();
            mSpView.drawLines(mPoints);
            Resources res = getResources();
            int diamLightFirst = (int) res.getDimension(R.dimen.diam_light_first);
            int diamLight = (int) res.getDimension(R.dimen.diam_light);
            int diamFirst = (int) res.getDimension(R.dimen.diam_sv_circle_first);
            int diam = (int) res.getDimension(R.dimen.diam_sv_circle);
            int border = (int) res.getDimension(R.dimen.border_width_sv);
            int color = res.getColor(R.color.light_gray);
            int colorBorder = res.getColor(R.color.tiny_gray);
            for (int i = 0; i < mPaths.size(); i++) {
                final SpreadPathResult.SpreadPath path = mPaths.get(i);
                int diameterLight;
                int diameter;
                // The first outlet gets the larger ring and circle sizes; every later one uses the
                // regular sizes.
                if (i == 0) {
                    diameterLight = diamLightFirst;
                    diameter = diamFirst;
                } else {
                    diameterLight = diamLight;
                    diameter = diam;
                }
                RelativeLayout rl = new RelativeLayout(this);
                //前三个点的背景要加上外圈的光环
                if (i < 3) {
                    rl.setBackgroundResource(R.drawable.light_circle);
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(diameterLight,
                        diameterLight);
                // Offsets by half the ring diameter so the ring is centred on its point, e.g. a
                // point at (720, 900) with an 80 px ring puts the ring's top-left corner at (680,
                // 860).
                int marginTop = mPoints.get(i).y - diameterLight / 2;
                int marginLeft = mPoints.get(i).x - diameterLight / 2;
                params.setMargins(marginLeft, marginTop, 0, 0);
                SpreadPathCircleView cv = new SpreadPathCircleView(this, diameter / 2, border, color,
                        colorBorder);
                RelativeLayout.LayoutParams paramsCv = new RelativeLayout.LayoutParams(diameter,
                        diameter);
                // The inner circle and the number label (i + 1, so outlets count from 1) are both
                // centred in the ring container.
                paramsCv.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                rl.addView(cv, paramsCv);
                TextView tvNum = new TextView(this);
                tvNum.setText(i + 1 + "");
                tvNum.setTextAppearance(this, R.style.SpreadPathNumStyle);
                RelativeLayout.LayoutParams paramsTvNum = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramsTvNum.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                rl.addView(tvNum, paramsTvNum);
                rl.setClickable(true);
                // path is a new final local in each iteration, so each circle opens the URL of its
                // own outlet.
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SpreadPathActivity.this, NewsSourceActivity.class);
                        intent.putExtra("sourceUrl", path.getUrl());
                        intent.putExtra("isStock", false);
                        startActivity(intent);
                    }
                });
                mSpView.addView(rl, params);
                TextView tvInfo = new TextView(this);
                // The outlet name and the time go on two lines; only the first outlet is marked as
                // the first report.
                String info = path.getFrom() + (i == 0 ? "首次" : "") + "报道\n" + path.getTime();
                tvInfo.setText(info);
                tvInfo.setTextColor(res.getColor(R.color.tiny_gray));
                // The dimension is read in pixels while setTextSize takes sp, so it is converted
                // through px2sp.
                tvInfo.setTextSize(ScreenUtils.px2sp(this, res.getDimension(R.dimen.font_size_spread_path_info)));
                int margin = (int) res.getDimension(R.dimen.margin_horizontal_large);
                RelativeLayout.LayoutParams paramsTvInfo = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // For later outlets the caption starts at the point's y plus the circle radius
                // plus 10 px, i.e. 10 px below the circle's lower edge; the first caption starts
                // level with its point.
                int marginTopTvInfo = mPoints.get(i).y + (i == 0 ? 0 : (diameter / 2 + 10));
                // Even indexes hang from the left edge and odd ones from the right, each inset by
                // the large horizontal margin.
                if (i % 2 == 0) {
                    paramsTvInfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
                    paramsTvInfo.setMargins(margin, marginTopTvInfo, 0, 0);
                } else {
                    paramsTvInfo.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
                    paramsTvInfo.setMargins(0, marginTopTvInfo, margin, 0);
                }
                mSpView.addView(tvInfo, paramsTvInfo);
            }
        }
    }

    /**
     * 初始化顶点集合
     */
    private void initPoints() {
        // Rebuilt on each call, so it holds exactly one point per entry in mPaths.
        mPoints = new ArrayList<Point>();
        int size = mPaths.size();
        if (size >= 1) {
            int tvBottom = tvSize.getBottom();
            int diamLightBig = (int) getResources().getDimension(R.dimen.diam_light_first);
            int titleHeightALine = (int) getResources().getDimension(R.dimen.font_size_bigger);
            // First point y = bottom of the count text + half the large ring + one line of the
            // bigger font, so the first ring clears the header; it needs tvSize to be laid out
            // already.
            Point pStart = new Point(mScreenCenterX, tvBottom + diamLightBig / 2 + titleHeightALine);
            mPoints.add(pStart);
            if (size >= 2) {
                for (int i = 1; i < size; i++) {
                    Point p = new Point();
                    if (i % 2 == 1) {
                        p.x = mRightX;
                    } else {
                        p.x = mLeftX;
                    }
                    // Odd i goes to the right third and even i to the left third; e.g. with the
                    // start at y = 300, point 1 is (right, 500), point 2 (left, 660), point 3
                    // (right, 820).
                    p.y = pStart.y + mMarginVerticalFirst + (i - 1) * mMarginVertical;
                    mPoints.add(p);
                }
            }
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
        // The dialog theme follows mIsNightMode, and the shared image is a bitmap of the scroll
        // view made by MBitmapUtils.
        int themeResId = (mIsNightMode ? R.style.NightDialogTheme : R.style.DayDialogTheme);
        Bitmap spreadPath = MBitmapUtils.getBitmapByView(mSvSpreadPath);
        new ShareDialog(this, spreadPath, R.string.share_news, themeResId).show();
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
        // The same page code and TAG are passed in onPause, so each resume is paired with its
        // pause for both analytics agents.
        StatisticalAgent.getInstance().onResume("00019", TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        StatisticalAgent.getInstance().onPause("00019", TAG);
    }
}
