/*
 * Backs a list of suggested strategies in which each row shows a name and either an added-status
 * label or a follow control. While binding a row, getView matches the strategy by name against the
 * followed list, copies the matched id onto it and records the result with setIsFollowed, so
 * displaying a row also updates the row objects. Tapping the follow control passes the name to
 * addKeyword on the host activity, but only when that host is an AddKeyNewsActivity. The adapter
 * never edits its lists, so a row changes only after the lists change and the list is redrawn.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.activity.AddKeyNewsActivity;
import com.valvozo.wentianji.bean.strategy.Strategy;

import java.util.List;

public class AddKeyNewsAdapter extends BaseAdapter {

    public static final String TAG = "AddKeyNewsAdapter";

    /**
     * Used for inflating and reading colours, and as the target of follow; its concrete type
     * decides whether follow does anything.
     */
    private Activity activity;
    private LayoutInflater mInflater;

    /**
     * Rows come only from advisoryStrategies; followedStrategies is only searched by name to pick
     * each row's state. Both lists are kept by reference, so outside changes show on the next
     * redraw.
     */
    private List<Strategy> advisoryStrategies;
    private List<Strategy> followedStrategies;
    /**
     * Set only in the constructor and never changed, so switching mode needs a new adapter.
     */
    private boolean isNightMode;

    public AddKeyNewsAdapter(Activity activity, List<Strategy> advisoryStrategies,
                             List<Strategy> followedStrategies, boolean isNightMode) {
        this.activity = activity;
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.advisoryStrategies = advisoryStrategies;
        this.followedStrategies = followedStrategies;
        this.isNightMode = isNightMode;
    }

    @Override
    public int getCount() {
        return advisoryStrategies.size();
    }

    @Override
    public Object getItem(int position) {
        return advisoryStrategies.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder = null;
        // A recycled row already carries its ViewHolder as its tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_item_news_add_key, viewGroup,
                    false);
            holder = new ViewHolder();
            holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
            holder.rlFollow = (RelativeLayout) convertView.findViewById(R.id.rl_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Night styling is applied on every bind and has no day branch, because the flag is fixed
        // for the adapter's life; the day look is whatever the inflated layout defines.
        if (isNightMode) {
            convertView.setBackgroundResource(R.drawable.btn_item_add_key_night);
            int nightTextColor = activity.getResources().getColor(R.color.light_gray);
            holder.tvName.setTextColor(nightTextColor);
            holder.tvStatus.setTextColor(nightTextColor);
        }

        final Strategy strategy = advisoryStrategies.get(position);
        holder.tvName.setText(strategy.getStrategyName());

        // Writing the result back means the object returned by getItem reflects the followed state
        // as of its last bind.
        boolean isAdded = checkIsAdded(strategy);
        strategy.setIsFollowed(isAdded);

        // Added rows show the label and hide the follow control; other rows do the reverse and get
        // a new listener on each bind, capturing this row's strategy so a recycled view never
        // follows a previous row's name.
        if (isAdded) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.rlFollow.setVisibility(View.GONE);
        } else {
            holder.tvStatus.setVisibility(View.GONE);
            holder.rlFollow.setVisibility(View.VISIBLE);
            holder.rlFollow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    follow(strategy.getStrategyName());
                }
            });
        }

        return convertView;
    }

    /**
     * Does nothing when the host activity is of another type.
     */
    private void follow(String key) {
        if (activity instanceof AddKeyNewsActivity) {
            ((AddKeyNewsActivity) activity).addKeyword(key);
        }
    }

    /**
     * Linear scan comparing names with equals; the first match wins and its id is copied onto the
     * given strategy. An empty followed list gives false, and an unmatched strategy keeps whatever
     * id it had.
     */
    private boolean checkIsAdded(Strategy strategy) {
        boolean isAdded = false;
        for (Strategy stra : followedStrategies) {
            if (stra.getStrategyName().equals(strategy.getStrategyName())) {
                isAdded = true;
                strategy.setStrategyId(stra.getStrategyId());
                break;
            }
        }
        return isAdded;
    }


    /**
     * Cached child views of one inflated row, stored as that row's tag.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvStatus;
        RelativeLayout rlFollow;
    }

}
