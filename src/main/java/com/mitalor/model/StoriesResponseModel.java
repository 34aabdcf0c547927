/*
 * Holds one page of stories with its page position and version metadata, mapped from JSON by Gson
 * through the SerializedName keys.
 */
package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoriesResponseModel {

    /**
     * When the JSON omits these keys, the page numbers stay 0.
     */
    @SerializedName("currentPage")
    @Expose
    private int currentPage;
    @SerializedName("totalPages")
    @Expose
    private int totalPages;
    /**
     * Stays null when the JSON has no stories key, so callers of getStories must handle null as
     * well as an empty list.
     */
    @SerializedName("stories")
    @Expose
    private ArrayList<StoryModel> stories = null;
    @SerializedName("appVersionMeta")
    @Expose
    private AppVersionModel versionModel;

    public int getCurrentPage() {
        return currentPage;
    }

    public ArrayList<StoryModel> getStories() {
        return stories;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public AppVersionModel getVersionModel() {
        return versionModel;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public void setStories(ArrayList<StoryModel> stories) {
        this.stories = stories;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public void setVersionModel(AppVersionModel versionModel) {
        this.versionModel = versionModel;
    }
}
