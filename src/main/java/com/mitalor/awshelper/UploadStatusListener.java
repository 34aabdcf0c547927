/*
 * Callbacks that report upload outcomes by the caller's list index.
 */
package com.mitalor.awshelper;

public interface UploadStatusListener {
    void uploadSuccess(int index);
    void uploadFailure(int index);

    void uploadStarted(int index);
}
