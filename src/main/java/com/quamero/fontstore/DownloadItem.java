package com.quamero.fontstore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One queued font: its catalog id, the title shown in the lists, the file name it is downloaded
 * to, and its type.
 */
public final class DownloadItem implements Parcelable {
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in.readString(), in.readString(), in.readString(), in.readString());
        }

        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
    final String id, title, fileName, type;

    DownloadItem(String id, String title, String fileName, String type) {
        this.id = id;
        this.title = title;
        this.fileName = fileName;
        this.type = type;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeString(type);
    }
}
