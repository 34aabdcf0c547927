/*
 * Wraps the tab list parsed from the districtTabConfig JSON key. The list stays null when that key
 * is absent, so check it before iterating.
 */
package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DistrictTabResponseModel {

    @SerializedName("districtTabConfig")
    @Expose
    private List<NavigationTabModel> districtTabConfig = null;

    public List<NavigationTabModel> getDistrictTabConfig() {
        return districtTabConfig;
    }

    public void setDistrictTabConfig(List<NavigationTabModel> districtTabConfig) {
        this.districtTabConfig = districtTabConfig;
    }

}
