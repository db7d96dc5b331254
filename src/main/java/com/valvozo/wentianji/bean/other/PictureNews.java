/*
 * Holds one picture item, a text content plus two image URL strings, and can be passed on as a
 * Parcelable or a Serializable. The parcel order is simage, limage, content, which differs from
 * the field order. The write method and the Parcel constructor must keep that order in step.
 */
package com.valvozo.wentianji.bean.other;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class PictureNews implements Parcelable, Serializable {
    public String content;
    public String limage;
    public String simage;

    public String getContent() {
        return this.content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getLimage() {
        return this.limage;
    }

    public void setLimage(String Limage) {
        this.limage = Limage;
    }

    public String getSimage() {
        return this.simage;
    }

    public void setSimage(String Simage) {
        this.simage = Simage;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Writes simage first, then limage, then content; the constructor below reads them back in
     * this order.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.simage);
        dest.writeString(this.limage);
        dest.writeString(this.content);
    }

    public PictureNews() {
    }

    protected PictureNews(Parcel in) {
        this.simage = in.readString();
        this.limage = in.readString();
        this.content = in.readString();
    }

    public static final Creator<PictureNews> CREATOR = new Creator<PictureNews>() {
        public PictureNews createFromParcel(Parcel source) {
            return new PictureNews(source);
        }

        public PictureNews[] newArray(int size) {
            return new PictureNews[size];
        }
    };
}
