/*
 * Describes one navigation tab as parsed by Gson: label and text strings, an icon, a post button
 * icon, four flags and an optional list of sub-tabs. Strings and the list stay null, and flags
 * stay false, when their JSON keys are absent. Every field has a getter and a setter except
 * postButtonIcon, which has only a getter.
 */
package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NavigationTabModel {

    @SerializedName("tabName")
    @Expose
    private String tabName;
    @SerializedName("icon")
    @Expose
    private String icon;
    @SerializedName("headingText")
    @Expose
    private String headingText;
    @SerializedName("topBarText")
    @Expose
    private String topBarText;
    @SerializedName("helpText")
    @Expose
    private String helpText;
    @SerializedName("postButtonText")
    @Expose
    private String postButtonText;
    @SerializedName("prefillText")
    @Expose
    private String prefillText;
    /**
     * Posting and commenting are separate flags, so a tab can allow one without the other; both
     * read false if the JSON omits them.
     */
    @SerializedName("postingEnabled")
    @Expose
    private boolean postingEnabled;
    @SerializedName("commentingEnabled")
    @Expose
    private boolean commentingEnabled;
    /**
     * Each tab carries its own flag, and nothing here stops several tabs in a list from setting
     * it, or none.
     */
    @SerializedName("defaultTab")
    @Expose
    private boolean defaultTab;
    /**
     * The JSON key keeps the is prefix while the setter is setNews; the SerializedName holds the
     * mapping if the field is renamed.
     */
    @SerializedName("isNews")
    @Expose
    private boolean isNews;
    /**
     * Sub-tabs default to null, not an empty list, so code that walks them must check for null
     * first.
     */
    @SerializedName("subTabs")
    @Expose
    private List<SubTabModel> subTabs = null;
    @SerializedName("postButtonIcon")
    @Expose
    private String postButtonIcon;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getHeadingText() {
        return headingText;
    }

    public void setHeadingText(String headingText) {
        this.headingText = headingText;
    }

    public String getHelpText() {
        return helpText;
    }

    public void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    public String getPostButtonText() {
        return postButtonText;
    }

    public void setPostButtonText(String postButtonText) {
        this.postButtonText = postButtonText;
    }

    public String getPrefillText() {
        return prefillText;
    }

    public void setPrefillText(String prefillText) {
        this.prefillText = prefillText;
    }

    public boolean isPostingEnabled() {
        return postingEnabled;
    }

    public void setPostingEnabled(boolean postingEnabled) {
        this.postingEnabled = postingEnabled;
    }

    public boolean isCommentingEnabled() {
        return commentingEnabled;
    }

    public void setCommentingEnabled(boolean commentingEnabled) {
        this.commentingEnabled = commentingEnabled;
    }

    public boolean isDefaultTab() {
        return defaultTab;
    }

    public void setDefaultTab(boolean defaultTab) {
        this.defaultTab = defaultTab;
    }

    public List<SubTabModel> getSubTabs() {
        return subTabs;
    }

    public void setSubTabs(List<SubTabModel> subTabs) {
        this.subTabs = subTabs;
    }

    public boolean isNews() {
        return isNews;
    }

    public void setNews(boolean news) {
        isNews = news;
    }

    public String getTopBarText() {
        return topBarText;
    }

    public void setTopBarText(String topBarText) {
        this.topBarText = topBarText;
    }

    public String getPostButtonIcon() {
        return postButtonIcon;
    }
}
