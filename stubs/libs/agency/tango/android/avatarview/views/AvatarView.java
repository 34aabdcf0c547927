// Stand-in for AvatarView (library not served): a round image view that, while it holds no
// picture, shows the first letter of a name on a grey disc. It reads no XML attributes (the
// library's R ids cannot be given here).
package agency.tango.android.avatarview.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Locale;

public class AvatarView extends ImageView {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path clip = new Path();
    private String initial = "";
    private int textSizePercentage;

    public AvatarView(Context context) {
        this(context, null);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Sets the letter shown while there is no picture; its size is a percentage of the view's.
     */
    public void setInitials(String name, int textSizePercentage) {
        String trimmed = name == null ? "" : name.trim();
        this.initial = TextUtils.isEmpty(trimmed) ? ""
                : new String(Character.toChars(trimmed.codePointAt(0))).toUpperCase(Locale.getDefault());
        this.textSizePercentage = textSizePercentage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        float radius = Math.min(centerX, centerY);
        if (getDrawable() == null) {
            paint.setColor(Color.LTGRAY);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(2 * radius * textSizePercentage / 100f);
            canvas.drawText(initial, centerX, centerY - (paint.ascent() + paint.descent()) / 2, paint);
            return;
        }
        clip.reset();
        clip.addCircle(centerX, centerY, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
