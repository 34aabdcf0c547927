/*
 * Pairs one story with its comment list, filled by Gson from the story and comments keys and
 * passed as a Parcelable. writeToParcel writes the story, then a flag byte, then the list when one
 * is present. The parcel constructor reads them back in that same order.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class IndividualStoryResponseModel implements Parcelable {

    public static final Creator<IndividualStoryResponseModel> CREATOR = new Creator<IndividualStoryResponseModel>() {
        @Override
        public IndividualStoryResponseModel createFromParcel(Parcel in) {
            return new IndividualStoryResponseModel(in);
        }

        @Override
        public IndividualStoryResponseModel[] newArray(int size) {
            return new IndividualStoryResponseModel[size];
        }
    };

    @SuppressWarnings("unchecked")
    protected IndividualStoryResponseModel(Parcel in) {
        // The class loader lets the parcel find StoryModel's type when rebuilding the value that
        // writeValue stored.
        story = (StoryModel) in.readValue(StoryModel.class.getClassLoader());
        // Flag 0x01 means a list follows and 0x00 restores null, so a null list and an empty list
        // come back as different values.
        if (in.readByte() == 0x01) {
            comments = new ArrayList<CommentModel>();
            in.readList(comments, CommentModel.class.getClassLoader());
        } else {
            comments = null;
        }
    }

    @SerializedName("story")
    @Expose
    private StoryModel story;
    @SerializedName("comments")
    @Expose
    private List<CommentModel> comments = null;

    public List<CommentModel> getComments() {
        return comments;
    }

    public void setComments(List<CommentModel> comments) {
        this.comments = comments;
    }

    public StoryModel getStory() {
        return story;
    }

    public void setStory(StoryModel story) {
        this.story = story;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(story);
        if (comments == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(comments);
        }
    }
}
