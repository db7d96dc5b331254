/*
 * Renders each feedback entry as one list row showing the user's text and post time, plus a reply
 * block with its own time that appears only when a reply exists. It reads the list owned by
 * FeedbackActivity directly, so the rows are refreshed by the activity's clear/addAll followed by
 * notifyDataSetChanged.
 */
package com.valvozo.wentianji.setting;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.utils.Logger;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    public final static String TAG = "FeedbackAdapter";
    private LayoutInflater mInflater;
    /**
     * Shared reference to the activity's list; the adapter never modifies it.
     */
    private List<FeedbackResult.Feedback> feedbacks;

    public FeedbackAdapter(Activity activity, List<FeedbackResult.Feedback> feedbacks) {
        mInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.feedbacks = feedbacks;
        Logger.d(TAG, "what");
    }
    
    @Override
    public int getCount() {
        return feedbacks.size();
    }

    @Override
    public Object getItem(int position) {
        return feedbacks.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as IDs, so an ID follows the slot, not the entry, when the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows carry their ViewHolder in the tag, so the six findViewById lookups run
        // only when a row is first inflated.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lv_item_feedback, parent, false);
            holder = new ViewHolder();
            holder.rlFeedback = (RelativeLayout)convertView.findViewById(R.id.rl_lv_item_feedback_feedback);
            holder.tvFeedback = (TextView)convertView.findViewById(R.id.tv_lv_item_feedback_feedback);
            holder.tvFeedbackTime = (TextView)convertView.findViewById(R.id.tv_lv_item_feedback_feedback_time);
            holder.rlBack = (RelativeLayout)convertView.findViewById(R.id.rl_lv_item_feedback_back);
            holder.tvBack = (TextView)convertView.findViewById(R.id.tv_lv_item_feedback_back);
            holder.tvBackTime = (TextView)convertView.findViewById(R.id.tv_lv_item_feedback_back_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        FeedbackResult.Feedback feedback = feedbacks.get(position);
        holder.tvFeedback.setText(feedback.getContent());
        String postTimeStr = feedback.getPostTime();
        if (postTimeStr == null)
            postTimeStr = "";
        // Timestamps longer than 16 characters are cut to their first 16, so a 19-character value
        // loses its last 3 characters. A value of 16 characters or fewer, including a null one,
        // shows nothing.
        if (postTimeStr.length() > 16){
            postTimeStr = postTimeStr.substring(0, 16);
        } else{
            postTimeStr = "";
        }
        holder.tvFeedbackTime.setText(postTimeStr);
        // Visibility is set in both branches because a recycled row may come from an entry whose
        // reply state differs.
        if (feedback.getBack() == null || feedback.getBack().equals("")) {
            holder.rlBack.setVisibility(View.GONE);
        } else {
            holder.rlBack.setVisibility(View.VISIBLE);
            holder.tvBack.setText(feedback.getBack());
            String updateTimeStr = feedback.getUpdateTime();
            if (updateTimeStr == null)
                updateTimeStr = "";
            // Same 16-character rule as the post time.
            if (updateTimeStr.length() > 16) {
                updateTimeStr = updateTimeStr.substring(0, 16);
            } else
                updateTimeStr = "";
            holder.tvBackTime.setText(updateTimeStr);
        }
        return convertView;
    }

    static class ViewHolder {
        RelativeLayout rlFeedback;
        RelativeLayout rlBack;
        TextView tvFeedback;
        TextView tvFeedbackTime;
        TextView tvBack;
        TextView tvBackTime;
    }
}
