/*
 * Holds one comment, its author and a creation time string. Gson parses it, and it is passed
 * between components as a Parcelable. The parcel constructor reads comment, user and createdAt in
 * the same order that writeToParcel writes them, so the two must change together.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommentModel implements Parcelable{

    protected CommentModel(Parcel in) {
        comment = in.readString();
        // The user travels through readValue and writeValue, which store a type tag with the
        // value, so UserModel must be a type that Parcel can write this way.
        user = (UserModel)in.readValue(UserModel.class.getClassLoader());
        createdAt = in.readString();
    }

    public CommentModel(String comment, UserModel user){
        this.comment = comment;
        this.user = user;
        // The offset is quoted literal text, so +05:30 is appended as is, while the date and clock
        // fields come from the device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+05:30'", Locale.getDefault());
        this.createdAt = df.format(new Date());
    }

    public static final Creator<CommentModel> CREATOR = new Creator<CommentModel>() {
        @Override
        public CommentModel createFromParcel(Parcel in) {
            return new CommentModel(in);
        }

        @Override
        public CommentModel[] newArray(int size) {
            return new CommentModel[size];
        }
    };

    @SerializedName("comment")
    @Expose
    private String comment;
    @SerializedName("user")
    @Expose
    private UserModel user;
    @SerializedName("createdAt")
    @Expose
    private String createdAt;

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public UserModel getUser() {
        return user;
    }

    public void setUser(UserModel user) {
        this.user = user;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comment);
        dest.writeValue(user);
        dest.writeString(createdAt);
    }
}
