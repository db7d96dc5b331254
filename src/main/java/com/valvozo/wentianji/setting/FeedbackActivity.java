/*
 * Lists earlier feedback fetched from the server and lets the user post new feedback. On creation
 * it binds a FeedbackAdapter to the shared feedbacks list and starts a background GET. The
 * response is parsed on that worker thread, and the list is replaced on the UI thread before the
 * adapter is notified. Submitting posts the text on another thread, and a result whose status is
 * "true" clears the input and triggers a fresh fetch. The back key, the back icon and a rightward
 * swipe all leave through onBackPressed.
 */
package com.valvozo.wentianji.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.application.ActivityStack;
import com.valvozo.wentianji.http.BasicResult;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.utils.DialogUtils;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedbackActivity extends Activity {
    public final static String TAG = "FeedbackActivity";
    private int xDown;
    private int xUp;
    private int yDown;
    private int yUp;
    private BaseAdapter adapter;
    /**
     * The adapter reads this same list instance, so it is only changed in place (clear and addAll)
     * on the UI thread and never reassigned.
     */
    private List<FeedbackResult.Feedback> feedbacks = new ArrayList<FeedbackResult.Feedback>();
    
    //activity_feedback
    @ViewInject(R.id.et_feedback)
    private EditText etFeedback;
    @ViewInject(R.id.lv_feedback)
    private ListView lvFeedback;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ActivityStack.getInstance().addActivity(this);
        // Injection must follow setContentView so the annotated views exist, and must precede
        // initial(), which uses lvFeedback.
        ViewUtils.inject(this);
        initial();
    }

    private void initial() {
        initialView();
        getFeedback();
    }

    private void initialView() {
        adapter = new FeedbackAdapter(this, feedbacks);
        lvFeedback.setAdapter(adapter);
    }

    /**
     * If either connectivity check fails, a toast is shown and no request is made. Otherwise the
     * GET runs on a new thread because HTTPUtils.get returns the response body directly to its
     * caller.
     */
    private void getFeedback() {
        NetworkState networkState = NetworkState.getInstance(this);
        if (!networkState.isConneted()) {
            ToastUtils.show2User(this, 1);
        } else {
            URLManager urlManager = URLManager.getInstance(this);
            if (urlManager == null)
                ToastUtils.show2User(this, 1);
            else {
                final String url = urlManager.getFeedbackURL();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String feedBackStr = HTTPUtils.get(url);
                        showFeedbacks(feedBackStr);
                    }  
                }).start();
            }
        }
    }

    /**
     * Runs on the worker thread. A null or empty response, a parse failure or a missing feedback
     * list returns without touching the screen, and an empty list leaves the items already shown
     * in place.
     */
    protected void showFeedbacks(String feedbackStr) {
        if (feedbackStr != null && !feedbackStr.equals("")) {
            FeedbackResult fbResult = FastJsonTools.getResult(feedbackStr, FeedbackResult.class);
            if (fbResult == null) {
                Logger.d(TAG, "fbr is null");
                return;
            } else
                Logger.d(TAG, fbResult.getMessage());
            if(fbResult.getFedback() == null){
                Logger.d(TAG, "jiexiyouwenxi");
                return;
            }
            Logger.d(TAG,"fdsfs"+ fbResult.getFedback().size());
            if (fbResult.getFedback().size() > 0) {
                final List<FeedbackResult.Feedback> newFeedbacks = fbResult.getFedback();
                // Only the UI-thread handoff below touches feedbacks, since the adapter reads it
                // while laying out rows.
                doShowFeedbacks(newFeedbacks);
                Logger.d(TAG, "" + fbResult.getFedback().size());
            }
        }
    }
    
    private void doShowFeedbacks(final List<FeedbackResult.Feedback> newFeedbacks) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing first makes a repeated fetch replace the list instead of appending
                // duplicates.
                feedbacks.clear();
                feedbacks.addAll(newFeedbacks);
                Logger.d(TAG, "laiguozheli");
                adapter.notifyDataSetChanged();
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.activity_left_in, R.anim.activity_right_out);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            xDown = (int)event.getRawX();
            yDown = (int)event.getRawY();
            break;
        case MotionEvent.ACTION_UP:
            xUp = (int)event.getRawX();
            yUp = (int)event.getRawY();
            int xDelta = xUp - xDown;
            int yDelta = yUp - yDown;
            // Same swipe rule as the about screen: 200 pixels across with 90 down passes, but 200
            // across with 110 down does not (200 < 220).
            if (xDelta > 120 && Math.abs(xDelta) > 2 * Math.abs(yDelta)) {
                onBackPressed();
                return true;
            }
            break;
        }
        return super.onTouchEvent(event);
    }
    
    @OnClick({R.id.iv_feedback_back, R.id.btn_feedback_submit})
    private void clickMethod(View v) {
        switch (v.getId()) {
        case R.id.iv_feedback_back:
            onBackPressed();
            break;
        case R.id.btn_feedback_submit:
            submit();
            break;
        }
    }
    
    private void submit() {
        String strFeedBack = etFeedback.getText().toString();
        // An empty field only shows a toast; no network check or request happens.
        if (strFeedBack != null && !strFeedBack.equals("")) {
            NetworkState networkState = NetworkState.getInstance(this);
            if (!networkState.isConneted()) {
                ToastUtils.show2User(this, 1);
                return;
            }
            URLManager urlManager = URLManager.getInstance(this);
            if (urlManager == null)
                ToastUtils.show2User(this, 1);
            else {
                String url = urlManager.sendFeedbackURL();
                // The feedback text is sent under the form key "proposal".
                Map<String, String> params = new HashMap<String, String>();
                params.put("proposal", strFeedBack);
                doSubmit(url, params);
            }
        } else {
            Toast.makeText(this, "您没有输入反馈内容", Toast.LENGTH_SHORT).show();
        }
    }

    private void doSubmit(final String url, final Map<String, String> params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String resultStr = HTTPUtils.post(url, params);
                showResult(resultStr);
            }
        }).start();
    }
    
    /**
     * Called on the submit worker thread. The returned message is shown whatever the status. Only
     * the exact status "true" clears the input, posted to the UI thread because it touches a view,
     * and reloads the list through getFeedback, which starts another background fetch.
     */
    protected void showResult(String resultStr) {
        if (resultStr != null && !resultStr.equals("")) {
            BasicResult bResult = FastJsonTools.getResult(resultStr, BasicResult.class);
            if (bResult == null)
                Logger.e(TAG, "===== Json解析失败  =====");
            else {
                DialogUtils.showToast(this, bResult.getMessage(), Toast.LENGTH_SHORT);
                if (bResult.getStatus().equals("true")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            etFeedback.setText("");
                        }
                    });
                    getFeedback();
                }
            }
        } else {
            Logger.e(TAG, "===== 服务器返回为空  =====");
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
