/*
 * Puts a share link on the system clipboard and then shows a copy-confirmation message; a failed
 * clipboard write is only logged, so the message still appears.
 */
package com.valvozo.wentianji.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;

import com.valvozo.wentianji.R;
import com.valvozo.wentianji.util.MessageUtils;

public class CopyLinkTool {

    /**
     * 复制到剪切板
     * 
     * @param shareUrl 复制链接
     */
    @SuppressLint("NewApi")
    public static void copyToClipboard(Activity activity, String shareUrl) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard write is guarded so that an exception cannot skip the confirmation below.
        try {
            cmb.setText(shareUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        MessageUtils.showSimpleMessage(activity, activity.getString(R.string.handle_copy));
    }

}
