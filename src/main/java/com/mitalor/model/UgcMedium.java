/*
 * Holds one media item of a story: file type, file, dash file and thumbnail strings, mapped from
 * JSON by Gson. StoryModel parcels a list of these, so this class writes and reads its four
 * strings in one shared order.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UgcMedium implements Parcelable {

    @SerializedName("fileType")
    @Expose
    private String fileType;
    @SerializedName("file")
    @Expose
    private String file;
    @SerializedName("dashFile")
    @Expose
    private String dashFile;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;

    /**
     * Private, so instances come only from CREATOR or from reflective creation such as Gson's;
     * reads the strings in write order.
     */
    private UgcMedium(Parcel in) {
        fileType = in.readString();
        file = in.readString();
        dashFile = in.readString();
        thumbnail = in.readString();
    }

    /**
     * Found by name when StoryModel's readList rebuilds each entry, so it must stay public static
     * final and named CREATOR.
     */
    public static final Creator<UgcMedium> CREATOR = new Creator<UgcMedium>() {
        @Override
        public UgcMedium createFromParcel(Parcel in) {
            return new UgcMedium(in);
        }

        @Override
        public UgcMedium[] newArray(int size) {
            return new UgcMedium[size];
        }
    };

    public String getDashFile() {
        return dashFile;
    }

    public String getFile() {
        return file;
    }

    public String getFileType() {
        return fileType;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setDashFile(String dashFile) {
        this.dashFile = dashFile;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same four-string order the constructor reads; null strings are allowed and read back as
        // null.
        dest.writeString(fileType);
        dest.writeString(file);
        dest.writeString(dashFile);
        dest.writeString(thumbnail);
    }
}
