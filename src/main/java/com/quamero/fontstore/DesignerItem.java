/*
 * Carries a designer's id, name and website between Android components as a Parcelable, writing
 * the three strings in a fixed order that CREATOR reads back in that same order.
 */
package com.quamero.fontstore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One designer (vendor) of the catalog.
 */
public final class DesignerItem implements Parcelable {
    public static final Creator<DesignerItem> CREATOR = new Creator<DesignerItem>() {
        public DesignerItem createFromParcel(Parcel in) {
            // Java evaluates the three reads left to right in argument order, so they land on id,
            // name and website just as writeToParcel wrote them; changing either order swaps
            // fields.
            return new DesignerItem(in.readString(), in.readString(), in.readString());
        }

        public DesignerItem[] newArray(int size) {
            return new DesignerItem[size];
        }
    };
    final String id, name, website;

    DesignerItem(String id, String name, String website) {
        this.id = id;
        this.name = name;
        this.website = website;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(website);
    }
}
