// Stand-in for the BubbleShowCase library's listener (library not served): the four taps a bubble
// offers, as MainActivity handles them.
package com.elconfidencial.bubbleshowcase;

import org.jetbrains.annotations.NotNull;

public interface BubbleShowCaseListener {

    void onTargetClick(@NotNull BubbleShowCase bubbleShowCase);

    void onCloseActionImageClick(@NotNull BubbleShowCase bubbleShowCase);

    void onBackgroundDimClick(@NotNull BubbleShowCase bubbleShowCase);

    void onBubbleClick(@NotNull BubbleShowCase bubbleShowCase);
}
