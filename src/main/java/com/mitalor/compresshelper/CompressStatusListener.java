package com.mitalor.compresshelper;

/**
 * Interface to track compress status
 */

public interface CompressStatusListener {

    /**
     * storyPos identifies which story the file belongs to; completed and failed carry no position.
     */
    void started(int storyPos);

    void progress(int storyPos);

    void completed();

    void failed();
}
