package com.lee.news.config;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A calendar category: the name shown to the user and the feeder section path of its events.
 */
public class CalendarCategory implements Parcelable {

    private final String name;
    private final String sectionName;

    public CalendarCategory(String name, String sectionName) {
        this.name = name;
        this.sectionName = sectionName;
    }

    public String getName() {
        return name;
    }

    public String getSectionName() {
        return sectionName;
    }

    /*
     * Parcelable methods
     */

    public static final Parcelable.Creator<CalendarCategory> CREATOR = new Parcelable.Creator<CalendarCategory>() {
        public CalendarCategory createFromParcel(Parcel parcel) {
            return new CalendarCategory(parcel);
        }

        public CalendarCategory[] newArray(int size) {
            return new CalendarCategory[size];
        }
    };

    /**
     * Field order must match writeToParcel: name, then section name.
     */
    public CalendarCategory(Parcel parcel) {
        this.name = parcel.readString();
        this.sectionName = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeString(this.sectionName);
    }
}
