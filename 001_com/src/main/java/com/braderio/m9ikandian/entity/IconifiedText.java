/*
 * Describes one phone media file for the casting lists, plus flags for list selection and for time
 * or letter group header rows. Lists sort by display text, and Parcelable carries the seven data
 * fields across components; the three flags are not written, so a rebuilt copy has them false.
 */
package com.braderio.m9ikandian.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A media file of the phone as the casting screens list it; lists sort by its display text.
 */
public class IconifiedText implements Comparable<IconifiedText>, Parcelable {
    private String path;
    private String text;
    private String info;
    private String mimeType;
    private long date;
    private int duration;
    private int state;
    // 列表中是否选中
    public boolean selected;
    // 按时间、按首字母分组时的分组标题项
    public boolean isTimeSplit;
    public boolean isLetterSplit;

    public IconifiedText() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one order without the other shifts
     * every later field.
     */
    protected IconifiedText(Parcel in) {
        path = in.readString();
        text = in.readString();
        info = in.readString();
        mimeType = in.readString();
        date = in.readLong();
        duration = in.readInt();
        state = in.readInt();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int compareTo(IconifiedText other) {
        // String.valueOf turns a null text into "null", so a missing name sorts as that word
        // instead of throwing: null against "movie" compares "null" with "movie" and returns 1.
        return String.valueOf(text).compareTo(String.valueOf(other.text));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(text);
        dest.writeString(info);
        dest.writeString(mimeType);
        dest.writeLong(date);
        dest.writeInt(duration);
        dest.writeInt(state);
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; newArray returns an array of
     * nulls for the system to fill.
     */
    public static final Creator<IconifiedText> CREATOR = new Creator<IconifiedText>() {
        @Override
        public IconifiedText createFromParcel(Parcel in) {
            return new IconifiedText(in);
        }

        @Override
        public IconifiedText[] newArray(int size) {
            return new IconifiedText[size];
        }
    };
}
