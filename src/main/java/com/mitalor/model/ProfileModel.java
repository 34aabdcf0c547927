/*
 * Write-only holder of the profile fields: the caller fills it through the setters and Gson turns
 * it into the request body, each field under the key in its SerializedName. A field left unset
 * goes out at its default, so age, latitude and longitude become 0; with a default Gson, a null
 * text field is left out of the JSON instead of being sent as null.
 */
package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The full profile as AddProfileActivity posts it, sent as the JSON body of postProfileData.
 * profilePic is the S3 key of the uploaded picture.
 */
public class ProfileModel {

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Sent as a JSON number, while UserModel keeps age as text.
     */
    @SerializedName("age")
    @Expose
    private int age;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("bio")
    @Expose
    private String bio;

    @SerializedName("latitude")
    @Expose
    private double latitude;

    @SerializedName("longitude")
    @Expose
    private double longitude;

    @SerializedName("areaRoad")
    @Expose
    private String areaRoad;

    @SerializedName("profilePic")
    @Expose
    private String profilePic;

    public void setName(String name) {
        this.name = name;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAreaRoad(String areaRoad) {
        this.areaRoad = areaRoad;
    }

    public void setProfilePic(String profilePic) {
        this.profilePic = profilePic;
    }
}
