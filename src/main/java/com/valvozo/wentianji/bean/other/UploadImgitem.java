/*
 * Holds one img_path string and nothing else; it is null until setImg_path is called.
 */
package com.valvozo.wentianji.bean.other;

/**
 * 提交反馈时的图片条目, 序列化为 {"img_path":"..."}
 */
public class UploadImgitem {

    private String img_path;

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }
}
