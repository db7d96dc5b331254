/*
 * Binds the news items of one topic to list rows in four layouts (text, large image, video and
 * three images), chosen per item by getItemViewType, and turns taps on those rows into screen
 * launches, collection toggles and feedback popups. getView stores the row position in a holder
 * and tags that holder onto the row and its buttons, so onClick reads it back from the tapped view
 * and finds the item in the shared list mThemeNews. Collecting and uncollecting change the item's
 * flag and icon first, then call the collection model, and set both back if the callback reports
 * an error; mHandler closes the tip dialog 800 ms after success. The detail setting read from the
 * push-setting model decides whether detail buttons show and which screen a row tap opens. The
 * context given to the constructor must be an Activity, and feedback deletion expects it to be a
 * ThemeNewsActivity.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.valvozo.wentianji.NewsDetailActivity;
import com.valvozo.wentianji.NewsSourceActivity;
import com.valvozo.wentianji.PictureNewsActivity;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.ThemeNewsActivity;
import com.valvozo.wentianji.bean.news.CollectionsResult;
import com.valvozo.wentianji.bean.news.MediaNewsResult;
import com.valvozo.wentianji.bean.news.News;
import com.valvozo.wentianji.bean.theme.ThemeNewsResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.callback.ImageDownloadListener;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.MessageUtils;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.TimeUtils;
import com.valvozo.wentianji.view.FeedbackPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 专题详情列表的内容适配器
 */
public class LvItemThemeNewAdapter extends TianjiDataBaseAdapter implements FeedbackPopupWindow.DeletedItemListener, View.OnClickListener {
	// viewholder--------------------------开始
	public static class ViewHolder4 {
		/**
		 * 图片
		 */
		private SimpleDraweeView ivThemeNewsIcon1;
		/**
		 * 图片
		 */
		private SimpleDraweeView ivThemeNewsIcon2;
		/**
		 * 图片
		 */
		private SimpleDraweeView ivThemeNewsIcon3;
		/**
		 * 标题
		 */
		private TextView tvThemeNewsTitle4;
		/**
		 * 来源
		 */
		private TextView tvThemeNewsSource4;
		/**
		 * 发表时间或者置顶图标
		 */
		private TextView tvThemeNewsTime4;
		/**
		 * 分割线下面的反馈
		 */
		private TextView tvThemeNewsFeedback4;

		/**
		 * 点击查看详情按钮
		 */
		private TextView tvThemeNewsDetail4;

		/**
		 * 置顶和热点的标志
		 */
		private TextView tvTip4;

		/**
		 * 新闻标识
		 */
		private TextView tvMark;

		/**
		 * 收藏按钮
		 */
		private ImageView ivThemeNewsCollect4;

		/**
		 * 记录视图对应的item的位置
		 */
		private int position4;
	}

	/**
	 * Holds the views of a video row. position3 is rewritten on every bind, so the collect and
	 * feedback buttons, which carry this holder as their tag, act on the item now shown and not on
	 * the one the recycled row first held.
	 */
	public static class ViewHolder3 {
		/**
		 * 图片
		 */
		private SimpleDraweeView ivThemeNewsIcon3;
		/**
		 * 标题
		 */
		private TextView tvThemeNewsTitle3;
		/**
		 * 来源
		 */
		private TextView tvThemeNewsSource3;
		/**
		 * 发表时间
		 */
		private TextView tvThemeNewsTime3;
		/**
		 * 分割线下面的反馈
		 */
		private TextView ivThemeNewsFeedback3;

		/**
		 * 置顶图标
		 */
		private TextView tvTop;

		/**
		 * 置顶和热点的标志
		 */
		private TextView tvTip3;

		/**
		 * 收藏按钮
		 */
		private ImageView ivThemeNewsCollect3;

		/**
		 * 记录视图对应的item的位置
		 */
		private int position3;
		/**
		 * 视频的标识
		 */
		private ImageView ivVideoFlag;
	}

	/**
	 * Holds the views of a large-image row. Like the other holders it is tagged onto the row root
	 * and its buttons, so onClick can recover position from whichever view was tapped.
	 */
	public static class ViewHolder2 {
		/**
		 * 图片
		 */
		private SimpleDraweeView ivThemeNewsIcon;
		/**
		 * 标题
		 */
		private TextView tvThemeNewsTitle2;
		/**
		 * 摘要
		 */
		private TextView tvThemeNewsSummary2;
		/**
		 * 来源
		 */
		private TextView tvThemeNewsSource2;
		/**
		 * 发表时间
		 */
		private TextView tvThemeNewsTime2;
		/**
		 * 分割线下面的反馈
		 */
		private ImageView ivThemeNewsFeedback2;

		/**
		 * 点击查看详情按钮
		 */
		private ImageView ivThemeNewsDetail2;

		/**
		 * 置顶和热点的标志
		 */
		private TextView tvTip2;

		/**
		 * 收藏按钮
		 */
		private ImageView ivThemeNewsCollect2;

		/**
		 * 记录视图对应的item的位置
		 */
		private int position;
	}

	/**
	 * Holds the views of a text-only row. position is rewritten on each bind, and onClick uses it
	 * as the index into mThemeNews.
	 */
	public static class ViewHolder {
		/**
		 * 新闻标题
		 */
		private TextView tvThemeNewsTitle;
		/**
		 * 新闻的摘要
		 */
		private TextView tvThemeNewsSummary;
		/**
		 * 新闻来源
		 */
		private TextView tvThemeNewsSource;
		/**
		 * 新闻时间
		 */
		private TextView tvThemeNewsTime;
		/**
		 * 收藏功能
		 */
		private ImageView ivThemeNewsCollect;
		/**
		 * 反馈
		 */
		private ImageView ivThemeNewsFeedback;
		/**
		 * 记录视图对应的item的位置
		 */
		private int position;
		/**
		 * 专题详情查看新闻细节
		 */
		private ImageView ivThemeNewsDetail;
		/**
		 * 置顶和热点的标志
		 */
		private TextView tvTip;
	}

