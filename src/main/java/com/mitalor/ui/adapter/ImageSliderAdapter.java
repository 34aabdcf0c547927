/*
 * Pages UgcMedium items in a ViewPager, one inflated slide per item. Image media show the file
 * itself, and any other type shows its thumbnail with a play icon on top. The page view returned
 * by instantiateItem also serves as its key object, so isViewFromObject compares by equality and
 * destroyItem casts the key back to a View to remove it. Taps on the image go to an optional
 * ImageClickListener.
 */
package com.mitalor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitalor.GlideApp;
import com.mitalor.R;
import com.mitalor.model.UgcMedium;

import java.util.List;

public class ImageSliderAdapter extends PagerAdapter {

    private Context context;
    private List<UgcMedium> mediaList;
    private LayoutInflater inflater;
    /**
     * May be null; the click handler checks this before calling it.
     */
    private ImageClickListener listener;

    public interface ImageClickListener {
        void clicked();
    }

    public ImageSliderAdapter(Context context, List<UgcMedium> mediaList, ImageClickListener listener) {
        this.context = context;
        this.mediaList = mediaList;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mediaList.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.layout_image_slide, container, false);
        ImageView imageView = page.findViewById(R.id.iv_slider);
        ImageView videoPlayIcon = page.findViewById(R.id.iv_play_icon);

        UgcMedium medium = mediaList.get(position);
        imageView.setOnClickListener(v -> {
            if (listener != null) listener.clicked();
        });

        String imageUrl;
        // The match ignores case, so "IMG" also counts as an image; every other type takes the
        // video path with the play icon and the thumbnail.
        if (medium.getFileType().equalsIgnoreCase("img")) {
            videoPlayIcon.setVisibility(View.GONE);
            imageUrl = medium.getFile();
        } else {
            videoPlayIcon.setVisibility(View.VISIBLE);
            imageUrl = medium.getThumbnail();
        }

        GlideApp.with(context)
                .load(imageUrl)
                .centerCrop()
                .into(imageView);

        // The PagerAdapter contract makes the adapter add its own page to the container before
        // returning it.
        container.addView(page, 0);
        return page;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This works because the key object and the page view are the same instance.
        return view.equals(object);
    }
}
