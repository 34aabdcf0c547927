/*
 * Holds a reply parsed by Gson: a message and two flags, read from the JSON keys message,
 * forceUpdate and updateAvailable. A flag missing from the JSON stays false, the default for a
 * primitive boolean.
 */
package com.mitalor.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppVersionModel {

    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("forceUpdate")
    @Expose
    private boolean forceUpdate;
    @SerializedName("updateAvailable")
    @Expose
    private boolean updateAvailable;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public boolean isUpdateAvailable() {
        return updateAvailable;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
    }

}
