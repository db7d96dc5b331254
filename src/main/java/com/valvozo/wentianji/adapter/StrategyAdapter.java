/*
 * Lists strategies with title, update time, item count, a new-updates marker, a topic mark, a
 * push-off icon and an icon image, and opens the index screen when a row's eye icon is tapped.
 * Selection state lives on each Strategy object, so setItemSelected, toggleItemSelected,
 * getItemSelected and getSelectedStrategy all read or write the flags of the same objects the list
 * holds, and the state survives view recycling. The caller's list is kept by reference rather than
 * copied. getView tags the eye icon with its Strategy, and the adapter, as click listener, reads
 * it back in onClick.
 */
package com.valvozo.wentianji.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.TianjinIndexActivity;
import com.valvozo.wentianji.bean.strategy.Strategy;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;
import com.valvozo.wentianji.util.StringUtils;
import com.valvozo.wentianji.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class StrategyAdapter extends TianjiDataBaseAdapter implements View.OnClickListener {
    private static final boolean DEBUG = false;

    public static final String TAG = "StrategyAdapter";
    private LayoutInflater mInflater;
    private List<Strategy> strategies;
    private StrategyCallback mCallback = null;
    /**
     * Whether the list is in selection mode; changing it through setSelectable redraws the list.
     */
    private boolean isSelectable = false;

    public void setStrategyCallback(StrategyCallback callback) {
        this.mCallback = callback;
    }

    public StrategyAdapter(Context context, List<Strategy> strategies, boolean isNight) {
        super(context, isNight, UserSettingKeeper.getFontSetting(context));
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.strategies = strategies;

    }

    /**
     * Redraws only when the flag actually changes, so repeated calls with the same value do
     * nothing.
     */
    public void setSelectable(boolean flag) {
        if (isSelectable != flag) {
            isSelectable = flag;
            notifyDataSetChanged();
        }
    }


    public boolean isSelectable() {
        return isSelectable;
    }

    /**
     * A null list or out-of-range position is ignored silently; a valid change redraws the list.
     */
    public void setItemSelected(int position, boolean isSelected) {
        if (strategies == null || position < 0 || position >= strategies.size())
            return;
        strategies.get(position).setSelected(isSelected);
        notifyDataSetChanged();
    }

    /**
     * Flips the stored flag through setItemSelected, so the same bounds check and redraw apply.
     */
    public void toggleItemSelected(int position) {
        if (strategies == null || position < 0 || position >= strategies.size())
            return;
        setItemSelected(position, !strategies.get(position).isSelected());
    }


    /**
     * A null list or out-of-range position reports not selected.
     */
    public boolean getItemSelected(int position) {
        return (strategies == null || position < 0 || position >= strategies.size()) ? false : strategies.get(position).isSelected();
    }

    /**
     * 返回选中的策略
     */
    public List<Strategy> getSelectedStrategy() {
        // Builds a new list in display order; it is empty, never null, when there is no data or
        // nothing is selected.
        List<Strategy> selectedStrategies = new ArrayList<Strategy>();
        if (strategies == null || strategies.size() == 0)
            return selectedStrategies;
        for (Strategy strategy : strategies) {
            if (strategy.isSelected()) {
                selectedStrategies.add(strategy);
            }
        }
        return selectedStrategies;
    }

    @Override
    public int getCount() {
        return strategies == null ? 0 : strategies.size();
    }

    @Override
    public Strategy getItem(int position) {
        // null for an out-of-range position; getView reads the list directly instead.
        return (strategies == null || position < 0 || position >= strategies.size()) ? null : strategies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        final Strategy strategy = strategies.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_item_strategy2, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.ivPush = (ImageView) convertView.findViewById(R.id.iv_close_push);
            viewHolder.tvStrategy = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
            viewHolder.ivIcon = (SimpleDraweeView) convertView.findViewById(R.id.iv_strategy_icon);
            viewHolder.ivNew = (ImageView) convertView.findViewById(R.id.iv_new);
            viewHolder.ivEye = (ImageView) convertView.findViewById(R.id.iv_index);
            viewHolder.tvMark = (TextView) convertView.findViewById(R.id.tv_mark);
            // One listener serves all rows; the row's Strategy is attached as the icon's tag
            // further down.
            viewHolder.ivEye.setOnClickListener(this);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.ivEye.setTag(strategy);
        String title = strategy.getStrategyName();
        // For stock strategies the title gains a second part after two tabs: the show name if set,
        // else the stock's name; e.g. name "A" with stock "B" gives "A\t\tB". With neither, only
        // the strategy name remains.
        if (strategy.isStock()) {
            if (!TextUtils.isEmpty(strategy.getShowName())) {
                title = strategy.getStrategyName() + "\t\t" + strategy.getShowName();

            } else {
                if (strategy.getStock() != null) {
                    title = strategy.getStrategyName() + "\t\t" + strategy.getStock().getStockName();
                }
            }
        }
        // Sizes come from the base adapter's font setting and are reapplied on every bind.
        viewHolder.tvStrategy.setTextSize(fontSizeTopic);
        viewHolder.tvCount.setTextSize(fontSizeContent);
        viewHolder.tvTime.setTextSize(fontSizeContent);

        viewHolder.tvStrategy.setText(title);
        // The time is shown as an interval since the last news time, followed by a fixed suffix.
        viewHolder.tvTime.setText(TimeUtils.time2Interval(strategy.getLastNewsTime()) + "更新");
        // The marker shows only for a count above zero after trimming; e.g. " 3 " shows it, while
        // "0" or blank hides it.
        if (!TextUtils.isEmpty(strategy.getUpdateCount()) && !StringUtils.emptyCheck(strategy.getUpdateCount().trim()) && Integer.valueOf(strategy.getUpdateCount().trim()) > 0) {
            viewHolder.ivNew.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivNew.setVisibility(View.GONE);
        }

        // Topic type "zbo" shows the live mark and "sping" the video mark, both from string
        // resources; any other or empty type hides the mark.
        if (!TextUtils.isEmpty(strategy.getTopicType())) {
            if (strategy.getTopicType().equals("zbo")) {
                viewHolder.tvMark.setText(mContext.getString(R.string.mark_direct_seeding));
                viewHolder.tvMark.setVisibility(View.VISIBLE);
            } else if (strategy.getTopicType().equals("sping")) {
                viewHolder.tvMark.setText(mContext.getString(R.string.mark_video));
                viewHolder.tvMark.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvMark.setVisibility(View.GONE);
            }
        } else {
            viewHolder.tvMark.setVisibility(View.GONE);
        }

        // The total goes between a fixed prefix and suffix, e.g. 12 gives "共12条".
        viewHolder.tvCount.setText("共" + strategy.getTotalCount() + "条");


        // The push icon appears only when push is exactly "off"; "on", empty or any other value
        // hides it.
        if (!TextUtils.isEmpty(strategy.getPush()) && strategy.getPush().equals("on")) {
            viewHolder.ivPush.setVisibility(View.GONE);

        } else if (!TextUtils.isEmpty(strategy.getPush()) && strategy.getPush().equals("off")) {
            viewHolder.ivPush.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivPush.setVisibility(View.GONE);
        }


        // Only the first image is used. An encoding or parse failure is printed and leaves the
        // icon empty.
        viewHolder.ivIcon.setImageURI((Uri) null);
        if (strategy.getImage() != null && strategy.getImage().size() > 0) {
            try {
                String imageUrl = StringUtils.urlEncode(strategy.getImage().get(0).simage);
                Uri uri = Uri.parse(imageUrl);
                viewHolder.ivIcon.setImageURI(uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_index) {
            // The tag is the Strategy set for this row in getView.
            Strategy strategy = (Strategy) v.getTag();
            goTianjiIndex(strategy);
        }
    }

    /**
     * 跳转天机指数
     */
    private void goTianjiIndex(Strategy strategy) {
        // The Strategy itself is put into the intent next to its id and name, so it has to be a
        // type putExtra accepts, Serializable or Parcelable.
        Intent intent = new Intent(mContext, TianjinIndexActivity.class);
        intent.putExtra("strategyId", strategy.getStrategyId());
        intent.putExtra("StrategyName", strategy.getStrategyName());
        intent.putExtra("strategy", strategy);
        mContext.startActivity(intent);
    }

    @Override
    public <T> void setDataList(List<T> dataList) {
        // Swaps the list reference without copying it; no redraw happens here.
        strategies = (List<Strategy>) dataList;
    }

    @Override
    public List<Strategy> getDataList() {
        return strategies;
    }

    /**
     * Row views found once per inflated row and kept as the row's tag.
     */
    public static class ViewHolder {
        public TextView tvStrategy;
        public SimpleDraweeView ivIcon;
        public ImageView ivPush;
        public TextView tvCount;
        public TextView tvTime;
        public TextView tvNewSize;
        public ImageView ivNew;
        public ImageView ivEye;
        public TextView tvMark;

    }

    public interface StrategyCallback {
        void updateStrategyCount(Strategy strategy);
    }
}
