/*
 * Parcelable holder for the app, OS and SDK version strings, each "1.1" until set.
 */
package com.brileto.colorphonecallscreen.util;

import android.os.Parcel;
import android.os.Parcelable;

public class VersionInfo implements Parcelable {
    /**
     * Android needs this public static CREATOR field to rebuild the object from a Parcel.
     */
    public static final Creator<VersionInfo> CREATOR = new Creator<VersionInfo>() {
        public VersionInfo createFromParcel(Parcel parcel) {
            return new VersionInfo(parcel);
        }

        public VersionInfo[] newArray(int size) {
            return new VersionInfo[size];
        }
    };
    public String appVersion = "1.1";
    public String osVersion = "1.1";
    public String sdkVersion = "1.1";

    public int describeContents() {
        // 0 marks that no file descriptors are written.
        return 0;
    }

    public VersionInfo() {
    }

    protected VersionInfo(Parcel parcel) {
        // Reads must follow writeToParcel's order, os then sdk then app; a change to either side
        // alone mixes up the fields.
        this.osVersion = parcel.readString();
        this.sdkVersion = parcel.readString();
        this.appVersion = parcel.readString();
    }

    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.osVersion);
        parcel.writeString(this.sdkVersion);
        parcel.writeString(this.appVersion);
    }
}
