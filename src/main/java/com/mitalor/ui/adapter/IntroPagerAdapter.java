/*
 * Pages a list of image URLs in a ViewPager, inflating the shared slide layout for each one and
 * loading the URL with Glide scaled to fit inside the view. Each page view is also its own key
 * object, which destroyItem and isViewFromObject rely on.
 */
package com.mitalor.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mitalor.GlideApp;
import com.mitalor.R;

import java.util.List;

public class IntroPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> imageUrls;
    private LayoutInflater inflater;

    public IntroPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the page view that instantiateItem returned.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.layout_image_slide, container, false);
        ImageView imageView = page.findViewById(R.id.iv_slider);

        // Pages map one-to-one onto list positions, matching getCount.
        String image = imageUrls.get(position);

        GlideApp.with(context)
                .load(image)
                .centerInside()
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(imageView);

        // The PagerAdapter contract makes the adapter add its own page to the container before
        // returning it.
        container.addView(page, 0);
        return page;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view.equals(object);
    }
}
