/*
 * Shows feedback records as rows of content plus a date line, where the date is the post time
 * reparsed from "yyyy-MM-dd HH:mm:ss" and printed as "yyyy/MM/dd" after a label string. Data
 * arrives only through setDataList, and until then getCount reports zero rows. getView recycles
 * rows through the ViewHoder kept in each view's tag.
 */
package com.valvozo.wentianji.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.other.FeedbackResult.Feedback;
import com.valvozo.wentianji.sharedpreferences.UserSettingKeeper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeedbackRecordAdapter extends TianjiDataBaseAdapter {
    /**
     * Stays null until setDataList is called. getCount and getItem guard against that, and getView
     * is only reached when getCount is above zero.
     */
    private List<Feedback> mData;

    public FeedbackRecordAdapter(Context context) {
        super(context, UserSettingKeeper.getNightMode(context), UserSettingKeeper.getFontSetting(context));
    }

    @Override
    public <T> void setDataList(List<T> dataList) {
        mData = (List<Feedback>) dataList;
    }

    @Override
    public <T> List<T> getDataList() {
        return null;
    }

    @Override
    public int getCount() {
        return mData != null ? mData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mData != null ? mData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Feedback mFeedback = mData.get(position);
        ViewHoder mViewHolder;
        if (convertView == null) {
            mViewHolder = new ViewHoder();
            // With a null root, layout_ attributes on the XML root are not resolved against the
            // list.
            convertView = View.inflate(mContext,R.layout.lv_item_feedback_record,null);
            mViewHolder.mTvContent = (TextView) convertView.findViewById(R.id.tv_content);
            mViewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_date);
            convertView.setTag(mViewHolder);
        }else {
            mViewHolder = (ViewHoder) convertView.getTag();
        }
        
        mViewHolder.mTvContent.setText(mFeedback.getContent());
        String mPostTime = mFeedback.getPostTime();
        // Both formatters are built on every bind, using the default locale. The time of day is
        // parsed, then dropped, so only year, month and day reach the screen, joined with slashes.
        SimpleDateFormat mSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat mSdf2 = new SimpleDateFormat("yyyy/MM/dd");
        Date parse = null;
        String date = null;
        try {
            // A null post time skips parsing. An unparseable one prints its stack trace and leaves
            // parse null, so either way date stays null.
            parse = mPostTime != null ? mSdf.parse(mPostTime) : null;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (parse != null) {
            date = mSdf2.format(parse);
        }
        
        // The label text is joined directly to the date. An empty string is set when there is no
        // date, which also clears text left on a recycled row.
        mViewHolder.mTvDate.setText(date != null ? (mContext.getResources().getText(R.string.feedback_record) + date) : "");
        return convertView;
    }

    public static class ViewHoder {
        private TextView mTvContent;
        private TextView mTvDate;
    }
}
