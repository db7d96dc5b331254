/*
 * Lists stocks offered for adding as tracked keywords, each row showing code, name and either an
 * added label or a follow control. A stock counts as added when some strategy's name equals its
 * stock code; the matching strategy's id is copied onto the stock and setAdded records the result,
 * so binding a row also updates the stock objects. Tapping follow sends the stock code, not the
 * name, to addKeywords on the host, but only when the host is an AddKeyStockActivity. The adapter
 * never edits its lists, so rows change only after the lists change and the list is redrawn.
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
import com.valvozo.wentianji.activity.AddKeyStockActivity;
import com.valvozo.wentianji.bean.NewStock;
import com.valvozo.wentianji.bean.strategy.Strategy;

import java.util.List;

public class AddKeyStockAdapter extends BaseAdapter {

    public static final String TAG = "AddKeyStockAdapter";

    /**
     * Used for inflating and colours, and as the target of follow; its concrete type decides
     * whether following has any effect.
     */
    private Activity activity;
    private LayoutInflater mInflater;

    /**
     * Rows come from stocks; strategies is only searched to decide each row's state. Both are kept
     * by reference.
     */
    private List<NewStock> stocks;
    private List<Strategy> strategies;
    /**
     * Fixed at construction with no setter, so a mode change needs a new adapter.
     */
    private boolean isNightMode;

    public AddKeyStockAdapter(Activity activity, List<NewStock> stocks,
                              List<Strategy> strategies, boolean isNightMode) {
        this.activity = activity;
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.stocks = stocks;
        this.strategies = strategies;
        this.isNightMode = isNightMode;
    }

    @Override
    public int getCount() {
        return stocks.size();
    }

    @Override
    public Object getItem(int position) {
        return stocks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Position-based ids do not stay with a stock when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {


        ViewHolder holder = null;
        // The holder is kept as the row's tag so recycled rows skip the four findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_item_stock_add_key, viewGroup,
                    false);
            holder = new ViewHolder();
            holder.tvId = (TextView) convertView.findViewById(R.id.tv_id);
            holder.tvName = (TextView) convertView
                    .findViewById(R.id.tv_name);
            holder.tvStatus = (TextView) convertView
                    .findViewById(R.id.tv_status);
            holder.rlFollow = (RelativeLayout) convertView
                    .findViewById(R.id.rl_follow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Night colours are applied on every bind and never reverted; that holds only because this
        // flag cannot change after construction.
        if (isNightMode) {
            convertView.setBackgroundResource(R.drawable.btn_item_add_key_night);
            int nightTextColor = activity.getResources().getColor(R.color.light_gray);
            holder.tvId.setTextColor(nightTextColor);
            holder.tvName.setTextColor(nightTextColor);
            holder.tvStatus.setTextColor(nightTextColor);
        }

        final NewStock stock = stocks.get(position);
        holder.tvId.setText(stock.getStockCode());
        holder.tvName.setText(stock.getName());

        // Storing the result on the stock lets code reading getItem see the state from the row's
        // last bind.
        boolean isAdded = checkIsAdded(stock);
        stock.setAdded(isAdded);

        // Added rows show the status label; others show the follow control with a fresh listener
        // that captures this row's stock, so a recycled view cannot follow the code of a previous
        // row.
        if (isAdded) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.rlFollow.setVisibility(View.GONE);
        } else {
            holder.tvStatus.setVisibility(View.GONE);
            holder.rlFollow.setVisibility(View.VISIBLE);
            holder.rlFollow.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    follow(stock.getStockCode());
                }
            });
        }

        return convertView;
    }

    /**
     * Silently ignored when the host activity is of another type.
     */
    private void follow(String key) {
        if (activity instanceof AddKeyStockActivity) {
            ((AddKeyStockActivity) activity).addKeywords(key);
        }
    }

    /**
     * Matches strategy names against the stock code, so a strategy named 600000 marks the stock
     * with code 600000 as added and gives it that strategy's id. The first match wins; no match or
     * an empty list returns false and leaves the stock's id untouched.
     */
    private boolean checkIsAdded(NewStock stock) {
        boolean isAdded = false;
        for (Strategy str : strategies) {
            if (str.getStrategyName().equals(stock.getStockCode())) {
                isAdded = true;
                stock.setStrategyId(str.getStrategyId());
                break;
            }
        }
        return isAdded;
    }


    /**
     * Child views of one row, cached as the row's tag.
     */
    static class ViewHolder {
        TextView tvId;
        TextView tvName;
        TextView tvStatus;
        RelativeLayout rlFollow;
    }

}
