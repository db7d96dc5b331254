/*
 * Implements every JsInterfaceCallback method as a no-op, so a subclass can override only the
 * calls it handles. Void methods do nothing and getVersionName, getUid and getToken return null.
 */
package com.valvozo.wentianji.view.webview;

public class SimpleJsInterface implements JsInterfaceCallback {

    @Override
    public void share(String shareTitle, String shareText, String shareUrl, String thumpImageUrl) {

    }

    @Override
    public void shareUrl(String shareTitle, String shareText, String shareUrl, String thumpImageUrl) {

    }

    @Override
    public void shareQQ() {

    }

    @Override
    public void shareWeiXin() {

    }

    @Override
    public void shareFriendCircle() {

    }

    @Override
    public String getVersionName() {
        return null;
    }

    @Override
    public String getUid() {
        return null;
    }

    @Override
    public String getToken() {
        return null;
    }

    @Override
    public void goNewsSourceActivity() {

    }

    @Override
    public void gotoThemeMainpage(String json) {

    }

    @Override
    public void showUpMessage() {

    }

    @Override
    public void goPictureView(int pos, String[] urls) {

    }

    @Override
    public void changeStatusBar(String leftText, String rightText, boolean colorMode) {

    }

    @Override
    public void login() {

    }

    @Override
    public void shareActivity(String shareTitle, String shareText, String shareUrl) {

    }

    @Override
    public void shareAd(String shareTitle, String shareText, String shareUrl, String fileUrl) {

    }

    @Override
    public void close() {

    }

    @Override
    public String getUserType() {
        // Unlike the other getters, this one returns an empty string instead of null.
        return "";
    }
}
