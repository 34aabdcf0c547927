package com.mitalor.ui.views;

import com.mitalor.GlideApp;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

/**
 * Loads avatars with Glide. The name's initial shows until the picture arrives, and stays when
 * there is no picture or it fails to load.
 */
public class GlideLoader implements IImageLoader {

    @Override
    public void loadImage(AvatarView avatarView, String avatarUrl, String name, int textSizePercentage) {
        avatarView.setInitials(name, textSizePercentage);
        GlideApp.with(avatarView).load(avatarUrl).into(avatarView);
    }
}
