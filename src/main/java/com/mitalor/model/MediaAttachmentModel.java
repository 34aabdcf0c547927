/*
 * Tracks one media path and three status flags, all false after construction. The flags are
 * independent booleans with separate setters, so nothing here keeps them exclusive. A caller
 * moving from in progress to success has to clear isOnProgress itself.
 */
package com.mitalor.model;

public class MediaAttachmentModel {

    private String mediaPath;

    private boolean isOnProgress;

    private boolean isSuccess;

    private boolean isFailure;

    public MediaAttachmentModel(String mediaPath) {
        this.mediaPath = mediaPath;
        isOnProgress = false;
        isSuccess = false;
        isFailure = false;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public void setMediaPath(String mediaPath) {
        this.mediaPath = mediaPath;
    }

    public boolean isOnProgress() {
        return isOnProgress;
    }

    public void setOnProgress(boolean onProgress) {
        isOnProgress = onProgress;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public boolean isFailure() {
        return isFailure;
    }

    public void setFailure(boolean failure) {
        isFailure = failure;
    }
}
