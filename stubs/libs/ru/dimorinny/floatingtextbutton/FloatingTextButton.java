// Stand-in for FloatingTextButton (library not served): a raised pill-shaped card in the theme's
// accent colour holding a title with an icon on its left. It reads no XML attributes.
package ru.dimorinny.floatingtextbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.appcompat.R;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class FloatingTextButton extends CardView {

    private final TextView titleView;

    public FloatingTextButton(Context context) {
        this(context, null);
    }

    public FloatingTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorAccent, accent, true);
        setCardBackgroundColor(accent.data);
        setRadius(dp(24));
        setCardElevation(dp(6));

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setCompoundDrawablePadding(dp(8));
        titleView.setPadding(dp(16), dp(12), dp(20), dp(12));
        addView(titleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Shows the icon at 24dp left of the title, whatever its own size.
     */
    public void setLeftIconDrawable(Drawable drawable) {
        drawable.setBounds(0, 0, dp(24), dp(24));
        titleView.setCompoundDrawables(drawable, null, null, null);
    }
}
