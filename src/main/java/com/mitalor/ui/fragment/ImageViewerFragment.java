/*
 * Displays one image from a URL in a zoomable PhotoView. newInstance puts the URL into the
 * arguments, onCreate copies it into imageURL, and onViewCreated has Glide load it into the view,
 * scaled to fit inside it.
 */
package com.mitalor.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.chrisbanes.photoview.PhotoView;
import com.mitalor.GlideApp;
import com.mitalor.R;

public class ImageViewerFragment extends Fragment {

    private static final String ARG_IMG_URL = "url";
    private String imageURL;

    public ImageViewerFragment() {
    }

    public static ImageViewerFragment newInstance(String url) {
        ImageViewerFragment fragment = new ImageViewerFragment();
        Bundle args = new Bundle();
        args.putString(ARG_IMG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the fragment is built through the bare constructor, imageURL
        // stays null and null is what Glide is asked to load.
        if (getArguments() != null) {
            imageURL = getArguments().getString(ARG_IMG_URL);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PhotoView imgHolder = view.findViewById(R.id.imageView);

        // Passing this fragment to with() ties the Glide request to the fragment's lifecycle, so
        // the load follows the fragment's start, stop and destroy.
        GlideApp.with(this).load(imageURL).fitCenter().into(imgHolder);
    }
}