	// viewholder------------------结束
	// field-------------------
	/**
	 * Mchannel:频道名称
	 */
	private String mChannel;
	/**
	 * mThemeNews:新闻实体列表
	 */
	private List<ThemeNewsResult.ThemeNews> mThemeNews = new ArrayList<ThemeNewsResult.ThemeNews>();
	/**
	 * semandicsDetail:界面展示类型的标识
	 */
	private String semandicsDetail = "false";
	/**
	 * popupWindow:“我要反馈”的弹框界面
	 */
	private FeedbackPopupWindow popupWindow;
	/**
	 * mCollectionModel:收藏文章的model
	 */
	private final ICollectionBiz mCollectionModel;
	/**
	 * mNewsModel:新闻数据的model
	 */
	private INewsBiz mNewsModel;
	/**
	 * mPushSettingModel:设置的数据model
	 */
	private IPushSettingBiz mPushSettingModel;
	/**
	 * layoutInflater:布局填充器
	 */
	private LayoutInflater layoutInflater;
	/**
	 * aCache:缓存工具
	 */
	private ACache aCache;
	/**
	 * mTheme:新闻对应的专题实体
	 */
	private TianJiThemeResult.ThemeResult.Theme mTheme;
	// fiedl
	// ---------------------------------------------------------------------------------
	// 方法
	/**
	 * 
	 * @param mContext
	 *            上下文环境
	 * @param mThemeNews
	 *            专题详情的新闻列表
	 * @param channel
	 *            频道名称
	 * @param theme
	 * 			新闻所属的专题实体
	 */
	public LvItemThemeNewAdapter(Context mContext, List<ThemeNewsResult.ThemeNews> mThemeNews, String channel, TianJiThemeResult.ThemeResult.Theme theme) {

		// Night mode and font setting are read from the stored user settings and handed to the
		// base adapter. The fontSize and fontColor values used in getView are not declared in this
		// class, so they come from that base class.
		super(mContext, UserSettingKeeper.getNightMode(mContext), UserSettingKeeper.getFontSetting(mContext));
		this.mTheme = theme;
		this.mChannel = channel;
		// One inflater is kept for all rows, so getView does not look it up again for every row it
		// builds.
		this.layoutInflater = LayoutInflater.from(mContext);
		// 给新闻列表增加新闻
		this.mThemeNews.addAll(mThemeNews);
		// 初始化反馈弹出框的界面
		popupWindow = new FeedbackPopupWindow((Activity) mContext);

		// ----设置反馈界面的监听器
		popupWindow.setDeletedItemListener(this);
		// ----收藏文章，不收藏文章的model设置
		mCollectionModel = TianjiModelFactory.getCollectionModelProxy(mContext);
		// The news model is used here only to record opened items in reading history, and the
		// push-setting model only to read the detail setting.
		mNewsModel = TianjiModelFactory.getNewsModelProxy(mContext);
		mPushSettingModel = TianjiModelFactory.getPushSettingModelProxy(mContext);
		// Must run after mPushSettingModel is assigned on the line above, because
		// initDetailSetting reads from it.
		initDetailSetting();
		// 获取aCache工具
		aCache = ACache.get(mContext.getApplicationContext());
	}

	/**
	 * 初始化查看详情的设置
	 */
	public void initDetailSetting() {
		// Stores the setting as a string. getView and onClick compare it only with "true", so any
		// other value, "false" included, shows detail buttons and makes row taps open the source
		// screen. Rows pick up a new value only when they are bound again.
		semandicsDetail = mPushSettingModel.getDetailInitialSetting(mContext);
	}

	/**
	 * 获取列表的大小
	 */
	@Override
	public int getCount() {
		// Counts this adapter's own list. The constructor and setDataList copy items into it, so
		// later edits to the caller's list are not seen until setDataList is called again.
		return mThemeNews.size();
	}

	/**
	 * 获取列表的相应的item
	 */
	@Override
	public ThemeNewsResult.ThemeNews getItem(int pos) {
		// Throws IndexOutOfBoundsException for a position outside 0 to getCount()-1, so the
		// positions stored in holders must stay inside that range.
		return mThemeNews.get(pos);
	}

