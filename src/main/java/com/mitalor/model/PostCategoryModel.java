/*
 * Carries one post category's texts and two optional flags, and lets it pass between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle fields in the
 * same order: five strings, then the two flags. Each flag is packed as one tri-state byte so that
 * null survives the trip. diffCallback gives list diffing an identity based on the name.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;

public class PostCategoryModel implements Parcelable{

    /**
     * Any of the five strings may be null; the no-argument constructor plus setters fill them.
     */
    private String name,icon,helpText, prefillText, headingText;
    /**
     * Boxed Booleans, so each flag can hold null as a third state besides true and false.
     */
    private Boolean liveRecord,isNews;

    /**
     * Used by list diffing: items with equal names count as one entry, and areContentsTheSame
     * decides whether that entry needs rebinding.
     */
    public static DiffUtil.ItemCallback<PostCategoryModel> diffCallback = new DiffUtil.ItemCallback<PostCategoryModel>() {
        @Override
        public boolean areItemsTheSame(@NonNull PostCategoryModel oldItem, @NonNull PostCategoryModel newItem) {
            // Compares names, so the old item's name must not be null; a null name on the new item
            // simply gives false.
            return oldItem.name.equals(newItem.name);
        }

        @Override
        public boolean areContentsTheSame(@NonNull PostCategoryModel oldItem, @NonNull PostCategoryModel newItem) {
            return oldItem.equals(newItem);
        }
    };

    public static final Creator<PostCategoryModel> CREATOR = new Creator<PostCategoryModel>() {
        @Override
        public PostCategoryModel createFromParcel(Parcel in) {
            return new PostCategoryModel(in);
        }

        @Override
        public PostCategoryModel[] newArray(int size) {
            return new PostCategoryModel[size];
        }
    };

    public PostCategoryModel() {
        
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping any two reads would shift every
     * later value.
     */
    protected PostCategoryModel(Parcel in) {
        name = in.readString();
        icon = in.readString();
        helpText = in.readString();
        prefillText = in.readString();
        headingText = in.readString();
        byte tmpLiveRecord = in.readByte();
        // Decodes the tri-state byte: 2 gives null, 0 gives false, and any other value gives true,
        // so a written 1 reads back as true.
        liveRecord = tmpLiveRecord == 2 ? null : tmpLiveRecord != 0;
        byte tmpIsNews = in.readByte();
        isNews = tmpIsNews == 2 ? null : tmpIsNews != 0;
    }

    public String getHeadingText() {
        return headingText;
    }

    public String getHelpText() {
        return helpText;
    }

    public String getIcon() {
        return icon;
    }

    public Boolean getLiveRecord() {
        return liveRecord;
    }

    public String getName() {
        return name;
    }

    public Boolean getNews() {
        return isNews;
    }

    public String getPrefillText() {
        return prefillText;
    }

    public void setHeadingText(String headingText) {
        this.headingText = headingText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setLiveRecord(Boolean liveRecord) {
        this.liveRecord = liveRecord;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNews(Boolean news) {
        isNews = news;
    }

    public void setPrefillText(String prefillText) {
        this.prefillText = prefillText;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(icon);
        dest.writeString(helpText);
        dest.writeString(prefillText);
        dest.writeString(headingText);
        // Byte 2 marks null, since a plain boolean byte cannot carry it; for example null writes 2
        // and true writes 1.
        if (liveRecord == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (liveRecord ? 1 : 0));
        }
        if (isNews == null) {
            dest.writeByte((byte) 2);
        } else {
            dest.writeByte((byte) (isNews ? 1 : 0));
        }
    }
}
