package agency.tango.android.avatarview;

public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] AvatarView = {
                R.attr.av_border_color, R.attr.av_border_width, R.attr.av_text_size_percentage
        };

        public static final int AvatarView_av_border_color = 0;
        public static final int AvatarView_av_border_width = 1;
        public static final int AvatarView_av_text_size_percentage = 2;
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f100036;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int av_default_border_width = 0x7f06004d;
        public static final int av_default_height = 0x7f06004e;
        public static final int av_default_width = 0x7f06004f;
    }

    public static final class color {
        private color() {
        }

        public static final int av_bitmap_background_color = 0x7f05001a;
        public static final int av_default_border = 0x7f05001b;
    }

    public static final class attr {
        private attr() {
        }

        public static final int av_border_color = 0x7f030035;
        public static final int av_border_width = 0x7f030036;
        public static final int av_text_size_percentage = 0x7f030037;
    }
}
