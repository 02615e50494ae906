/*
 * Holds one catalog font record as eighteen string fields that start as empty strings, so a parser
 * can fill only the keys it finds. It travels between components as a Parcelable: writeToParcel
 * writes the fields in constructor order, and the private Parcel constructor reads them back
 * through the full constructor in that same order. isIncomplete tells callers whether the
 * identifying fields are missing.
 */
package com.quamero.fontstore;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One catalog font. A list entry carries the short key set; a detail entry the full one, with the
 * keys it lacks left "".
 */
public final class Font implements Parcelable {
    public static final Creator<Font> CREATOR = new Creator<Font>() {
        public Font createFromParcel(Parcel in) {
            return new Font(in);
        }

        public Font[] newArray(int size) {
            return new Font[size];
        }
    };
    /**
     * Empty defaults let isIncomplete call isEmpty on a Font built with the no-argument
     * constructor, even for fields a parser never set.
     */
    String id = "", name = "", fontName = "", fontUrl = "", imageName = "", imageUrl = "", type = "",
            version = "", technology = "", size = "", copyright = "", license = "", glyphCount = "",
            designerId = "", createdDate = "", modifiedDate = "", designerName = "", designerWebsite = "";

    public Font() {
    }

    Font(String id, String name, String fontName, String fontUrl, String imageName, String imageUrl,
         String type, String version, String technology, String size, String copyright,
         String license, String glyphCount, String designerId, String createdDate,
         String modifiedDate, String designerName, String designerWebsite) {
        this.id = id;
        this.name = name;
        this.fontName = fontName;
        this.fontUrl = fontUrl;
        this.imageName = imageName;
        this.imageUrl = imageUrl;
        this.type = type;
        this.version = version;
        this.technology = technology;
        this.size = size;
        this.copyright = copyright;
        this.license = license;
        this.glyphCount = glyphCount;
        this.designerId = designerId;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.designerName = designerName;
        this.designerWebsite = designerWebsite;
    }

    private Font(Parcel in) {
        // Arguments are evaluated left to right, so the eighteen reads fill the parameters in
        // declaration order, id first and designerWebsite last, matching writeToParcel.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString());
    }

    /**
     * A record without its id, name or file name can be neither shown nor downloaded.
     */
    boolean isIncomplete() {
        // True as soon as any one of the three is empty; a record with an id and a name but no
        // fontName counts as incomplete.
        return id.isEmpty() || name.isEmpty() || fontName.isEmpty();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the constructor, which the Parcel constructor reads back.
        for (String value : new String[]{id, name, fontName, fontUrl, imageName, imageUrl, type,
                version, technology, size, copyright, license, glyphCount, designerId, createdDate,
                modifiedDate, designerName, designerWebsite}) {
            dest.writeString(value);
        }
    }
}
