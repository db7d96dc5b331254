/*
 * Holds one image address, simage, which is both a public field and exposed through accessors.
 * Parcelling writes exactly that one string and the Parcel constructor reads it back, so the write
 * and read order must stay matched if fields are added.
 */
package com.valvozo.wentianji.bean.other;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 图片项：simage 为图片地址。It can travel through a Parcel or through Java serialization.
 */
public class ImageEntity implements Parcelable, Serializable {
    public String simage;

    public ImageEntity() {
    }

    /**
     * Reads the same single string that writeToParcel writes; a null written comes back as null.
     */
    protected ImageEntity(Parcel in) {
        this.simage = in.readString();
    }

    public String getSimage() {
        return this.simage;
    }

    public void setSimage(String simage) {
        this.simage = simage;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.simage);
    }

    /**
     * The static CREATOR that Android uses to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<ImageEntity> CREATOR = new Creator<ImageEntity>() {
        public ImageEntity createFromParcel(Parcel source) {
            return new ImageEntity(source);
        }

        public ImageEntity[] newArray(int size) {
            return new ImageEntity[size];
        }
    };
}
