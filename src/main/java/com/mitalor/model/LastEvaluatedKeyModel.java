/*
 * Holds three strings parsed by Gson from the JSON keys id, district and posted_on. The snake_case
 * key reaches postedOn only through its SerializedName, so editing that annotation breaks the
 * mapping.
 */
package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LastEvaluatedKeyModel {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("posted_on")
    @Expose
    private String postedOn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public void setPostedOn(String postedOn) {
        this.postedOn = postedOn;
    }
}
