// Stand-in for the BubbleShowCase library's builder (library not served): collects what
// MainActivity sets on a bubble and shows it.
package com.elconfidencial.bubbleshowcase;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

public class BubbleShowCaseBuilder {

    final Activity activity;
    String title;
    Drawable image;
    boolean closeActionDisabled;
    BubbleShowCase.HighlightMode highlightMode;
    int backgroundColorResId;
    Integer textColor;
    BubbleShowCaseListener listener;
    View targetView;

    public BubbleShowCaseBuilder(Activity activity) {
        this.activity = activity;
    }

    public BubbleShowCaseBuilder title(String title) {
        this.title = title;
        return this;
    }

    public BubbleShowCaseBuilder image(Drawable image) {
        this.image = image;
        return this;
    }

    public BubbleShowCaseBuilder disableCloseAction(boolean disable) {
        this.closeActionDisabled = disable;
        return this;
    }

    public BubbleShowCaseBuilder highlightMode(BubbleShowCase.HighlightMode highlightMode) {
        this.highlightMode = highlightMode;
        return this;
    }

    public BubbleShowCaseBuilder backgroundColorResourceId(int colorResId) {
        this.backgroundColorResId = colorResId;
        return this;
    }

    /**
     * Takes a colour value (unlike backgroundColorResourceId, which takes a resource id).
     */
    public BubbleShowCaseBuilder textColor(int color) {
        this.textColor = color;
        return this;
    }

    public BubbleShowCaseBuilder listener(BubbleShowCaseListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The view the bubble points at; null leaves the bubble centred with nothing highlighted.
     */
    public BubbleShowCaseBuilder targetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public BubbleShowCase show() {
        BubbleShowCase bubbleShowCase = new BubbleShowCase(this);
        bubbleShowCase.show();
        return bubbleShowCase;
    }
}
