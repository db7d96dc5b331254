/*
 * Shows a static about screen that closes from its back icon or a rightward swipe, both leaving
 * through onBackPressed so the slide-out animation plays. It registers with ActivityStack on
 * creation and removes itself on destruction.
 */
package com.valvozo.wentianji.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.valvozo.wentianji.R;
import com.valvozo.wentianji.application.ActivityStack;

public class AboutActivity extends Activity {
    /**
     * Raw screen coordinates of the last ACTION_DOWN, compared with the ACTION_UP position to
     * detect the swipe.
     */
    private int xDown;
    private int xUp;
    private int yDown;
    private int yUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ViewUtils.inject(this);
        ActivityStack.getInstance().addActivity(this);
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
            // A swipe counts only when it moves right by over 120 pixels and its horizontal travel
            // exceeds twice the vertical: down at x=100 and up at x=300 with 50 pixels of vertical
            // drift passes (200 > 100), but 120 pixels of drift fails (200 < 240).
            if (xDelta > 120 && Math.abs(xDelta) > 2 * Math.abs(yDelta)) {
                onBackPressed();
                return true;
            }
            break;
        }
        return super.onTouchEvent(event);
    }
    
    // activity_about
    @OnClick({R.id.iv_about_back})
    private void clickMethod(View v) {
        switch (v.getId()) {
        case R.id.iv_about_back:
            onBackPressed();
            break;
        }
    }

    @Override
    protected void onDestroy() {
        ActivityStack.getInstance().removeActivity(this);
        super.onDestroy();
    }
}
