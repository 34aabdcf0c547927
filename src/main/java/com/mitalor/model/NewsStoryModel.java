package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A news post as UgcGenericActivity sends it, the JSON body of postNews. Each visual's file is
 * the story id and the upload name joined by "/".
 */
public class NewsStoryModel {

    @SerializedName("storyId")
    @Expose
    private String storyId;

    @SerializedName("script")
    @Expose
    private String script;

    @SerializedName("latitude")
    @Expose
    private double latitude;

    @SerializedName("longitude")
    @Expose
    private double longitude;

    @SerializedName("districtId")
    @Expose
    private int districtId;

    @SerializedName("visuals")
    @Expose
    private List<Visual> visuals;

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setVisuals(List<Visual> visuals) {
        this.visuals = visuals;
    }
}
