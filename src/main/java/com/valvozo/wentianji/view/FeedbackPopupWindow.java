/*
 * Popup for reporting a news item. showPop records the item's position, id, channel and source,
 * dims the host activity and places the popup above or below the anchor view, depending on the
 * space left. Tapping an option tells the DeletedItemListener to remove the item, sends a report
 * with a reason code through the news model and dismisses the popup. It also shows a tip dialog
 * that a Handler message closes one second later. Requests are tracked in a LoadControlerCache,
 * and when a report fails its news id is saved in ACache.
 */
package com.valvozo.wentianji.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.http.LoadControler;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.cache.file.ACache;
import com.valvozo.wentianji.http.LoadControlerCache;
import com.valvozo.wentianji.model.base.TianjiModelFactory;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.DialogUtil;
import com.valvozo.wentianji.util.ScreenUtils;
import com.valvozo.wentianji.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class FeedbackPopupWindow extends PopupWindow implements View.OnClickListener {

    private DeletedItemListener listener;
    private View view;
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    private int screenWidth;
    private int screenHeight;
    private Activity mContext;
    private int contentHeight;
    /**
     * position, newsId, chanel and from are overwritten by each showPop call and read later by
     * onClick and sendNewsDelete, so a click always reports the item from the latest showPop.
     */
    private int position;
    private String newsId;
    private String chanel;
    private String from;
    /**
     * Created with the no-argument Handler constructor, so it binds to the looper of the thread
     * that constructs the popup; message 1 closes the tip dialog shown after a click.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what){
                case 1:
                	DialogUtil.dismissDialog();
                    break;
            }
        }
    };
    private LoadControlerCache mRequestCache = new LoadControlerCache();
    private ACache mAcache;
    public FeedbackPopupWindow(Activity context) {
    	
    	mAcache = ACache.get(context.getApplicationContext());
        this.mContext = context;
        view = ((LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.list_item_pop, null);
        mArrowDown = (ImageView) view.findViewById(R.id.iv_arrow_down);
        mArrowUp = (ImageView) view.findViewById(R.id.iv_arrow_up);
        TextView repeat = ((TextView) view.findViewById(R.id.ll_repeat));
        repeat.setOnClickListener(this);
        TextView content = ((TextView) view.findViewById(R.id.ll_bad_content));
        content.setOnClickListener(this);
        TextView advertisement = ((TextView) view.findViewById(R.id.ll_advertisement));
        advertisement.setOnClickListener(this);
        TextView noInterest = ((TextView) view.findViewById(R.id.ll_no_interest));
        noInterest.setOnClickListener(this);

        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        contentHeight = ScreenUtils.dp2px(context,164);
        
        Log.e("40", ScreenUtils.px2dp(context,40) + "-----------");
        Log.e("33", ScreenUtils.px2dp(context,33) + "-----------");
        this.setContentView(view);
        // With the width set to the screen width minus dp2px(60), the dp2px(30) left position used
        // in showPop leaves an equal margin on both sides.
        this.setWidth(screenWidth-ScreenUtils.dp2px(context, 60));
        this.setHeight(contentHeight);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setAnimationStyle(R.style.feedback_popwindow_down);
    }

    public void showPop(View parent, int position,String newsId,String chanel,String from){

        this.position = position;
        this.newsId = newsId;
        this.chanel = chanel;
        this.from = from;
        // Sets the activity window's alpha to 0.35 and adds FLAG_DIM_BEHIND while the popup shows;
        // the dismiss listener below clears the flag and restores alpha 1.
        final WindowManager.LayoutParams lp= mContext.getWindow().getAttributes();
        lp.alpha=0.35f;
        mContext.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        mContext.getWindow().setAttributes(lp);
        setOnDismissListener(new OnDismissListener() {

            public void onDismiss() {
                WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
                mContext.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                lp.alpha = 1f;
                mContext.getWindow().setAttributes(lp);
            }
        });

        int[] location = new int[2];
        parent.getLocationOnScreen(location);

        // location[1] is the anchor's top on screen. If less space remains below it than
        // contentHeight plus dp2px(110), the popup opens above with the down arrow. E.g. with
        // contentHeight 328, dp2px(110) 220 and a 1920-pixel screen, an anchor at 1500 leaves 420,
        // less than 548, so it goes above.
        if (screenHeight - location[1] < contentHeight+ScreenUtils.dp2px(mContext, 110)) {
            //上方箭头隐藏
            mArrowUp.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mArrowDown.getLayoutParams();
            //下方箭头显示
            mArrowDown.setVisibility(View.VISIBLE);
            setAnimationStyle(R.style.feedback_popwindow_up);
            // Absolute placement: x is dp2px(30) and y is the anchor top minus contentHeight plus
            // dp2px(15); in the example, 1500 - 328 + 30 = 1202 if dp2px(15) is 30.
            showAtLocation(parent,Gravity.NO_GRAVITY,ScreenUtils.dp2px(mContext, 30),location[1] - contentHeight+ScreenUtils.dp2px(mContext, 15));
        } else {
            //上方箭头显示
            mArrowUp.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mArrowUp.getLayoutParams();
            //下方箭头隐藏
            mArrowDown.setVisibility(View.GONE);
            setAnimationStyle(R.style.feedback_popwindow_down);
            // Drop-down offsets are relative to the anchor's left edge, so shifting by
            // -(location[0] - dp2px(30)) puts the popup's left edge at dp2px(30) on screen, and
            // -dp2px(3) moves it up onto the anchor.
            showAsDropDown(parent,-(location[0]-ScreenUtils.dp2px(mContext, 30)),-ScreenUtils.dp2px(mContext, 3));
        }
    }

    @Override
    public void onClick(View v) {
    	// Runs for every click on the popup content before the reason is chosen, so the list
    	// removes the item even if the report request later fails.
    	if (listener != null) {
            listener.deletedItem(position);
    	}
        switch (v.getId()) {
            // Reason codes sent: ll_repeat 4, ll_bad_content 2, ll_advertisement 3, ll_no_interest
            // 1.
            case R.id.ll_repeat:
            	try {
					sendNewsDelete(4);
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
                dismiss();
                break;
            case R.id.ll_bad_content:
            	try {
					sendNewsDelete(2);
				} catch (UnsupportedEncodingException e) {
					
					e.printStackTrace();
				}
                dismiss();
                break;
            case R.id.ll_advertisement:
            	try {
					sendNewsDelete(3);
				} catch (UnsupportedEncodingException e) {
				
					e.printStackTrace();
				}
                dismiss();
                break;
            case R.id.ll_no_interest:
            	try {
					sendNewsDelete(1);
				} catch (UnsupportedEncodingException e) {
	
					e.printStackTrace();
				}
                dismiss();
                break;
            default:
                break;
        }

        // Runs after the switch; the delayed message 1 makes mHandler dismiss the tip dialog after
        // 1000 ms.
        DialogUtil.showTipDialog(mContext, mContext.getString(R.string.feedback_success));
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    public interface DeletedItemListener {
        public void deletedItem(int position);
    }

    public void setDeletedItemListener(DeletedItemListener listener) {
        this.listener = listener;
    }
    public void sendNewsDelete(int reason) throws UnsupportedEncodingException{

		Map<String,String> params = new HashMap<String,String>();
		// Captured in a final local so the error callback saves the id of this report even if a
		// later showPop changes newsId.
		final String reportedId = newsId;
		AccessToken aToken = AccessTokenKeeper.getAccessToken(mContext);
		// uid and token are sent only when a stored access token exists; if computing the MD5
		// token throws, an empty token is sent.
		if (aToken != null) {
			params.put("uid", aToken.getUid());
			String token="";
			try {
				token = StringUtils.getMD5Token(aToken.getUid(),aToken.getToken());
			} catch (Exception e) {
				
			}
			params.put("token",token);
		}
		params.put("newsId",newsId);
		// A null or empty channel is sent as "any".
		params.put("chanel",TextUtils.isEmpty(chanel)?"any":chanel);
		params.put("reason",reason + "");
		params.put("from",from);
		LoadControler loadControler = TianjiModelFactory.getNewsModelProxy(mContext).sendNewsDelete(new INewsBiz.NewsDeleteCallback() {
			
			@Override
			public void onSuccess(BaseResult result,String data,int actionId) {
				Log.e("result--", data);
				if(mRequestCache != null){
					mRequestCache.removeRequest(actionId + "");
				}
			}
			
			@Override
			public void onError(String msg, String status,int actionId) {
				if(mRequestCache != null) {
					mRequestCache.removeRequest(actionId + "");
				}
				// On failure, the reported id is stored in ACache with itself as the value,
				// keeping a record of the item whose report failed.
				if(mAcache != null){
					mAcache.put(reportedId,reportedId);
				}
			}
		}, mContext, params);
		if(mRequestCache != null){
		   // The pending request is registered in mRequestCache under key "24"; both callbacks
		   // remove an entry keyed by their actionId.
		   mRequestCache.pushRquest("24", loadControler);
		}
	}
}