	/**
	 * 获取item对应的id
	 */
	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, so an item's id changes when items before it are removed
		// or the list is replaced.
		return pos;
	}

	/**
	 * 返回视图的类型的个数
	 */
	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType can return, 0 to 3. The
		// ListView keeps one recycling pool per type, and a type at or above this count breaks
		// that recycling.
		return 4;
	}

	/**
	 * Maps an item to a layout. The checks run in order, so media type "7" wins: a video item that
	 * has images is still type 2. Media type "6" gives type 3 only with at least three entries in
	 * getImgs(). For example, a "6" item with two imgs and one entry in getImage() falls through
	 * to type 1, and with an empty getImage() list to type 0. Type 1 is returned only for a
	 * non-empty getImage() list, which getView relies on when it reads element 0.
	 */
	@Override
	public int getItemViewType(int position) {
		ThemeNewsResult.ThemeNews themeNews = getItem(position);
		// 影音
		if (themeNews.getMediaType() != null && themeNews.getMediaType().equals("7")) {
			return 2;
		} else if (themeNews.getMediaType() != null && themeNews.getMediaType().equals("6") && themeNews.getImgs() != null && themeNews.getImgs().size() > 2) {// 三张图片
			return 3;
		} else if (themeNews.getImage() != null && themeNews.getImage().size() != 0) {// 大图
			return 1;
		} else {// 文字
			return 0;
		}

	}

	/**
	 * 获取列表item对应的视图
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup viewGroup) {
		// Only the holder for the chosen type gets filled in. A recycled convertView comes from
		// the pool of the same view type, so its tag is the matching holder class.
		ViewHolder mViewHolder = null;
		ViewHolder2 mViewHolder2 = null;
		ViewHolder3 mViewHolder3 = null;

		// This local holds one item and hides the list field of the same name for the rest of this
		// method.
		ThemeNewsResult.ThemeNews mThemeNews = getItem(pos);
		int type = getItemViewType(pos);
		// Each case follows the same pattern. When convertView is null it inflates the layout and
		// looks up the views once; otherwise it reuses the holder from the tag. It then rebinds
		// every field that can differ between items, so a recycled row carries nothing over.
		switch (type) {
		case 0:// 文字
			if (convertView == null) {
				// 如果是自己定义的viewholder 初始化
				mViewHolder = new ViewHolder();
				// Passing the parent with attachToRoot false lets the layout's root parameters
				// apply without adding the row to the list itself.
				convertView = layoutInflater.inflate(R.layout.lv_item_theme_new, viewGroup, false);
				mViewHolder.tvThemeNewsTitle = (TextView) convertView.findViewById(R.id.tv_theme_news_title);
				mViewHolder.tvThemeNewsSummary = (TextView) convertView.findViewById(R.id.tv_theme_news_summary);
				mViewHolder.tvThemeNewsSource = (TextView) convertView.findViewById(R.id.tv_theme_news_source);
				mViewHolder.tvThemeNewsTime = (TextView) convertView.findViewById(R.id.tv_theme_news_time);
				mViewHolder.ivThemeNewsCollect = (ImageView) convertView.findViewById(R.id.iv_theme_news_collect);
				mViewHolder.ivThemeNewsFeedback = (ImageView) convertView.findViewById(R.id.iv_theme_news_feedback);
				mViewHolder.ivThemeNewsDetail = (ImageView) convertView.findViewById(R.id.iv_theme_news_detail);
				mViewHolder.tvTip = (TextView) convertView.findViewById(R.id.tv_hot_tip);
				// The adapter handles all clicks. onClick tells them apart by view id, and the row
				// root is included so a tap anywhere on the row opens the article.
				mViewHolder.ivThemeNewsCollect.setOnClickListener(this);
				mViewHolder.ivThemeNewsFeedback.setOnClickListener(this);
				mViewHolder.ivThemeNewsDetail.setOnClickListener(this);
				convertView.setOnClickListener(this);

				// The holder on the row root is how recycling finds it again, and how onClick's
				// row-tap case finds the position.
				convertView.setTag(mViewHolder);
			} else {
				// The instanceof check guards the cast. A view recycled for this type carries a
				// ViewHolder tag.
				if (convertView.getTag() instanceof ViewHolder) {
					mViewHolder = (ViewHolder) convertView.getTag();
				}
			}
			// Sizes are set on every bind rather than once, so a reused row follows the base
			// adapter's current font setting.
			mViewHolder.tvThemeNewsTitle.setTextSize(fontSizeTopic);
			mViewHolder.tvThemeNewsSummary.setTextSize(fontSizeContent);
			mViewHolder.tvThemeNewsTime.setTextSize(fontSizePrompt);
			mViewHolder.tvThemeNewsSource.setTextSize(fontSizePrompt);
			// 是否为热点
			mViewHolder.tvThemeNewsTime.setVisibility(View.VISIBLE);
			// The plain state is set before the type check. A row recycled from a top, hot or
			// recommended item, or an item with an empty or unrecognised type, then shows its time
			// and no tip.
			mViewHolder.tvTip.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(mThemeNews.getType())) {
				// top---置顶---
				// choice---精选---
				// normal---普通---
				// rec---推荐---
				if (mThemeNews.getType().equals("top")) {
					// Top, choice (shown as hot) and recommended items show a tip label in place
					// of the publish time; normal items show the time.
					mViewHolder.tvThemeNewsTime.setVisibility(View.GONE);
					// 置顶
					mViewHolder.tvTip.setVisibility(View.VISIBLE);
					mViewHolder.tvTip.setText(R.string.mark_top);
				} else if (mThemeNews.getType().equals("normal")) {
					// 普通
					mViewHolder.tvThemeNewsTime.setVisibility(View.VISIBLE);
					mViewHolder.tvTip.setVisibility(View.GONE);
				} else if (mThemeNews.getType().equals("choice")) {
					mViewHolder.tvThemeNewsTime.setVisibility(View.GONE);
					// 精选---（热点分类规则）
					mViewHolder.tvTip.setVisibility(View.VISIBLE);
					mViewHolder.tvTip.setText(R.string.mark_hot);
				} else if (mThemeNews.getType().equals("rec")) {
					mViewHolder.tvThemeNewsTime.setVisibility(View.GONE);
					// 推荐---（推荐规则）
					mViewHolder.tvTip.setVisibility(View.VISIBLE);
					mViewHolder.tvTip.setText(R.string.mark_recommend);
				}
			}
			// 是否已经收藏文章
			if (mThemeNews.getCollected().equals("true")) {
				// 对应文章已经收藏
				mViewHolder.ivThemeNewsCollect.setImageLevel(1);
			} else {
				// 对应文章未收藏
				mViewHolder.ivThemeNewsCollect.setImageLevel(0);
			}
			// ---新闻来源
			mViewHolder.tvThemeNewsSource.setText(mThemeNews.getSource());

			// --新闻浏览记录
			if (mThemeNews.isSkim()) {
				// Items already opened, marked by onClick through setSkim, draw their title and
				// summary in lighter grays than unread ones.
				mViewHolder.tvThemeNewsTitle.setTextColor(fontColorNormalGray);
				mViewHolder.tvThemeNewsSummary.setTextColor(fontColorSmallGray);
			} else {
				mViewHolder.tvThemeNewsTitle.setTextColor(fontColorDarkGray);
				mViewHolder.tvThemeNewsSummary.setTextColor(fontColorNormalGray);
			}

			// 新闻是否有摘要
			if (mThemeNews.getSummary() == null || "".equals(mThemeNews.getSummary().trim())) {
				// A null summary, or one that is only whitespace, is shown as empty text. For
				// example "  " yields "" rather than two spaces.
				mViewHolder.tvThemeNewsSummary.setText("");
			} else {
				mViewHolder.tvThemeNewsSummary.setText(mThemeNews.getSummary());
			}
			// 发表时间
			mViewHolder.tvThemeNewsTime.setText(TimeUtils.time2Interval(mThemeNews.getCreateTime()));
			// 新闻标题
			mViewHolder.tvThemeNewsTitle.setText(mThemeNews.getTitle());

			// ----------为了实现收藏--增加参数
			mViewHolder.position = pos;
			// The holder, now carrying this bind's position, is put on each button so onClick can
			// get from the tapped button back to the item.
			mViewHolder.ivThemeNewsCollect.setTag(mViewHolder);
			// 设置反馈信息
			mViewHolder.ivThemeNewsFeedback.setTag(mViewHolder);
			// 根据选择的参数设置详情
			if (semandicsDetail.equals("true")) {
				// With the setting "true" the detail button is hidden, because a row tap then
				// already opens the detail screen. Otherwise the button is shown and tagged.
				mViewHolder.ivThemeNewsDetail.setVisibility(View.GONE);
			} else {

				mViewHolder.ivThemeNewsDetail.setVisibility(View.VISIBLE);
				mViewHolder.ivThemeNewsDetail.setTag(mViewHolder);
			}
			break;

		case 1:// 大图
			if (convertView == null) {
				// 如果是自己定义的viewholder 初始化
				mViewHolder2 = new ViewHolder2();
				convertView = layoutInflater.inflate(R.layout.lv_item_theme_new1, viewGroup, false);
				mViewHolder2.tvThemeNewsTitle2 = (TextView) convertView.findViewById(R.id.tv_theme_news_title);
				mViewHolder2.tvThemeNewsSummary2 = (TextView) convertView.findViewById(R.id.tv_theme_news_summary);
				mViewHolder2.tvThemeNewsSource2 = (TextView) convertView.findViewById(R.id.tv_theme_news_source);
				mViewHolder2.tvThemeNewsTime2 = (TextView) convertView.findViewById(R.id.tv_theme_news_time);
				// The large-image layout uses its own ids for the collect, feedback and detail
				// buttons, and onClick routes those ids to the ViewHolder2 cases.
				mViewHolder2.ivThemeNewsCollect2 = (ImageView) convertView.findViewById(R.id.iv_theme_news_collect2);
				mViewHolder2.ivThemeNewsFeedback2 = (ImageView) convertView.findViewById(R.id.iv_theme_news_feedback2);
				mViewHolder2.ivThemeNewsDetail2 = (ImageView) convertView.findViewById(R.id.iv_theme_news_detail2);
				mViewHolder2.ivThemeNewsIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_theme_news_icon);
				mViewHolder2.tvTip2 = (TextView) convertView.findViewById(R.id.tv_hot_tip);
				mViewHolder2.ivThemeNewsCollect2.setOnClickListener(this);
				mViewHolder2.ivThemeNewsFeedback2.setOnClickListener(this);
				mViewHolder2.ivThemeNewsDetail2.setOnClickListener(this);
				convertView.setOnClickListener(this);

				convertView.setTag(mViewHolder2);
			} else {
				if (convertView.getTag() instanceof ViewHolder2) {
					mViewHolder2 = (ViewHolder2) convertView.getTag();
				}
			}

			mViewHolder2.tvThemeNewsTitle2.setTextSize(fontSizeTopic);
			mViewHolder2.tvThemeNewsSummary2.setTextSize(fontSizeContent);
			mViewHolder2.tvThemeNewsTime2.setTextSize(fontSizePrompt);
			mViewHolder2.tvThemeNewsSource2.setTextSize(fontSizePrompt);

			// Element 0 always exists here, because getItemViewType returns 1 only when getImage()
			// is non-empty.
			Uri uri = Uri.parse(mThemeNews.getImage().get(0).getSimage());
			// The decode is resized to the image view's layout width and height. Progressive
			// rendering lets partial scans appear while the image loads.
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setProgressiveRenderingEnabled(true)
					.setResizeOptions(new ResizeOptions(mViewHolder2.ivThemeNewsIcon.getLayoutParams().width, mViewHolder2.ivThemeNewsIcon.getLayoutParams().height)).build();

			// Passing the view's current controller as the old one lets Fresco reuse it when the
			// row is recycled. The listener is given the same URL that is being loaded.
			PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(request);
			DraweeController mDraweeController = controller.setControllerListener(new ImageDownloadListener(mThemeNews.getImage().get(0).getSimage()))
					.setOldController(mViewHolder2.ivThemeNewsIcon.getController()).build();
			mViewHolder2.ivThemeNewsIcon.setController(mDraweeController);
			// 新闻来源
			mViewHolder2.tvThemeNewsSource2.setText(mThemeNews.getSource());

			// --新闻浏览记录
			if (mThemeNews.isSkim()) {
				mViewHolder2.tvThemeNewsTitle2.setTextColor(fontColorNormalGray);
				mViewHolder2.tvThemeNewsSummary2.setTextColor(fontColorSmallGray);
			} else {
				mViewHolder2.tvThemeNewsTitle2.setTextColor(fontColorDarkGray);
				mViewHolder2.tvThemeNewsSummary2.setTextColor(fontColorNormalGray);
			}

			// 新闻摘要
			if (StringUtils.emptyCheck(mThemeNews.getSummary())) {
				mViewHolder2.tvThemeNewsSummary2.setText("");
			} else {
				mViewHolder2.tvThemeNewsSummary2.setText(mThemeNews.getSummary());
			}
			// 发表时间
			mViewHolder2.tvThemeNewsTime2.setText(TimeUtils.time2Interval(mThemeNews.getCreateTime()));

			// 新闻标题
			mViewHolder2.tvThemeNewsTitle2.setText(mThemeNews.getTitle());
			// 是否为热点
			if ("top".equals(mThemeNews.getType())) {
				mViewHolder2.tvThemeNewsTime2.setVisibility(View.GONE);
				// 置顶
				mViewHolder2.tvTip2.setVisibility(View.VISIBLE);
				mViewHolder2.tvTip2.setText(R.string.mark_top);
			} else if ("normal".equals(mThemeNews.getType())) {
				// 普通
				mViewHolder2.tvThemeNewsTime2.setVisibility(View.VISIBLE);
				mViewHolder2.tvTip2.setVisibility(View.GONE);
			} else if ("choice".equals(mThemeNews.getType())) {
				mViewHolder2.tvThemeNewsTime2.setVisibility(View.GONE);
				// 精选---（热点分类规则）
				mViewHolder2.tvTip2.setVisibility(View.VISIBLE);
				mViewHolder2.tvTip2.setText(R.string.mark_hot);
			} else if ("rec".equals(mThemeNews.getType())) {
				mViewHolder2.tvThemeNewsTime2.setVisibility(View.GONE);
				// 推荐---（推荐规则）
				mViewHolder2.tvTip2.setVisibility(View.VISIBLE);
				mViewHolder2.tvTip2.setText(R.string.mark_recommend);
			} else {
				mViewHolder2.tvThemeNewsTime2.setVisibility(View.VISIBLE);
				mViewHolder2.tvTip2.setVisibility(View.GONE);
			}

			// 是否已经收藏文章
			if (mThemeNews.getCollected().equals("true")) {
				// 对应文章已经收藏
				mViewHolder2.ivThemeNewsCollect2.setImageLevel(1);
			} else {
				// 对应文章未收藏
				mViewHolder2.ivThemeNewsCollect2.setImageLevel(0);
			}

			// ----------为了实现收藏--增加参数
			mViewHolder2.position = pos;
			mViewHolder2.ivThemeNewsCollect2.setTag(mViewHolder2);
			// 设置反馈信息
			mViewHolder2.ivThemeNewsFeedback2.setTag(mViewHolder2);
			// 根据选择的参数设置详情
			if (semandicsDetail.equals("true")) {
				// Same rule as the text row: the detail button shows only when the setting is not
				// "true".
				mViewHolder2.ivThemeNewsDetail2.setVisibility(View.GONE);
			} else {

				mViewHolder2.ivThemeNewsDetail2.setVisibility(View.VISIBLE);
				// 设置查看详情的图标添加标志
				mViewHolder2.ivThemeNewsDetail2.setTag(mViewHolder2);
			}
			break;
		case 2:// 视频
			if (convertView == null) {
				// 如果是自己定义的viewholder 初始化
				mViewHolder3 = new ViewHolder3();
				// Video rows have no summary and no detail button, and their feedback control is a
				// TextView.
				convertView = layoutInflater.inflate(R.layout.lv_item_theme_video_new, viewGroup, false);
				mViewHolder3.tvThemeNewsTitle3 = (TextView) convertView.findViewById(R.id.tv_theme_news_title);
				mViewHolder3.tvThemeNewsSource3 = (TextView) convertView.findViewById(R.id.tv_theme_news_source);
				mViewHolder3.tvThemeNewsTime3 = (TextView) convertView.findViewById(R.id.tv_theme_news_time);
				mViewHolder3.tvTop = (TextView) convertView.findViewById(R.id.tv_top_mark);
				mViewHolder3.ivThemeNewsCollect3 = (ImageView) convertView.findViewById(R.id.iv_theme_news_collect3);
				mViewHolder3.ivThemeNewsFeedback3 = (TextView) convertView.findViewById(R.id.iv_theme_news_feedback3);
				mViewHolder3.ivThemeNewsIcon3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_theme_news_icon3);
				mViewHolder3.ivVideoFlag = (ImageView) convertView.findViewById(R.id.iv_video_flag);

				// Only collect, feedback and the row root get click handling in video rows.
				mViewHolder3.ivThemeNewsCollect3.setOnClickListener(this);
				mViewHolder3.ivThemeNewsFeedback3.setOnClickListener(this);
				convertView.setOnClickListener(this);
				convertView.setTag(mViewHolder3);
			} else {
				if (convertView.getTag() instanceof ViewHolder3) {
					mViewHolder3 = (ViewHolder3) convertView.getTag();
				}
			}

			// Video rows have no summary, so only the title, time and source sizes are set.
			mViewHolder3.tvThemeNewsTitle3.setTextSize(fontSizeTopic);
			mViewHolder3.tvThemeNewsTime3.setTextSize(fontSizePrompt);
			mViewHolder3.tvThemeNewsSource3.setTextSize(fontSizePrompt);
			// 设置缩略图
			if (mThemeNews.getImage() != null && mThemeNews.getImage().size() > 0) {
				// The cache is looked up with the thumbnail URL as key. An empty result, a missing
				// entry included, loads the thumbnail from the network. Any stored string switches
				// to the fixed local resource and hides the video flag.
				String imgUrl = aCache.getAsString(mThemeNews.getImage().get(0).getSimage());
				if (TextUtils.isEmpty(imgUrl)) {
					Uri uri3 = Uri.parse(mThemeNews.getImage().get(0).getSimage());
					// The decode is sized to the full screen width and half of it in height. On a
					// screen 1080 pixels wide this requests 1080 by 540.
					ImageRequest request3 = ImageRequestBuilder.newBuilderWithSource(uri3).setProgressiveRenderingEnabled(true)
							.setResizeOptions(new ResizeOptions(ScreenUtils.getScreenWidth(mContext), ScreenUtils.getScreenWidth(mContext) / 2)).build();

					PipelineDraweeControllerBuilder controller3 = (PipelineDraweeControllerBuilder) Fresco.newDraweeControllerBuilder().setImageRequest(request3);
					DraweeController mDraweeController3 = controller3.setControllerListener(new ImageDownloadListener(mThemeNews.getImage().get(0).getSimage()))
							.setOldController(mViewHolder3.ivThemeNewsIcon3.getController()).build();
					mViewHolder3.ivThemeNewsIcon3.setController(mDraweeController3);
					mViewHolder3.ivVideoFlag.setVisibility(View.VISIBLE);
				} else {
					mViewHolder3.ivVideoFlag.setVisibility(View.GONE);
					mViewHolder3.ivThemeNewsIcon3.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837875"));
				}

			} else {
				// Items without a thumbnail get the same fixed local resource and no video flag.
				mViewHolder3.ivVideoFlag.setVisibility(View.GONE);
				mViewHolder3.ivThemeNewsIcon3.setImageURI(Uri.parse("res://com.valvozo.wentianji/2130837875"));
			}
			// 新闻来源
			mViewHolder3.tvThemeNewsSource3.setText(mThemeNews.getSource());

			// --新闻浏览记录
			if (mThemeNews.isSkim()) {
				// Only the title changes color for read video items, since there is no summary.
				mViewHolder3.tvThemeNewsTitle3.setTextColor(fontColorNormalGray);
			} else {
				mViewHolder3.tvThemeNewsTitle3.setTextColor(fontColorDarkGray);
			}

			// 发表时间
			mViewHolder3.tvThemeNewsTime3.setText(TimeUtils.time2Interval(mThemeNews.getCreateTime()));
			// 新闻标题
			mViewHolder3.tvThemeNewsTitle3.setText(mThemeNews.getTitle());
			// 是否已经收藏文章
			if (mThemeNews.getCollected().equals("true")) {
				// 对应文章已经收藏
				mViewHolder3.ivThemeNewsCollect3.setImageLevel(1);
			} else {
				// 对应文章未收藏
				mViewHolder3.ivThemeNewsCollect3.setImageLevel(0);
			}
			// Video rows have a single marker. A top item shows tvTop in place of the time; every
			// other type, empty included, shows the time.
			if (!TextUtils.isEmpty(mThemeNews.getType()) && mThemeNews.getType().equals("top")) {
				// 置顶
				mViewHolder3.tvTop.setVisibility(View.VISIBLE);
				mViewHolder3.tvThemeNewsTime3.setVisibility(View.GONE);
			} else {
				// 普通
				mViewHolder3.tvThemeNewsTime3.setVisibility(View.VISIBLE);
				mViewHolder3.tvTop.setVisibility(View.GONE);
			}

			// ----------为了实现收藏--增加参数
			mViewHolder3.position3 = pos;
			// Collect and feedback taps in video rows both find the item through position3.
			mViewHolder3.ivThemeNewsCollect3.setTag(mViewHolder3);
			// 设置反馈信息
			mViewHolder3.ivThemeNewsFeedback3.setTag(mViewHolder3);
			break;
		case 3:// 三图

			// Declared inside the case, so it exists only for three-image rows.
			ViewHolder4 mViewHolder4 = null;
			if (convertView == null) {
				convertView = layoutInflater.inflate(R.layout.lv_item_focusnews_picture3, viewGroup, false);
				mViewHolder4 = new ViewHolder4();

				// This early value is overwritten by the bind below, and that bind is what keeps
				// position4 correct after recycling.
				mViewHolder4.position4 = pos;
				// 图片
				mViewHolder4.ivThemeNewsIcon1 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb2);
				mViewHolder4.ivThemeNewsIcon2 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb3);
				mViewHolder4.ivThemeNewsIcon3 = (SimpleDraweeView) convertView.findViewById(R.id.iv_thumb4);
				// 文章标题
				mViewHolder4.tvThemeNewsTitle4 = (TextView) convertView.findViewById(R.id.tv_title3);
				mViewHolder4.tvThemeNewsSource4 = (TextView) convertView.findViewById(R.id.tv_source3);
				mViewHolder4.tvThemeNewsFeedback4 = (TextView) convertView.findViewById(R.id.tv_3picture_user_feedback);
				mViewHolder4.tvThemeNewsFeedback4.setOnClickListener(this);
				mViewHolder4.tvThemeNewsTime4 = (TextView) convertView.findViewById(R.id.tv_time);
				mViewHolder4.tvThemeNewsDetail4 = (TextView) convertView.findViewById(R.id.tv_3picture_detail);
				// 置顶和热点的标志
				mViewHolder4.tvTip4 = (TextView) convertView.findViewById(R.id.tv_hot_tip3);
				// 新闻显示的标识
				mViewHolder4.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);

				// 收藏文章
				mViewHolder4.ivThemeNewsCollect4 = (ImageView) convertView.findViewById(R.id.iv_3picture_collect);
				// 设置点击出现详情
				mViewHolder4.tvThemeNewsDetail4.setOnClickListener(this);
				mViewHolder4.ivThemeNewsCollect4.setOnClickListener(this);
				// A tap on the row root reaches onClick with the three-image layout's root id.
				convertView.setOnClickListener(this);

				convertView.setTag(mViewHolder4);
			} else {
				// No instanceof check here. The cast relies on the per-type recycling pool to hand
				// back a row built by this case.
				mViewHolder4 = (ViewHolder4) convertView.getTag();
			}

			// 文章标记，包括普通，热点等
			mViewHolder4.tvMark.setVisibility(View.VISIBLE);
			mViewHolder4.tvThemeNewsTitle4.setTextSize(fontSizeTopic);
			mViewHolder4.tvThemeNewsTime4.setTextSize(fontSizePrompt);
			mViewHolder4.tvThemeNewsSource4.setTextSize(fontSizePrompt);
			// 图片
			// 三张图片及以上
			if (mThemeNews.getImgs() != null && mThemeNews.getImgs().size() > 2) {
				// The outer check repeats getItemViewType's condition, so for type 3 it always
				// holds. The first three images are shown however many there are, and setImageURI
				// lets Fresco fetch each URL.
				mViewHolder4.ivThemeNewsIcon1.setImageURI(Uri.parse(mThemeNews.getImgs().get(0).getSimage()));
				mViewHolder4.ivThemeNewsIcon2.setImageURI(Uri.parse(mThemeNews.getImgs().get(1).getSimage()));
				mViewHolder4.ivThemeNewsIcon3.setImageURI(Uri.parse(mThemeNews.getImgs().get(2).getSimage()));
			}
			// 来源
			mViewHolder4.tvThemeNewsSource4.setVisibility(View.VISIBLE);
			mViewHolder4.tvThemeNewsSource4.setText(mThemeNews.getSource());
			// --新闻浏览记录
			if (mThemeNews.isSkim()) {
				mViewHolder4.tvThemeNewsTitle4.setTextColor(fontColorNormalGray);
			} else {
				mViewHolder4.tvThemeNewsTitle4.setTextColor(fontColorDarkGray);
			}

			// 发表时间
			mViewHolder4.tvThemeNewsTime4.setText(TimeUtils.time2Interval(mThemeNews.getCreateTime()));
			// 标题
			mViewHolder4.tvThemeNewsTitle4.setText(mThemeNews.getTitle());
			// 是否为热点
			if ("top".equals(mThemeNews.getType())) {
				mViewHolder4.tvThemeNewsTime4.setVisibility(View.GONE);
				// 置顶
				mViewHolder4.tvTip4.setVisibility(View.VISIBLE);
				mViewHolder4.tvTip4.setText(R.string.mark_top);
			} else if ("normal".equals(mThemeNews.getType())) {
				// 普通
				mViewHolder4.tvThemeNewsTime4.setVisibility(View.VISIBLE);
				mViewHolder4.tvTip4.setVisibility(View.GONE);
			} else if ("choice".equals(mThemeNews.getType())) {
				mViewHolder4.tvThemeNewsTime4.setVisibility(View.GONE);
				// 精选---（热点分类规则）
				mViewHolder4.tvTip4.setVisibility(View.VISIBLE);
				mViewHolder4.tvTip4.setText(R.string.mark_hot);
			} else if ("rec".equals(mThemeNews.getType())) {
				mViewHolder4.tvThemeNewsTime4.setVisibility(View.GONE);
				// 推荐---（推荐规则）
				mViewHolder4.tvTip4.setVisibility(View.VISIBLE);
				mViewHolder4.tvTip4.setText(R.string.mark_recommend);
			} else {
				// As in text rows, an unknown type here resets the row to the plain
				// state. This clears a tip left over from a recycled view.
				mViewHolder4.tvThemeNewsTime4.setVisibility(View.VISIBLE);
				mViewHolder4.tvTip4.setVisibility(View.GONE);
			}

			// ---显示收藏按钮
			mViewHolder4.ivThemeNewsCollect4.setVisibility(View.VISIBLE);
			// 是否已经收藏文章
			if (mThemeNews.getCollected().equals("true")) {
				// 对应文章已经收藏
				mViewHolder4.ivThemeNewsCollect4.setImageLevel(1);
			} else {
				// 对应文章未收藏
				mViewHolder4.ivThemeNewsCollect4.setImageLevel(0);
			}

			// ----------为了实现收藏--增加参数
			mViewHolder4.position4 = pos;
			mViewHolder4.ivThemeNewsCollect4.setTag(mViewHolder4);
			// 设置反馈信息
			mViewHolder4.tvThemeNewsFeedback4.setTag(mViewHolder4);
			// 设置查看详情是否显示
			// 根据选择的参数设置详情
			if (semandicsDetail.equals("true")) {
				mViewHolder4.tvThemeNewsDetail4.setVisibility(View.GONE);
			} else {

				mViewHolder4.tvThemeNewsDetail4.setVisibility(View.VISIBLE);
				mViewHolder4.tvThemeNewsDetail4.setTag(mViewHolder4);
			}
			break;
		default:
			break;
		}

		// getItemViewType only produces 0 to 3, so the default branch is never taken and
		// convertView here is always a bound row.
		return convertView;
	}

	/**
	 * 实现DeletedItemListener的接口方法
	 */
	@Override
	public void deletedItem(int pos) {
		((ThemeNewsActivity) mContext).removeItem(pos);
	}

	/**
	 * Replaces all items in place and redraws; a null list leaves the current items untouched. The
	 * cast is unchecked, so the list must really hold ThemeNews objects, or a later getItem will
	 * throw ClassCastException.
	 */
	@Override
	public <T> void setDataList(List<T> dataList) {
		if (null != dataList && null != mThemeNews) {
			mThemeNews.clear();
			mThemeNews.addAll((List<ThemeNewsResult.ThemeNews>) dataList);
			notifyDataSetChanged();
		}
	}

	@Override
	public List<ThemeNewsResult.ThemeNews> getDataList() {
		// Returns the live list rather than a copy. A caller that changes it must call
		// notifyDataSetChanged for the rows to follow.
		return mThemeNews;
	}

	// 处理点击事件
	@Override
	public void onClick(View v) {
		// Dispatch is by the id of the tapped view. Every case reads the row holder from the
		// view's tag, which getView set on both the row root and its buttons, and uses the stored
		// position to find the item.
		switch (v.getId()) {
		// Tap on a text row: it marks the item read and redraws so the lighter colors show, then
		// opens the article. Media type "7" goes to the video screen; any other item opens the
		// detail screen when the setting is "true" and the source screen otherwise.
		case R.id.ll_converview:
			// 文章点击
			ViewHolder mViewHolder = (ViewHolder) v.getTag();
			mThemeNews.get(mViewHolder.position).setSkim(true);
			// 更新视图
			notifyDataSetChanged();

			// Every launch from this adapter carries channel, theme, from = 4 and the item index,
			// and uses request code 4, so the result reaches the host activity's onActivityResult
			// under that code.
			Intent intent = new Intent();
			intent.putExtra("channel", mChannel);
			intent.putExtra("theme", mTheme);
			intent.putExtra("from", 4);
			intent.putExtra("index", mViewHolder.position);
			// 当是影音的时候
			if ("7".equals(mThemeNews.get(mViewHolder.position).getMediaType())) {
				MediaNewsResult.MediaNews mMediaNews = null;
                    mMediaNews = MediaNewsResult.MediaNews.themeNewsToVideoNews(getItem(mViewHolder.position));
				// The video screen is addressed by an action string rather than a class, so it is
				// resolved through the manifest's intent filters.
				intent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
				intent.putExtra("news", mMediaNews);
			} else {
				// 文字新闻
				News news = News.themeNewsToNews(getItem(mViewHolder.position), mContext);
				// Only the non-video branch here records the item in reading history.
				if(semandicsDetail.equals("true")){
					intent.setClass(mContext, NewsDetailActivity.class);
				}else{
					intent.setClass(mContext, NewsSourceActivity.class);
				}
				//把已经浏览的新闻标识存入缓存中
				mNewsModel.addNewsToHistroy(news.getId());
				intent.putExtra("news", news);
			}
			//启动activity
			((Activity) mContext).startActivityForResult(intent, 4);
			break;
		// 专题详情点击查看新闻
		case R.id.iv_theme_news_detail:
			ViewHolder viewholder1 = (ViewHolder) v.getTag();
			// 文章
			ThemeNewsResult.ThemeNews tjnews1 = getItem(viewholder1.position);
			News news = News.themeNewsToNews(tjnews1, mContext);
			tjnews1.setSkim(true);
			Intent _intent1 = new Intent();
			// 查看详情
			_intent1.setClass(mContext, NewsDetailActivity.class);
			_intent1.putExtra("theme", mTheme);
			_intent1.putExtra("from", 4);
			_intent1.putExtra("channel", mChannel);
			_intent1.putExtra("news", news);
			_intent1.putExtra("index", viewholder1.position);
			((Activity) mContext).startActivityForResult(_intent1, 4);
			mNewsModel.addNewsToHistroy(tjnews1.getId());

			break;
		// 对应文章是否已经收藏，收藏文章，不收藏原文章
		case R.id.iv_theme_news_collect:
			ViewHolder viewholder2 = (ViewHolder) v.getTag();
			ThemeNewsResult.ThemeNews tjNews2 = getItem(viewholder2.position);
			ImageView ivTianjiCenterCollection = viewholder2.ivThemeNewsCollect;
			// 添加动画
			Animation loadTianjiCenterCollection = AnimationUtils.loadAnimation(mContext, R.anim.collection_anim);
			ivTianjiCenterCollection.startAnimation(loadTianjiCenterCollection);
			// 对应文章已经收藏，根据文章的参数，设置为图片未选中状态
			if ("true".equals(tjNews2.getCollected())) {
				ivTianjiCenterCollection.setImageLevel(0);
				// 删除收藏
				delCollection(tjNews2, ivTianjiCenterCollection);
			} else if ("false".equals(tjNews2.getCollected())) {
				// 对应文章未收藏，则设置其显示为选中状态
				ivTianjiCenterCollection.setImageLevel(1);
				// 收藏文章
				collectNews(tjNews2, ivTianjiCenterCollection);
			}
			break;

		// Opens the feedback popup for this item with the type "topic". If the user deletes the
		// item there, the popup calls deletedItem with the same position.
		case R.id.iv_theme_news_feedback:
			// 反馈界面
			ViewHolder viewholder3 = (ViewHolder) v.getTag();
			String theme = "topic";
			popupWindow.showPop(v, viewholder3.position, getItem(viewholder3.position).getId(), mChannel, theme);
			break;
		// ---------------item
		// ----2----开始---------------------------------------
		case R.id.ll_converview2:
			// 文章点击
			ViewHolder2 mViewHolder2 = (ViewHolder2) v.getTag();
			mThemeNews.get(mViewHolder2.position).setSkim(true);
			Intent _lintent = new Intent();
			if(semandicsDetail.equals("true")){
				_lintent.setClass(mContext, NewsDetailActivity.class);
			}else{
				_lintent.setClass(mContext, NewsSourceActivity.class);
			}
			// 文章
			ThemeNewsResult.ThemeNews tjnewsb = getItem(mViewHolder2.position);
			News newsb = News.themeNewsToNews(tjnewsb, mContext);
			_lintent.putExtra("theme", mTheme);
			_lintent.putExtra("news", newsb);
			_lintent.putExtra("from", 4);
			_lintent.putExtra("channel", mChannel);
			_lintent.putExtra("index", mViewHolder2.position);
			((Activity) mContext).startActivityForResult(_lintent, 4);
			mNewsModel.addNewsToHistroy(newsb.getId());
			break;
		// 专题详情点击查看新闻
		case R.id.iv_theme_news_detail2:
			ViewHolder2 viewholder1b = (ViewHolder2) v.getTag();
			// 文章
			ThemeNewsResult.ThemeNews tjnews1b = getItem(viewholder1b.position);
			News newsc = News.themeNewsToNews(tjnews1b, mContext);
			tjnews1b.setSkim(true);
			Intent _intent1b = new Intent();
			// 查看详情
			_intent1b.setClass(mContext, NewsDetailActivity.class);
			_intent1b.putExtra("theme", mTheme);
			_intent1b.putExtra("from", 4);
			_intent1b.putExtra("channel", mChannel);
			_intent1b.putExtra("news", newsc);
			_intent1b.putExtra("index", viewholder1b.position);
			((Activity) mContext).startActivityForResult(_intent1b, 4);
			mNewsModel.addNewsToHistroy(tjnews1b.getId());
			break;
		// 对应文章是否已经收藏，收藏文章，不收藏原文章
		case R.id.iv_theme_news_collect2:
			ViewHolder2 viewholder2b = (ViewHolder2) v.getTag();
			ImageView ivTianjiCenterCollectionb = viewholder2b.ivThemeNewsCollect2;
			ThemeNewsResult.ThemeNews tjNews2b = getItem(viewholder2b.position);
			// 添加动画
			Animation loadTianjiCenterCollectionb = AnimationUtils.loadAnimation(mContext, R.anim.collection_anim);
			ivTianjiCenterCollectionb.startAnimation(loadTianjiCenterCollectionb);
			// 对应文章已经收藏，根据文章的参数，设置为图片未选中状态
			if ("true".equals(tjNews2b.getCollected())) {
				ivTianjiCenterCollectionb.setImageLevel(0);
				// 删除收藏
				delCollection(tjNews2b, ivTianjiCenterCollectionb);
			} else if ("false".equals(tjNews2b.getCollected())) {
				// 对应文章未收藏，则设置其显示为选中状态
				ivTianjiCenterCollectionb.setImageLevel(1);
				// 收藏文章
				collectNews(tjNews2b, ivTianjiCenterCollectionb);
			}
			break;

		case R.id.iv_theme_news_feedback2:
			// 反馈界面
			ViewHolder2 viewholder3b = (ViewHolder2) v.getTag();
			String theme2 = "topic";
			popupWindow.showPop(v, viewholder3b.position, getItem(viewholder3b.position).getId(), mChannel, theme2);
			break;
		// ------2-------结束---------------------------------------
		// 视频
		case R.id.ll_converview3:
			// 文章点击
			ViewHolder3 viewholder3c = (ViewHolder3) v.getTag();
			mThemeNews.get(viewholder3c.position3).setSkim(true);
			// 更新视图
			notifyDataSetChanged();

			Intent vintent = new Intent();
			vintent.putExtra("channel", mChannel);
			vintent.putExtra("theme", mTheme);
			vintent.putExtra("from", 4);
			vintent.putExtra("index", viewholder3c.position3);
			vintent.setAction("com.valvozo.wentianji.VideoNewsSourceActivity");
			MediaNewsResult.MediaNews vmNews = MediaNewsResult.MediaNews.themeNewsToVideoNews(getItem(viewholder3c.position3));
			vintent.putExtra("news", vmNews);
			mNewsModel.addNewsToHistroy(vmNews.getId());
			((Activity) mContext).startActivityForResult(vintent, 4);
			break;

		// 视频收藏
		case R.id.iv_theme_news_collect3:
			ViewHolder3 viewholder2c = (ViewHolder3) v.getTag();
			ImageView ivTianjiCenterCollectionc = viewholder2c.ivThemeNewsCollect3;
			ThemeNewsResult.ThemeNews tjNews2c = getItem(viewholder2c.position3);
			// 添加动画
			Animation loadTianjiCenterCollectionc = AnimationUtils.loadAnimation(mContext, R.anim.collection_anim);
			ivTianjiCenterCollectionc.startAnimation(loadTianjiCenterCollectionc);
			// 对应文章已经收藏，根据文章的参数，设置为图片未选中状态
			if ("true".equals(tjNews2c.getCollected())) {
				ivTianjiCenterCollectionc.setImageLevel(0);
				// 删除收藏
				delCollection(tjNews2c, ivTianjiCenterCollectionc);
			} else if ("false".equals(tjNews2c.getCollected())) {
				// 对应文章未收藏，则设置其显示为选中状态
				ivTianjiCenterCollectionc.setImageLevel(1);
				// 收藏文章
				collectNews(tjNews2c, ivTianjiCenterCollectionc);
			}
			break;

		case R.id.iv_theme_news_feedback3:
			// 反馈界面
			ViewHolder3 viewholder4c = (ViewHolder3) v.getTag();
			String theme3 = "topic";
			popupWindow.showPop(v, viewholder4c.position3, getItem(viewholder4c.position3).getId(), mChannel, theme3);
			break;
		// ------3-------结束---------------------------------------
		case R.id.rl_3picture_item:
			// 文章点击
			ViewHolder4 viewholder1e = (ViewHolder4) v.getTag();
			mThemeNews.get(viewholder1e.position4).setSkim(true);

			ThemeNewsResult.ThemeNews threeTjNews1 = getItem(viewholder1e.position4);
			News newse = News.themeNewsToNews(threeTjNews1, mContext);
			Intent intente = new Intent();
			if(semandicsDetail.equals("true")){
				intente.setClass(mContext, PictureNewsActivity.class);
			}else{
				intente.setClass(mContext, NewsSourceActivity.class);
			}
			intente.putExtra("theme", mTheme);
			intente.putExtra("channel", mChannel);
			intente.putExtra("news", newse);
			intente.putExtra("from", 4);
			intente.putExtra("index", viewholder1e.position4);
			((Activity) mContext).startActivityForResult(intente, 4);
			mNewsModel.addNewsToHistroy(newse.getId());
			break;
		// The detail control of a three-image row always opens the picture screen. Unlike the row
		// tap, it does not mark the item read.
		case R.id.tv_3picture_detail:
			// 文章点击
			ViewHolder4 viewholder3e = (ViewHolder4) v.getTag();

			ThemeNewsResult.ThemeNews threeTjNews = getItem(viewholder3e.position4);
			News newse1 = News.themeNewsToNews(threeTjNews, mContext);
			Intent intente1 = new Intent();
			// 查看详情
			intente1.setClass(mContext, PictureNewsActivity.class);
			intente1.putExtra("theme", mTheme);
			intente1.putExtra("channel", mChannel);
			intente1.putExtra("news", newse1);
			intente1.putExtra("from", 4);
			intente1.putExtra("index", viewholder3e.position4);
			((Activity) mContext).startActivityForResult(intente1, 4);
			mNewsModel.addNewsToHistroy(newse1.getId());

			break;
		// 对应文章是否已经收藏，收藏文章，不收藏原文章
		case R.id.iv_3picture_collect:
			ViewHolder4 viewholder2e = (ViewHolder4) v.getTag();
			ImageView ivTianjiCenterCollectione = viewholder2e.ivThemeNewsCollect4;
			ThemeNewsResult.ThemeNews tjNews2e = getItem(viewholder2e.position4);
			// 添加动画
			Animation loadTianjiCenterCollectione = AnimationUtils.loadAnimation(mContext, R.anim.collection_anim);
			ivTianjiCenterCollectione.startAnimation(loadTianjiCenterCollectione);
			// 对应文章已经收藏，根据文章的参数，设置为图片未选中状态
			if ("true".equals(tjNews2e.getCollected())) {
				ivTianjiCenterCollectione.setImageLevel(0);
				// 删除收藏
				delCollection(tjNews2e, ivTianjiCenterCollectione);
			} else if ("false".equals(tjNews2e.getCollected())) {
				// 对应文章未收藏，则设置其显示为选中状态
				ivTianjiCenterCollectione.setImageLevel(1);
				// 收藏文章
				collectNews(tjNews2e, ivTianjiCenterCollectione);
			}
			break;

		// 反馈信息
		case R.id.tv_3picture_user_feedback:
			// 反馈界面
			ViewHolder4 viewholder4e = (ViewHolder4) v.getTag();
			String theme4 = "topic";
			popupWindow.showPop(v, viewholder4e.position4, getItem(viewholder4e.position4).getId(), mChannel, theme4);
			break;
		default:
			break;
		}
	};

	/**
	 * 收藏文章
	 * 
	 * @param tjNews2
	 *            对应的文章实体
	 * @param image
	 *            收藏按钮
	 */
	private void collectNews(final ThemeNewsResult.ThemeNews tjNews2, final ImageView image) {
		// 修改文章的文字
		tjNews2.setCollected("true");
		// The item's flag was set just above to match the icon the caller already changed; onError
		// sets both back. A progress dialog covers the call.
		DialogUtil.showProgressDialog(mContext);
		News news = News.themeNewsToNews(tjNews2, mContext);
		// The item is converted to a News object because the collection model works on that type.
		mCollectionModel.collectNews(mContext, news, new ICollectionBiz.CollectionCallback() {

			@Override
			public void onSuccess(List<CollectionsResult.NewsCollection> collectionNews, String message, int from) {
				// 刷新数据
				DialogUtil.dismissDialog();
				DialogUtil.showTipDialog(mContext, mContext.getString(R.string.collect_success));
				// The success tip stays up for 800 ms, after which mHandler's message 1 dismisses
				// it.
				mHandler.sendEmptyMessageDelayed(1, 800);
			}

			@Override
			public void onError(String errorMessage, String targetId, int from) {
				DialogUtil.dismissDialog();
				image.setImageLevel(0);
				// On failure the model's error text is shown and the item returns to uncollected,
				// so the icon and the flag agree again.
				MessageUtils.showSimpleMessage(mContext, errorMessage);
				tjNews2.setCollected("false");
			}

		});
	}

	/**
	 * 删除文章
	 * 
	 * @param tjNews2
	 *            文章实体
	 * @param image
	 *            收藏的图标
	 */
	private void delCollection(final ThemeNewsResult.ThemeNews tjNews2, final ImageView image) {
		// Mirror of collectNews: the flag is cleared first, and restored to "true" with icon level
		// 1 if the request fails.
		tjNews2.setCollected("false");
		DialogUtil.showProgressDialog(mContext);
		News news = News.themeNewsToNews(tjNews2, mContext);
		mCollectionModel.deleteCollection(mContext, news, new ICollectionBiz.CollectionCallback() {
			@Override
			public void onError(String errorMessage, String targetId, int from) {
				// A failed removal shows no message; the dialog closes and the collected state is
				// restored.
				DialogUtil.dismissDialog();
				image.setImageLevel(1);
				tjNews2.setCollected("true");
			}

			@Override
			public void onSuccess(List<CollectionsResult.NewsCollection> collectionNews, String message, int from) {
				DialogUtil.dismissDialog();
				// Shows the cancel tip and closes it the same way as a collect, after 800 ms
				// through message 1.
				DialogUtil.showTipDialog(mContext, mContext.getString(R.string.cancel_collect));
				mHandler.sendEmptyMessageDelayed(1, 800);
			}
		});

	}

	/**
	 * 
	 * 收藏文章和取消收藏文章，消息结果处理
	 * 
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Both collection callbacks send message 1, and it closes the dialog DialogUtil is
			// showing. The Handler is bound to the looper of the thread that creates the adapter,
			// so the delayed message runs on that thread.
			switch (msg.what) {
			case 1:
				DialogUtil.dismissDialog();
			default:
				break;
			}
		}
	};
}
// adapter---------文章列表的适配器----整篇文章结束-------------------------------
