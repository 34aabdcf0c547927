/*
 * Holds a file type and file pair for one media item, with the same JSON keys as UgcMedium but
 * without a dash file or thumbnail. Unlike UgcMedium it has a public constructor, so code can
 * build instances directly. It parcels its two strings in a fixed order.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UgcPostMediaModel implements Parcelable {

    @SerializedName("fileType")
    @Expose
    private String fileType;
    @SerializedName("file")
    @Expose
    private String file;

    /**
     * Reads fileType then file, matching writeToParcel; swapping the two reads would exchange the
     * values.
     */
    protected UgcPostMediaModel(Parcel in) {
        fileType = in.readString();
        file = in.readString();
    }

    /**
     * Stores both arguments as given; nulls are accepted and parcel as null.
     */
    public UgcPostMediaModel(String fileType, String file) {
        this.fileType = fileType;
        this.file = file;
    }

    public static final Creator<UgcPostMediaModel> CREATOR = new Creator<UgcPostMediaModel>() {
        @Override
        public UgcPostMediaModel createFromParcel(Parcel in) {
            return new UgcPostMediaModel(in);
        }

        @Override
        public UgcPostMediaModel[] newArray(int size) {
            return new UgcPostMediaModel[size];
        }
    };

    public String getFile() {
        return file;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileType);
        dest.writeString(file);
    }
}
