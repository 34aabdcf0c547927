/*
 * Holds one user-submitted story as a mutable bean: id, title, script, coordinates, area/road
 * text, district id and a list of media items. Gson maps the fields by their @SerializedName keys,
 * and Android can pass the object between components as a Parcelable. UgcApiService.postUgcStory
 * sends it whole as a request body. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UgcPostModel implements Parcelable {

    /**
     * Android calls createFromParcel to rebuild a model from a parcel, and newArray when it needs
     * a typed array whose slots start null.
     */
    public static final Creator<UgcPostModel> CREATOR = new Creator<UgcPostModel>() {
        @Override
        public UgcPostModel createFromParcel(Parcel in) {
            return new UgcPostModel(in);
        }

        @Override
        public UgcPostModel[] newArray(int size) {
            return new UgcPostModel[size];
        }
    };

    @SerializedName("storyId")
    @Expose
    private String storyId;

    @SerializedName("title")
    @Expose
    private String title;

    @SerializedName("script")
    @Expose
    private String script;

    @SerializedName("latitude")
    @Expose
    private double latitude;

    @SerializedName("longitude")
    @Expose
    private double longitude;

    @SerializedName("areaRoad")
    @Expose
    private String areaRoad;

    @SerializedName("districtId")
    @Expose
    private int districtId;

    /**
     * Starts as an empty list because the Parcel constructor fills it with readList, which appends
     * to an existing list; left null, that read would fail.
     */
    @SerializedName("media")
    @Expose
    private List<UgcPostMediaModel> media = new ArrayList<>();

    public UgcPostModel() {
    }

    /**
     * Reads storyId, title, script, latitude, longitude, areaRoad, districtId, then media. Any
     * added or reordered field needs the same change in writeToParcel, or later values come from
     * the wrong bytes.
     */
    protected UgcPostModel(Parcel in) {
        storyId = in.readString();
        title = in.readString();
        script = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        areaRoad = in.readString();
        districtId = in.readInt();
        in.readList(media, UgcPostModel.class.getClassLoader());
    }

    public String getAreaRoad() {
        return areaRoad;
    }

    public int getDistrictId() {
        return districtId;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<UgcPostMediaModel> getMedia() {
        return media;
    }

    public String getScript() {
        return script;
    }

    public String getStoryId() {
        return storyId;
    }

    public String getTitle() {
        return title;
    }

    public void setAreaRoad(String areaRoad) {
        this.areaRoad = areaRoad;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show up in this model.
     */
    public void setMedia(List<UgcPostMediaModel> media) {
        this.media = media;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storyId);
        dest.writeString(title);
        dest.writeString(script);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(areaRoad);
        dest.writeInt(districtId);
        dest.writeList(media);
    }
}
