// Stand-in for the BubbleShowCase library's bubble (library not served): a plain overlay view on
// the activity's decor view that dims the screen, leaves the target clear and puts a bubble with
// the image and title above or below it. Each tap is told to the listener.
package com.elconfidencial.bubbleshowcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class BubbleShowCase {

    /**
     * VIEW_SURFACE leaves the target's own rectangle undimmed; with no mode set, a circle around
     * the target is left undimmed.
     */
    public enum HighlightMode {
        VIEW_SURFACE
    }

    private final BubbleShowCaseBuilder builder;
    private final Overlay overlay;
    private Runnable onDismiss;

    BubbleShowCase(BubbleShowCaseBuilder builder) {
        this.builder = builder;
        this.overlay = new Overlay(builder.activity);
    }

    void show() {
        ViewGroup decorView = (ViewGroup) builder.activity.getWindow().getDecorView();
        decorView.addView(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Removes the bubble and its dim; a sequence then shows its next bubble.
     */
    public void dismiss() {
        ViewGroup parent = (ViewGroup) overlay.getParent();
        if (parent == null) {
            return;
        }
        parent.removeView(overlay);
        if (onDismiss != null) {
            onDismiss.run();
        }
    }

    void setOnDismiss(Runnable onDismiss) {
        this.onDismiss = onDismiss;
    }

    private int color(int colorResId, int defaultColor) {
        return colorResId != 0 ? ContextCompat.getColor(builder.activity, colorResId) : defaultColor;
    }

    /**
     * Catches every tap: on the bubble, on its close mark, on the target, or on the dim around.
     */
    private class Overlay extends FrameLayout {

        private final Paint dimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path dimPath = new Path();
        private final Rect target = new Rect();
        private final LinearLayout bubble;

        Overlay(Context context) {
            super(context);
            setWillNotDraw(false);
            dimPaint.setColor(0xB3000000);

            int padding = dp(12);
            bubble = new LinearLayout(context);
            bubble.setGravity(Gravity.CENTER_VERTICAL);
            bubble.setPadding(padding, padding, padding, padding);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(8));
            background.setColor(color(builder.backgroundColorResId, Color.DKGRAY));
            bubble.setBackground(background);
            bubble.setOnClickListener(v -> builder.listener.onBubbleClick(BubbleShowCase.this));

            if (builder.image != null) {
                ImageView image = new ImageView(context);
                image.setImageDrawable(builder.image);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(32), dp(32));
                params.rightMargin = padding;
                bubble.addView(image, params);
            }
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextColor(builder.textColor != null ? builder.textColor : Color.WHITE);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            bubble.addView(title, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (!builder.closeActionDisabled) {
                TextView close = new TextView(context);
                close.setText("\u2715");
                close.setTextColor(title.getCurrentTextColor());
                close.setPadding(padding, 0, 0, 0);
                close.setOnClickListener(v -> {
                    builder.listener.onCloseActionImageClick(BubbleShowCase.this);
                    dismiss();
                });
                bubble.addView(close);
            }
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.leftMargin = params.rightMargin = dp(16);
            addView(bubble, params);
        }

        private int dp(int value) {
            return Math.round(value * getResources().getDisplayMetrics().density);
        }

        /**
         * Finds the target relative to this overlay and puts the bubble below it when it sits in
         * the upper half, above it otherwise, centred on it as far as the screen allows.
         */
        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
            View targetView = builder.targetView;
            int width = right - left;
            int height = bottom - top;
            int x = (width - bubble.getWidth()) / 2;
            int y = (height - bubble.getHeight()) / 2;
            target.setEmpty();
            if (targetView != null && targetView.isAttachedToWindow()) {
                int[] targetLocation = new int[2];
                int[] ownLocation = new int[2];
                targetView.getLocationInWindow(targetLocation);
                getLocationInWindow(ownLocation);
                target.set(targetLocation[0] - ownLocation[0], targetLocation[1] - ownLocation[1],
                        targetLocation[0] - ownLocation[0] + targetView.getWidth(),
                        targetLocation[1] - ownLocation[1] + targetView.getHeight());
                int margin = dp(16);
                x = Math.max(margin, Math.min(target.centerX() - bubble.getWidth() / 2, width - bubble.getWidth() - margin));
                y = target.centerY() < height / 2 ? target.bottom + margin : target.top - margin - bubble.getHeight();
            }
            bubble.layout(x, y, x + bubble.getWidth(), y + bubble.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            dimPath.reset();
            dimPath.setFillType(Path.FillType.EVEN_ODD);
            dimPath.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
            if (!target.isEmpty()) {
                if (builder.highlightMode == HighlightMode.VIEW_SURFACE) {
                    dimPath.addRect(target.left, target.top, target.right, target.bottom, Path.Direction.CW);
                } else {
                    float radius = Math.max(target.width(), target.height()) / 2f + dp(8);
                    dimPath.addCircle(target.exactCenterX(), target.exactCenterY(), radius, Path.Direction.CW);
                }
            }
            canvas.drawPath(dimPath, dimPaint);
        }

        /**
         * A tap outside the bubble goes to the target or to the dim. A target tap, like a close
         * tap, also dismisses the bubble; the dim and bubble taps leave that to the listener.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (target.contains((int) event.getX(), (int) event.getY())) {
                    builder.listener.onTargetClick(BubbleShowCase.this);
                    dismiss();
                } else {
                    builder.listener.onBackgroundDimClick(BubbleShowCase.this);
                }
            }
            return true;
        }
    }
}
