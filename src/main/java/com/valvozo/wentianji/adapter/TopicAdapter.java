/*
 * Renders a list of strategy topics, each row showing a title, tracked hours and total count, a
 * new-item badge, the time of the latest news, an optional selection mark, and an eye icon that
 * opens TianjinIndexActivity for that strategy. Font size, night mode and selection mode are
 * adapter state; the two boolean setters redraw the list only when the value changes, while
 * changeFontSizeTopic only stores the size. Night and day rows come from different layouts, so
 * each inflated row is tagged with its mode and reused only when that tag matches. A title made
 * only of digits is treated as a stock code and gets the stock name from the fragment appended.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.activity.TianjinIndexActivity;
import com.valvozo.wentianji.bean.Strategy;
import com.valvozo.wentianji.fragment.TopicFragment;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.TimeUtils;

import java.util.List;

public class TopicAdapter extends BaseAdapter {

    public static final String TAG = "TopicAdapter";

    private static final float FONT_SIZE_BIG_TOPIC = 16;
    private static final float FONT_SIZE_NORMAL_TOPIC = 14;
    private static final float FONT_SIZE_SMALL_TOPIC = 12;

    /**
     * Title text size used on every bind; starts at the normal size until the constructor applies
     * the mark.
     */
    private float fontSizeTopic = FONT_SIZE_NORMAL_TOPIC;

    private Activity mActivity;
    private LayoutInflater mInflater;
    /**
     * Consulted for stock names when a topic name is all digits.
     */
    private TopicFragment fragment;

    private List<Strategy> strategies;
    private boolean isNightMode;
    private boolean isSelectable;

    public TopicAdapter(Activity activity, TopicFragment fg, List<Strategy> strategies,
                        String fontSizeMark, boolean isNightMode) {
        this.mActivity = activity;
        this.fragment = fg;
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.strategies = strategies;
        this.isNightMode = isNightMode;
        changeFontSizeTopic(fontSizeMark);
    }

    /**
     * 添加字体调整的方法
     */
    public void changeFontSizeTopic(String fontStr) {
        // Marks 1, 2 and 3 pick 12, 14 and 16; any other mark keeps the current size, so 4 leaves
        // 14 in place. A null mark throws, including when passed to the constructor. No redraw is
        // triggered here, so rows take the new size on their next bind.
        if (fontStr.equals("1")) {
            fontSizeTopic = FONT_SIZE_SMALL_TOPIC;
        } else if (fontStr.equals("2")) {
            fontSizeTopic = FONT_SIZE_NORMAL_TOPIC;
        } else if (fontStr.equals("3")) {
            fontSizeTopic = FONT_SIZE_BIG_TOPIC;
        }
        Logger.e(TAG, "调整字体大小，已diaoyong");

    }

    public void setNightMode(boolean isNightMode) {
        // Comparing first avoids redrawing the whole list when the value is unchanged.
        if (isNightMode != this.isNightMode) {
            this.isNightMode = isNightMode;
            notifyDataSetChanged();
        }
    }

    public void setSelectable(boolean isSelectable) {
        // Same change-only redraw as night mode; the selection icons are updated on the next bind.
        if (isSelectable != this.isSelectable) {
            this.isSelectable = isSelectable;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return strategies.size();
    }

    @Override
    public Object getItem(int position) {
        return strategies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;

        final Strategy strategy = strategies.get(position);
        // Recycle the view only if it was inflated for the current mode
        if (convertView != null
                && (Boolean) convertView.getTag(R.id.is_night_mode) == isNightMode) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            if (isNightMode) {
                convertView = mInflater.inflate(R.layout.lv_item_topic_night_mode,
                        viewGroup, false);
            } else {
                convertView = mInflater.inflate(R.layout.lv_item_topic, viewGroup, false);
            }

            // Every view this adapter inflates gets a Boolean under is_night_mode, which the reuse
            // test unboxes; a view without that tag would fail there.
            convertView.setTag(R.id.is_night_mode, isNightMode);

            holder = new ViewHolder();
            holder.lrTopic = (RelativeLayout) convertView
                    .findViewById(R.id.lr_topic);
            holder.ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.tvTopic = (TextView) convertView.findViewById(R.id.tv_topic);
            holder.tvTotalSize = (TextView) convertView
                    .findViewById(R.id.tv_news_total);
            holder.ivSizeBg = (ImageView) convertView
                    .findViewById(R.id.iv_keyword_bg);
            holder.tvSize = (TextView) convertView.findViewById(R.id.tv_news_size);
            holder.tvTime = (TextView) convertView
                    .findViewById(R.id.tv_topic_time);
            holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            holder.ivEye = (ImageView) convertView
                    .findViewById(R.id.iv_eye);
            convertView.setTag(holder);
        }

        String strategyName = strategy.getStrategyName();

        // In selection mode the icon reflects strategy.isSelected(); otherwise it is removed from
        // the layout entirely.
        if (isSelectable) {
            holder.ivSelect.setVisibility(View.VISIBLE);
            if (strategy.isSelected()) {
                holder.ivSelect.setImageResource(R.drawable.select_on);
            } else {
                holder.ivSelect.setImageResource(R.drawable.select_off);
            }
        } else {
            holder.ivSelect.setVisibility(View.GONE);
        }

        // A digits-only name such as 123 becomes 123, four spaces and the stock name when the
        // fragment returns a non-empty one; otherwise the bare name stays.
        if (TextUtils.isDigitsOnly(strategyName)) {
            String stockName = fragment.getStockName(strategyName);
            if (!TextUtils.isEmpty(stockName)) {
                strategyName += "    " + stockName;
            }
        }

        // Reapplied on each bind so recycled rows pick up a changed font setting; the float
        // overload is in sp units.
        holder.tvTopic.setTextSize(this.fontSizeTopic);
        holder.tvTopic.setText(strategyName);

        // For 5 hours and 120 items this reads 已追踪5小时  追踪总条数120条, with two spaces before the
        // second part.
        String countStr = "已追踪" + strategy.getTotalHours() + "小时" + "  追踪总条数"
                + strategy.getTotalCount() + "条";

        holder.tvCount.setText(countStr);
        setSize(strategy.getStrategyCount(), holder.tvSize, holder.ivSizeBg);

        // The text comes from TimeUtils.time2Interval applied to the last news time.
        holder.tvTime.setText(TimeUtils.time2Interval(strategy
                .getLastNewsTime()));

        // A new listener each bind captures this row's strategy, so a recycled view opens the
        // topic it now shows.
        holder.ivEye.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goTianjiIndex(strategy.getStrategyId(), strategy.getStrategyName());
            }
        });

        return convertView;
    }

    /**
     * 设置newsize大小
     */
    private void setSize(String strategyCount, TextView tvSize, ImageView ivSizeBg) {
        // A count of zero or less hides the badge. Above 999 it shows "999+": "1500" gives "999+",
        // while "42" stays "42". A value that does not parse makes the background and the count
        // invisible, so the badge keeps its space.
        try {
            int size = Integer.parseInt(strategyCount);
            if (size <= 0) {
                ivSizeBg.setVisibility(View.GONE);
                tvSize.setVisibility(View.GONE);
            } else {
                ivSizeBg.setVisibility(View.VISIBLE);
                tvSize.setVisibility(View.VISIBLE);
                // The original string is shown rather than the parsed number, so 007 displays as
                // 007, not 7.
                String str2Show = strategyCount;
                if (size > 999) {
                    str2Show = "999+";
                }
                tvSize.setText(str2Show);
            }
        } catch (Exception e) {
            // A null count also ends up here, because parseInt throws NumberFormatException for
            // null.
            ivSizeBg.setVisibility(View.INVISIBLE);
            tvSize.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sends the id and name under the keys strategyId and StrategyName; the receiving activity
     * must read these exact keys, which differ in capitalisation.
     */
    private void goTianjiIndex(String strategyId, String stategyName) {
        Intent intent = new Intent(mActivity, TianjinIndexActivity.class);
        intent.putExtra("strategyId", strategyId);
        intent.putExtra("StrategyName", stategyName);
        mActivity.startActivity(intent);
    }

    /**
     * Child views of one row, kept in the row's plain tag; the mode flag uses a separate keyed tag
     * so the two do not clash.
     */
    static class ViewHolder {
        RelativeLayout lrTopic;
        ImageView ivSelect;
        TextView tvTopic;
        TextView tvSize;
        ImageView ivSizeBg;
        TextView tvTotalSize;
        TextView tvCount;
        TextView tvTime;
        ImageView ivEye;
    }

}
