/*
 * Binds a list of Feedback entries to list rows, each showing the user's message with its post
 * time and, when a reply exists, the reply with its update time. The constructor reads night mode
 * and font setting through UserSettingKeeper and hands them to the base adapter. The list is held
 * by reference, not copied. getCount, getItem and getView all read that same list, and setDataList
 * swaps it without calling notifyDataSetChanged, so the caller must notify afterwards. getView
 * recycles rows by keeping a ViewHolder in each row's tag.
 */
package com.valvozo.wentianji.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.other.FeedbackResult.Feedback;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

import java.util.List;

public class FeedbackAdapter extends TianjiDataBaseAdapter {

    public static final String TAG = "FeedbackAdapter";
    /**
     * Shared by reference with whoever passed it in, so outside edits show up on the next redraw.
     * It must be non-null while the list is displayed, because getCount calls size() on it without
     * a check.
     */
    private List<Feedback> feedbacks;
    private LayoutInflater mInflater;

    public FeedbackAdapter(Activity act, List<Feedback> feedbacks) {
        super(act, UserSettingKeeper.getNightMode(act), UserSettingKeeper.getFontSetting(act));
        mInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.feedbacks = feedbacks;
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
        // The id is just the position, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh row is inflated against parent with attachToRoot false so its layout params are
        // resolved while the ListView still does the attaching. The looked-up views go into the
        // tag so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lv_item_feedback, parent, false);
            holder.rlFeedback = (RelativeLayout) convertView.findViewById(R.id.rl_lv_item_feedback_feedback);
            holder.tvFeedback = (TextView) convertView.findViewById(R.id.tv_lv_item_feedback_feedback);
            holder.tvFeedbackTime = (TextView) convertView.findViewById(R.id.tv_lv_item_feedback_feedback_time);
            holder.rlBack = (LinearLayout) convertView.findViewById(R.id.rl_lv_item_feedback_back);
            holder.tvBack = (TextView) convertView.findViewById(R.id.tv_lv_item_feedback_back);
            holder.tvBackTime = (TextView) convertView.findViewById(R.id.tv_lv_item_feedback_back_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Feedback feedback = feedbacks.get(position);
        holder.tvFeedback.setText(feedback.getContent());
        // A time longer than 16 characters keeps only its first 16. A 19-character
        // "yyyy-MM-dd HH:mm:ss" value loses ":ss"; a value of 16 characters
        // or fewer shows whole.
        String postTime = feedback.getPostTime() == null ? "" : feedback.getPostTime();
        holder.tvFeedbackTime.setText(postTime.length() > 16 ? postTime.substring(0, 16) : postTime);

        // Both branches set visibility because rows are recycled: a reused row that once showed a
        // reply would otherwise keep it visible for an entry with no reply.
        if (feedback.getBack() == null || feedback.getBack().equals("")) {
            holder.rlBack.setVisibility(View.GONE);
        } else {
            holder.rlBack.setVisibility(View.VISIBLE);
            holder.tvBack.setText(feedback.getBack());
            // A null update time becomes an empty string, then gets the same 16-character cut as
            // the post time.
            String backTime = feedback.getUpdateTime() == null ? "" : feedback.getUpdateTime();
            holder.tvBackTime.setText(backTime.length() > 16 ? backTime.substring(0, 16) : backTime);
        }

        return convertView;
    }

    /**
     * Caches the row's subviews; one instance lives in each inflated row's tag for the row's
     * lifetime.
     */
    static class ViewHolder {
        RelativeLayout rlFeedback;
        TextView tvFeedback;
        TextView tvFeedbackTime;
        LinearLayout rlBack;
        TextView tvBack;
        TextView tvBackTime;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> void setDataList(List<T> dataList) {
        // The cast is unchecked, so a list of the wrong element type fails only later with a
        // ClassCastException when getView reads an item. The adapter is not notified here.
        this.feedbacks = (List<Feedback>) dataList;

    }

    @Override
    public List<Feedback> getDataList() {
        // Returns the live list instance, so a caller that changes it changes what the adapter
        // shows.
        return feedbacks;
    }
}
