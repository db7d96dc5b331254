/*
 * Adds one img_path string to the base result; it is null until setImg_path is called and no check
 * is made on its form.
 */
package com.valvozo.wentianji.bean.other;

import com.valvozo.wentianji.bean.BaseResult;

/**
 * 反馈图片上传结果, img_path为服务端保存的图片路径
 */
public class FeedbackPictureResult extends BaseResult {

    private String img_path;

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }
}
