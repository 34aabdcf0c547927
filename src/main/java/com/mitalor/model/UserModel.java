/*
 * Carries one user from the server's JSON into the app and across Android components. Gson fills
 * the fields by their serialized keys; writeToParcel and the Parcel constructor copy them out and
 * back in the same order, and CREATOR is how Android reaches that constructor when unparcelling.
 * The getters only read; nothing here changes a user after it is built.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it, both Gson-mapped and Parcelable (CommentModel writes it with
 * writeValue). The parcel order is the field order below.
 */
public class UserModel implements Parcelable {

    /**
     * Android looks up this static field by name to rebuild a UserModel, or an array of them, from
     * a parcel, so it must stay public, static and named CREATOR.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @SerializedName("id")
    @Expose
    private int id;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("phone")
    @Expose
    private String phone;

    /**
     * Kept as text, so it can be shown as it is; Gson reads a JSON number into it too.
     */
    @SerializedName("age")
    @Expose
    private String age;

    @SerializedName("gender")
    @Expose
    private String gender;

    @SerializedName("bio")
    @Expose
    private String bio;

    @SerializedName("profilePic")
    @Expose
    private String profilePic;

    @SerializedName("areaRoad")
    @Expose
    private String areaRoad;

    @SerializedName("localExpert")
    @Expose
    private boolean localExpert;

    @SerializedName("influencer")
    @Expose
    private boolean influencer;

    /**
     * Reads must match writeToParcel step for step: one int, seven strings, two bytes. A field
     * added to one side only shifts every later read and yields wrong values.
     */
    protected UserModel(Parcel in) {
        id = in.readInt();
        name = in.readString();
        phone = in.readString();
        age = in.readString();
        gender = in.readString();
        bio = in.readString();
        profilePic = in.readString();
        areaRoad = in.readString();
        // Any nonzero byte reads back as true; writeToParcel writes 1 or 0.
        localExpert = in.readByte() != 0x00;
        influencer = in.readByte() != 0x00;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAge() {
        return age;
    }

    public String getGender() {
        return gender;
    }

    public String getBio() {
        return bio;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getAreaRoad() {
        return areaRoad;
    }

    public boolean getLocalExpert() {
        return localExpert;
    }

    public boolean getInfluencer() {
        return influencer;
    }

    @Override
    public int describeContents() {
        // 0 says the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(phone);
        dest.writeString(age);
        dest.writeString(gender);
        dest.writeString(bio);
        dest.writeString(profilePic);
        dest.writeString(areaRoad);
        dest.writeByte((byte) (localExpert ? 0x01 : 0x00));
        dest.writeByte((byte) (influencer ? 0x01 : 0x00));
    }
}
