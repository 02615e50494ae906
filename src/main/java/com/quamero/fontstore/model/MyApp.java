/*
 * Holds six string fields describing an app entry and lets it be passed between Android components
 * as a Parcelable. writeToParcel writes the fields in a fixed order, and CREATOR rebuilds the
 * object through the private Parcel constructor, which reads them back in that same order. equals
 * and hashCode both cover all six fields.
 */
package com.quamero.fontstore.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class MyApp implements Parcelable {

    private String uid, name, pname, version, description, logoUrl;

    /**
     * Leaves every field null; the setters fill them in.
     */
    public MyApp() {
    }

    /**
     * uid is not taken here and stays null until setUid; the url argument becomes logoUrl.
     */
    public MyApp(final String name, final String pname, final String version, final String description, final String url) {
        this.name = name;
        this.pname = pname;
        this.version = version;
        this.description = description;
        this.logoUrl = url;
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one order without the other shifts
     * every value into the wrong field.
     */
    private MyApp(final Parcel in) {
        this.uid = in.readString();
        this.name = in.readString();
        this.pname = in.readString();
        this.version = in.readString();
        this.description = in.readString();
        this.logoUrl = in.readString();
    }

    public String getUid() {
        return uid;
    }

    public void setUid(final String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(final String pname) {
        this.pname = pname;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(final String version) {
        this.version = version;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(final String logoUrl) {
        this.logoUrl = logoUrl;
    }

    @Override
    public int describeContents() {
        // 0 means the written contents include no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, int i) {
        // This field order is the format MyApp(Parcel) reads back.
        parcel.writeString(uid);
        parcel.writeString(name);
        parcel.writeString(pname);
        parcel.writeString(version);
        parcel.writeString(description);
        parcel.writeString(logoUrl);
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // getClass must match, so a subclass instance never equals a MyApp.
        if (o == null || getClass() != o.getClass()) return false;

        MyApp item = (MyApp) o;

        // All six fields must match, with Objects.equals treating two nulls as equal.
        return Objects.equals(this.name, item.name) && Objects.equals(this.pname, item.pname)
                && Objects.equals(this.version, item.version) && Objects.equals(this.description, item.description)
                && Objects.equals(this.logoUrl, item.logoUrl) && Objects.equals(this.uid, item.uid);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal objects hash alike; a null field adds 0,
        // and each step multiplies the running result by 31.
        int result = (name != null ? name.hashCode() : 0);
        result = 31 * result + (pname != null ? pname.hashCode() : 0);
        result = 31 * result + (version != null ? version.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (logoUrl != null ? logoUrl.hashCode() : 0);
        result = 31 * result + (uid != null ? uid.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MyApp{" +
                "uid='" + uid + '\'' +
                ", name='" + name + '\'' +
                ", pname='" + pname + '\'' +
                ", version='" + version + '\'' +
                ", description='" + description + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                '}';
    }

    /**
     * Android uses this static CREATOR to rebuild MyApp objects from a Parcel; newArray returns an
     * array of the given size with every slot null.
     */
    public static final Parcelable.Creator<MyApp> CREATOR = new Parcelable.Creator<MyApp>() {
        @Override
        public final MyApp createFromParcel(final Parcel source) {
            return new MyApp(source);
        }

        @Override
        public final MyApp[] newArray(final int i) {
            return new MyApp[i];
        }
    };
}
