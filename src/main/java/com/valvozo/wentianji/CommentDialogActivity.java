/*
 * Bottom-anchored, full-width comment input dialog that returns the typed text to its caller.
 * initView sizes the window and opens the soft keyboard after 200 ms; afterTextChanged enables the
 * send button only for non-blank text and updates a count out of 140. Sending needs a non-tourist
 * login: otherwise LoginActivity is started with request code 1, and a successful return posts a
 * login event and sends. sendComment returns the text under "msg" with RESULT_OK and finishes.
 */
package com.valvozo.wentianji;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.EventBusUtils;
import com.valvozo.wentianji.util.MessageUtils;

import java.util.Timer;
import java.util.TimerTask;

public class CommentDialogActivity extends Activity implements TextWatcher, View.OnClickListener {

    private TextView mTvCancel;
    private TextView mTvSend;
    private TextView mTvCount;
    private EditText mEtComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the dialog window finishes the activity, which goes through the finish
        // override below.
        setFinishOnTouchOutside(true);
        setContentView(R.layout.activity_comment_dialog);
        initView();
    }

    private void initView() {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(layoutParams);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        mTvCancel.setOnClickListener(this);
        mTvSend = (TextView) findViewById(R.id.tv_send);
        mTvSend.setTextColor(getResources().getColor(
                R.color.comment_send_black));
        mTvSend.setOnClickListener(this);
        // Send starts disabled; afterTextChanged enables it once there is non-blank text.
        mTvSend.setClickable(false);
        mTvCount = (TextView) findViewById(R.id.tv_count);
        mEtComment = (EditText) findViewById(R.id.et_comment);
        mEtComment.addTextChangedListener(this);

        mEtComment.requestFocus();
        mEtComment.setFocusableInTouchMode(true);
        mEtComment.setFocusable(true);
        // The keyboard request runs once, 200 ms later, on the Timer's own thread; cancel() then
        // ends that thread.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtComment, 0);
                timer.cancel();

            }
        }, 200);
    }

    @Override
    public void finish() {
        // Every close (cancel, send, outside touch) uses the same exit animation.
        super.finish();
        overridePendingTransition(R.anim.activity_stack_stay,
                R.anim.stack_activity_exit);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        char[] dest = new char[s.length()];
        s.getChars(0, s.length(), dest, 0);
        int number = 0;
        for (char c : dest) {
            if (c > 128) {
                number += 2;
            } else {
                number += 1;
            }
        }
        // Whitespace-only text counts as empty, so send stays disabled and grey.
        if (s.length() == 0
                || (mEtComment.getText().toString().trim() == null || mEtComment
                .getText().toString().trim().length() <= 0)) {
            mTvSend.setClickable(false);
            mTvSend.setTextColor(getResources().getColor(
                    R.color.comment_send_black));
        } else {
            mTvSend.setClickable(true);
            mTvSend.setTextColor(getResources().getColor(R.color.standard_red));
        }
        // The counter shows the trimmed length, e.g. "  hi " displays "2/140".
        mTvCount.setText(s.toString().trim().length() + "/140");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the login started from the send button; after a successful login the
        // comment is sent if any text is present.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            EventBusUtils.postLoginSuccess();
            if (!TextUtils.isEmpty(mEtComment.getText().toString())) {
                sendComment();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_send:
                AccessToken aToken = AccessTokenKeeper.getAccessToken(this);
                // A missing token, a missing login type or the "tourist" type all require a real
                // login before sending.
                if (aToken == null || aToken.getLogintype() == null
                        || "tourist".equals(aToken.getLogintype())) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    sendComment();
                }
                break;
            default:
                break;
        }

    }

    private void sendComment() {
        // The raw, untrimmed text is returned to the caller.
        String msg = mEtComment.getText().toString();
        if (TextUtils.isEmpty(msg)) {
            MessageUtils.showSimpleMessage(CommentDialogActivity.this, "评论内容不能为空!");
        } else {
            Intent intent = new Intent();
            intent.putExtra("msg", msg);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
