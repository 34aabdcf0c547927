// Stand-in for the BubbleShowCase library's sequence (library not served): shows its bubbles one
// after another, the next when the previous is dismissed.
package com.elconfidencial.bubbleshowcase;

import java.util.ArrayList;
import java.util.List;

public class BubbleShowCaseSequence {

    private final List<BubbleShowCaseBuilder> showCases = new ArrayList<>();

    public BubbleShowCaseSequence addShowCase(BubbleShowCaseBuilder builder) {
        showCases.add(builder);
        return this;
    }

    public void show() {
        show(0);
    }

    private void show(int index) {
        if (index < showCases.size()) {
            showCases.get(index).show().setOnDismiss(() -> show(index + 1));
        }
    }
}
