/*
 * Describes one sub-tab: a default flag, a name, two header strings, an icon, a url and a query,
 * mapped from JSON by Gson and passed between components as a Parcelable. The Parcel constructor
 * and writeToParcel agree on one order that differs from declaration order, with the default flag
 * last.
 */
package com.mitalor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubTabModel implements Parcelable {

    /**
     * Parceled last as one byte even though it is declared first; only the read and write order
     * matters, not the field order.
     */
    @SerializedName("defaultSubTab")
    @Expose
    private boolean defaultSubTab;
    /**
     * Has no setter, so it is set only by JSON mapping or by Parcel restoration.
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("h1")
    @Expose
    private String h1;
    @SerializedName("h2")
    @Expose
    private String h2;
    @SerializedName("subTabIcon")
    @Expose
    private String subTabIcon;
    @SerializedName("url")
    @Expose
    private String url;

    @SerializedName("query")
    @Expose
    private String query;


    /**
     * Protected, so only this class, subclasses and the package can create from a Parcel, normally
     * through CREATOR. Reads the six strings first, then the flag, mirroring writeToParcel.
     */
    protected SubTabModel(Parcel in) {
        name = in.readString();
        h1 = in.readString();
        h2 = in.readString();
        subTabIcon = in.readString();
        url = in.readString();
        query = in.readString();
        // Any nonzero byte is true; writeToParcel writes only 1 or 0.
        defaultSubTab = in.readByte() != 0;
    }

    public static final Creator<SubTabModel> CREATOR = new Creator<SubTabModel>() {
        @Override
        public SubTabModel createFromParcel(Parcel in) {
            return new SubTabModel(in);
        }

        @Override
        public SubTabModel[] newArray(int size) {
            return new SubTabModel[size];
        }
    };

    public boolean isDefaultSubTab() {
        return defaultSubTab;
    }

    public String getH1() {
        return h1;
    }

    public String getH2() {
        return h2;
    }

    public String getName() {
        return name;
    }

    public String getSubTabIcon() {
        return subTabIcon;
    }

    public String getUrl() {
        return url;
    }

    public String getQuery() {
        return query;
    }

    public void setDefaultSubTab(boolean defaultSubTab) {
        this.defaultSubTab = defaultSubTab;
    }


    public void setH1(String h1) {
        this.h1 = h1;
    }

    public void setH2(String h2) {
        this.h2 = h2;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setSubTabIcon(String subTabIcon) {
        this.subTabIcon = subTabIcon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(h1);
        dest.writeString(h2);
        dest.writeString(subTabIcon);
        dest.writeString(url);
        dest.writeString(query);
        // Written last to match the final read in the constructor; moving it in only one of the
        // two methods would misread the strings.
        dest.writeByte((byte) (defaultSubTab ? 1 : 0));
    }
}
