/*
 * Holds one result's title and subtitle strings and lets Android flatten it into a Parcel and
 * rebuild it through CREATOR.
 */
package com.talrelor.primefactorization;

import android.os.Parcel;
import android.os.Parcelable;

public class ResultInfo implements Parcelable {

    private String title;
    private String subTitle;

    public ResultInfo(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the reads in CREATOR, or a restored entry comes back
        // with title and subtitle swapped.
        parcel.writeString(title);
        parcel.writeString(subTitle);
    }

    public static final Creator<ResultInfo> CREATOR = new Creator<ResultInfo>() {
        @Override
        public ResultInfo createFromParcel(Parcel parcel) {
            // Java evaluates arguments left to right, so the first readString fills title and the
            // second fills subTitle, mirroring writeToParcel.
            return new ResultInfo(parcel.readString(), parcel.readString());
        }

        @Override
        public ResultInfo[] newArray(int size) {
            return new ResultInfo[size];
        }
    };
}
