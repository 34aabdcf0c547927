package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson-mapped answer of getDistricts. districts stays null when the key is absent.
 */
public class DistrictRequestModel {

    @SerializedName("districts")
    @Expose
    private List<DistrictModel> districts = null;

    public List<DistrictModel> getDistricts() {
        return districts;
    }
}
