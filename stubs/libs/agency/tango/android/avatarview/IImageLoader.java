// Stand-in for AvatarView's image loader type (library not served): what fills an AvatarView
// with a picture, or with the name's initial when there is none. The project's GlideLoader
// implements it.
package agency.tango.android.avatarview;

import agency.tango.android.avatarview.views.AvatarView;

public interface IImageLoader {

    void loadImage(AvatarView avatarView, String avatarUrl, String name, int textSizePercentage);
}
