/*
 * Holds a font file's name, size and last-modified value and writes them to and reads them from an
 * Android Parcel.
 */
package com.quamero.fontstore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable font file model.
 */
public final class FontFile implements Parcelable {
    /**
     * Used by the Parcelable framework to rebuild single FontFile objects and arrays of them.
     */
    public static final Creator<FontFile> CREATOR = new Creator() {
        public FontFile createFromParcel(Parcel in) {
            return new FontFile(in);
        }

        public FontFile[] newArray(int size) {
            return new FontFile[size];
        }
    };
    String name;
    long size;
    long lastModified;

    public FontFile() {
    }

    FontFile(String name, long size, long lastModified) {
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
    }

    /**
     * Fields are read in the order writeToParcel writes them (name, size, lastModified); changing
     * one order without the other mixes up the values.
     */
    private FontFile(Parcel in) {
        this.name = in.readString();
        this.size = in.readLong();
        this.lastModified = in.readLong();
    }

    public int describeContents() {
        // 0 states that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * @return a readable description of this font file
     */
    public String toString() {
        // Each value is wrapped in single quotes, for example FontFile{name='a.ttf', size='12',
        // lastModified='0'}.
        return "FontFile{name=\'" + this.name + '\'' + ", size=\'" + this.size + '\''
                + ", lastModified=\'" + this.lastModified + '\'' + '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeLong(this.size);
        dest.writeLong(this.lastModified);
    }
}
