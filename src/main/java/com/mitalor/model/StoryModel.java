/*
 * Represents one story in a feed: Gson maps JSON keys to fields, and the object can travel between
 * Android components as a Parcelable. The private Parcel constructor and writeToParcel are a pair
 * that must visit every field in the same order and with the same encoding, because a Parcel
 * carries no field names. Booleans travel as one byte each, and the two lists travel behind a
 * presence byte so that null and empty stay distinct. The comment object goes through writeValue
 * with its type recorded. The remaining methods are plain accessors that hand out and store
 * references as they are.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StoryModel implements Parcelable {

    @SerializedName("storyId")
    @Expose
    private String storyId;
    /**
     * districtId and the other int fields stay 0 when the JSON omits their keys.
     */
    @SerializedName("districtId")
    @Expose
    private int districtId;
    @SerializedName("feedTagName")
    @Expose
    private String feedTagName;
    @SerializedName("districtName")
    @Expose
    private String districtName;
    @SerializedName("categoryName")
    @Expose
    private String categoryName;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("video")
    @Expose
    private String video;
    @SerializedName("dashVideo")
    @Expose
    private String dashVideo;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("thumbnail")
    @Expose
    private String thumbnail;
    @SerializedName("duration")
    @Expose
    private int duration;

    /**
     * Kept as the raw string from JSON; no date parsing happens in this class.
     */
    @SerializedName("happenedAt")
    @Expose
    private String happenedAt;
    @SerializedName("creator")
    @Expose
    private String creator;
    @SerializedName("creatorTitle")
    @Expose
    private String creatorTitle;
    @SerializedName("creatorProfilePic")
    @Expose
    private String creatorProfilePic;
    @SerializedName("creatorId")
    @Expose
    private int creatorId;
    /**
     * May be null when the JSON has no tags; the Parcel path keeps null apart from an empty list.
     */
    @SerializedName("tags")
    @Expose
    private List<String> tags;
    @SerializedName("viralFactor")
    @Expose
    private int viralFactor;
    /**
     * Gson matches the JSON key isUgc to this field through the SerializedName, not through the
     * accessor names isUgc and setUgc.
     */
    @SerializedName("isUgc")
    @Expose
    private boolean isUgc;
    @SerializedName("areaRoad")
    @Expose
    private String areaRoad;
    @SerializedName("liked")
    @Expose
    private boolean liked;
    @SerializedName("myStory")
    @Expose
    private boolean myStory;

    @SerializedName("showCreatorProfile")
    @Expose
    private boolean showCreatorProfile;
    @SerializedName("creatorLocalExpert")
    @Expose
    private boolean creatorLocalExpert;
    @SerializedName("creatorInfluencer")
    @Expose
    private boolean creatorInfluencer;

    //likes
    @SerializedName("likes")
    @Expose
    private int likes;
    @SerializedName("drumrolls")
    @Expose
    private int drumrolls;
    @SerializedName("shares")
    @Expose
    private int shares;
    @SerializedName("facebookShares")
    @Expose
    private int facebookShares;
    @SerializedName("comments")
    @Expose
    private int comments;
    @SerializedName("views")
    @Expose
    private int views;
    /**
     * Elements are UgcMedium, which is Parcelable, and writeList relies on that to store each
     * entry.
     */
    @SerializedName("ugcMedia")
    @Expose
    private List<UgcMedium> ugcMedia;
    /**
     * showHint, hintText and hintButtonText are independent fields; nothing here ties them
     * together, so any one may be set alone.
     */
    @SerializedName("showHint")
    @Expose
    private boolean showHint;
    @SerializedName("hintText")
    @Expose
    private String hintText;
    @SerializedName("hintButtonText")
    @Expose
    private String hintButtonText;
    @SerializedName("script")
    @Expose
    private String script;
    @SerializedName("creatorBio")
    @Expose
    private String creatorBio;
    @SerializedName("commentingEnabled")
    @Expose
    private boolean commentingEnabled;
    @SerializedName("drumrollEnabled")
    @Expose
    private boolean drumrollEnabled;
    /**
     * A single nested object, not a list; it crosses a Parcel through writeValue and readValue.
     */
    @SerializedName("comment")
    @Expose
    private CommentModel commentModel;

    /**
     * The only constructor, and it is private, so instances come from CREATOR or from reflective
     * creation such as Gson's. Each read must mirror writeToParcel step for step.
     */
    private StoryModel(Parcel in) {
        storyId = in.readString();
        districtId = in.readInt();
        feedTagName = in.readString();
        districtName = in.readString();
        categoryName = in.readString();
        title = in.readString();
        video = in.readString();
        dashVideo = in.readString();
        description = in.readString();
        thumbnail = in.readString();
        duration = in.readInt();
        happenedAt = in.readString();
        creator = in.readString();
        creatorTitle = in.readString();
        creatorProfilePic = in.readString();
        creatorId = in.readInt();
        // Presence byte: 0x01 means a list follows, and any other value leaves tags null. A
        // two-tag list reads flag 1 and then the list; a null list reads only flag 0.
        if (in.readByte() == 0x01) {
            tags = new ArrayList<String>();
            // Fills the fresh ArrayList, so a written empty list comes back empty, not null.
            in.readList(tags, String.class.getClassLoader());
        } else {
            tags = null;
        }
        viralFactor = in.readInt();
        // Any nonzero byte restores true; writeToParcel only ever writes 0x00 or 0x01 here.
        isUgc = in.readByte() != 0;
        areaRoad = in.readString();
        liked = in.readByte() != 0;
        myStory = in.readByte() != 0;
        showCreatorProfile = in.readByte() != 0;
        creatorLocalExpert = in.readByte() != 0;
        creatorInfluencer = in.readByte() != 0;
        likes = in.readInt();
        drumrolls = in.readInt();
        shares = in.readInt();
        facebookShares = in.readInt();
        comments = in.readInt();
        views = in.readInt();
        // Same presence-byte scheme as tags; UgcMedium's class loader lets readList find its
        // CREATOR for each entry.
        if (in.readByte() == 0x01) {
            ugcMedia = new ArrayList<UgcMedium>();
            in.readList(ugcMedia, UgcMedium.class.getClassLoader());
        } else {
            ugcMedia = null;
        }
        showHint = in.readByte() != 0;
        hintText = in.readString();
        hintButtonText = in.readString();
        script = in.readString();
        creatorBio = in.readString();
        commentingEnabled = in.readByte() != 0;
        drumrollEnabled = in.readByte() != 0;
        // readValue reads the type tag that writeValue stored, and returns null when null was
        // written; the cast is needed because readValue returns Object.
        commentModel = (CommentModel) in.readValue(CommentModel.class.getClassLoader());
    }

    /**
     * Parcelable requires this public static final field named CREATOR; Android finds it by that
     * name to rebuild a StoryModel, including entries inside lists.
     */
    public static final Creator<StoryModel> CREATOR = new Creator<StoryModel>() {
        @Override
        public StoryModel createFromParcel(Parcel in) {
            return new StoryModel(in);
        }

        @Override
        public StoryModel[] newArray(int size) {
            return new StoryModel[size];
        }
    };

    public String getAreaRoad() {
        return areaRoad;
    }

    public String getCategoryName() {
        return categoryName;
    }

    /**
     * Returns the held nested object itself, so changes made through it show up in this story.
     */
    public CommentModel getCommentModel() {
        return commentModel;
    }

    public boolean getCommentingEnabled() {
        return commentingEnabled;
    }

    public int getComments() {
        return comments;
    }

    public String getCreator() {
        return creator;
    }

    public String getCreatorBio() {
        return creatorBio;
    }

    public int getCreatorId() {
        return creatorId;
    }

    public boolean getCreatorInfluencer() {
        return this.creatorInfluencer;
    }

    public boolean getCreatorLocalExpert() {
        return creatorLocalExpert;
    }

    public String getCreatorProfilePic() {
        return creatorProfilePic;
    }

    public String getCreatorTitle() {
        return creatorTitle;
    }

    public String getDashVideo() {
        return dashVideo;
    }

    public String getDescription() {
        return description;
    }

    public int getDistrictId() {
        return districtId;
    }

    public String getDistrictName() {
        return districtName;
    }

    public int getDrumrolls() {
        return drumrolls;
    }

    public int getDuration() {
        return duration;
    }

    public int getFacebookShares() {
        return facebookShares;
    }

    public String getFeedTagName() {
        return feedTagName;
    }

    public String getHappenedAt() {
        return happenedAt;
    }

    public String getHintButtonText() {
        return hintButtonText;
    }

    public String getHintText() {
        return hintText;
    }

    public int getLikes() {
        return likes;
    }

    public String getScript() {
        return script;
    }

    public int getShares() {
        return shares;
    }

    public boolean getShowCreatorProfile() {
        return showCreatorProfile;
    }

    public String getStoryId() {
        return storyId;
    }

    /**
     * Returns the stored list itself, not a copy, so callers editing it also change what
     * writeToParcel later writes.
     */
    public List<String> getTags() {
        return tags;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Like getTags, returns the live list or null.
     */
    public List<UgcMedium> getUgcMedia() {
        return ugcMedia;
    }

    public String getVideo() {
        return video;
    }

    public int getViews() {
        return views;
    }

    public int getViralFactor() {
        return viralFactor;
    }

    public boolean isDrumrollEnabled() {
        return drumrollEnabled;
    }

    public boolean isLiked() {
        return liked;
    }

    public boolean isMyStory() {
        return myStory;
    }

    public boolean isShowHint() {
        return showHint;
    }

    /**
     * Returns the isUgc field; its setter is named setUgc.
     */
    public boolean isUgc() {
        return isUgc;
    }

    public void setAreaRoad(String areaRoad) {
        this.areaRoad = areaRoad;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCommentModel(CommentModel commentModel) {
        this.commentModel = commentModel;
    }

    public void setCommentingEnabled(boolean commentingEnabled) {
        this.commentingEnabled = commentingEnabled;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public void setCreatorBio(String creatorBio) {
        this.creatorBio = creatorBio;
    }

    public void setCreatorId(int creatorId) {
        this.creatorId = creatorId;
    }

    public void setCreatorInfluencer(boolean influencer) {
        this.creatorInfluencer = influencer;
    }

    public void setCreatorLocalExpert(boolean localExpert) {
        this.creatorLocalExpert = localExpert;
    }

    public void setCreatorProfilePic(String creatorProfilePic) {
        this.creatorProfilePic = creatorProfilePic;
    }

    public void setCreatorTitle(String creatorTitle) {
        this.creatorTitle = creatorTitle;
    }

    public void setDashVideo(String dashVideo) {
        this.dashVideo = dashVideo;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public void setDrumrolls(int drumrolls) {
        this.drumrolls = drumrolls;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFeedTagName(String feedTagName) {
        this.feedTagName = feedTagName;
    }

    public void setHappenedAt(String happenedAt) {
        this.happenedAt = happenedAt;
    }

    public void setHintButtonText(String hintButtonText) {
        this.hintButtonText = hintButtonText;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    /**
     * Only flips the flag; the likes count is a separate field that this setter does not change.
     */
    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    /**
     * Accepts any int, negative included, and writeToParcel passes it on unchanged.
     */
    public void setLikes(int likes) {
        this.likes = likes;
    }

    public void setMyStory(boolean myStory) {
        this.myStory = myStory;
    }

    public void setScript(String script) {
        this.script = script;
    }

    public void setShares(int shares) {
        this.shares = shares;
    }

    public void setShowCreatorProfile(boolean showCreatorProfile) {
        this.showCreatorProfile = showCreatorProfile;
    }

    public void setShowHint(boolean showHint) {
        this.showHint = showHint;
    }

    public void setStoryId(String storyId) {
        this.storyId = storyId;
    }

    /**
     * Stores the caller's list reference; passing null makes writeToParcel emit only the 0x00
     * flag.
     */
    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUgc(boolean ugc) {
        isUgc = ugc;
    }

    /**
     * Same reference handling as setTags; null is allowed and survives a Parcel round trip.
     */
    public void setUgcMedia(List<UgcMedium> ugcMedia) {
        this.ugcMedia = ugcMedia;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setViews(int views) {
        this.views = views;
    }

    public void setViralFactor(int viralFactor) {
        this.viralFactor = viralFactor;
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract that the private constructor reads; a new field must be
     * added at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(storyId);
        dest.writeInt(districtId);
        dest.writeString(feedTagName);
        dest.writeString(districtName);
        dest.writeString(categoryName);
        dest.writeString(title);
        dest.writeString(video);
        dest.writeString(dashVideo);
        dest.writeString(description);
        dest.writeString(thumbnail);
        dest.writeInt(duration);
        dest.writeString(happenedAt);
        dest.writeString(creator);
        dest.writeString(creatorTitle);
        dest.writeString(creatorProfilePic);
        dest.writeInt(creatorId);
        // Presence byte before the list: null writes only 0x00, otherwise 0x01 followed by the
        // list, so the reader can restore null exactly.
        if (tags == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // writeList stores each element by its value type, here strings.
            dest.writeList(tags);
        }
        dest.writeInt(viralFactor);
        // Each boolean becomes one byte, 0x01 for true and 0x00 for false, matching the nonzero
        // test on read.
        dest.writeByte((byte) (isUgc ? 0x01 : 0x00));
        dest.writeString(areaRoad);
        dest.writeByte((byte) (liked ? 0x01 : 0x00));
        dest.writeByte((byte) (myStory ? 0x01 : 0x00));
        dest.writeByte((byte) (showCreatorProfile ? 0x01 : 0x00));
        dest.writeByte((byte) (creatorLocalExpert ? 0x01 : 0x00));
        dest.writeByte((byte) (creatorInfluencer ? 0x01 : 0x00));
        dest.writeInt(likes);
        dest.writeInt(drumrolls);
        dest.writeInt(shares);
        dest.writeInt(facebookShares);
        dest.writeInt(comments);
        dest.writeInt(views);
        if (ugcMedia == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            // Each UgcMedium is written with its class name and its own writeToParcel, so the
            // reader needs that class's loader.
            dest.writeList(ugcMedia);
        }
        dest.writeByte((byte) (showHint ? 0x01 : 0x00));
        dest.writeString(hintText);
        dest.writeString(hintButtonText);
        dest.writeString(script);
        dest.writeString(creatorBio);
        dest.writeByte((byte) (commentingEnabled ? 0x01 : 0x00));
        dest.writeByte((byte) (drumrollEnabled ? 0x01 : 0x00));
        // writeValue records a type tag before the data, so commentModel must be a type that
        // Parcel can write; null is allowed.
        dest.writeValue(commentModel);
    }
}
