/*
 * Shows a story's media list full-screen in a swipeable pager, starting at the position passed in
 * the intent. Each page is an image, video or YouTube fragment chosen by the medium's file type.
 * Arrow buttons step through the pages, and Back first leaves landscape before closing. The screen
 * is kept on between onStart and onStop.
 */
package com.mitalor.ui.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.StoryModel;
import com.mitalor.model.UgcMedium;
import com.mitalor.ui.fragment.ImageViewerFragment;
import com.mitalor.ui.fragment.VideoViewerFragment;
import com.mitalor.ui.fragment.YoutubeViewerFragment;
import com.mitalor.ui.views.HackyViewPager;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class MediaViewerActivity extends AppCompatActivity {
    private StoryModel storyModel;
    private ImageView ivPrev,ivNext;

    @Override
    public void onBackPressed() {
        // If landscape was requested, Back only returns the screen to portrait; a second Back
        // closes the activity.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_viewer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The story extra is used right away through getUgcMedia, so the launching intent must
        // carry it.
        storyModel = getIntent().getParcelableExtra(StringConstants.STORY_MODEL);
        int position = getIntent().getIntExtra(StringConstants.POSITION,0);

        HackyViewPager mViewPager = findViewById(R.id.viewPager);
        CircleIndicator mIndicator = findViewById(R.id.circleIndicator);
        MediaPagerAdapter adapter = new MediaPagerAdapter(getSupportFragmentManager(), storyModel.getUgcMedia());
        mViewPager.setAdapter(adapter);
        // Up to five pages on each side stay alive, so nearby video fragments are not recreated
        // while swiping.
        mViewPager.setOffscreenPageLimit(5);
        mIndicator.setViewPager(mViewPager);
        mViewPager.setCurrentItem(position);
        findViewById(R.id.ivBack).setOnClickListener(v -> onBackPressed());

        ivPrev = findViewById(R.id.ivPrev);
        ivNext = findViewById(R.id.ivNext);

        ivPrev.setOnClickListener(v -> {
            int pos = mViewPager.getCurrentItem()-1;
            // On the first page the previous index is -1, so the tap is ignored.
            if(pos!=-1){
                mViewPager.setCurrentItem(pos);
            }
        });
        ivNext.setOnClickListener(v -> {
            int pos = mViewPager.getCurrentItem()+1;
            if(pos<=adapter.getCount()){
                mViewPager.setCurrentItem(pos);
            }
        });

        // With fewer than two media items both arrows are hidden.
        if(storyModel.getUgcMedia().size()<2){
            ivPrev.setVisibility(View.GONE);
            ivNext.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // The keep-screen-on flag set here is cleared in onStop, so it applies only while the
        // viewer is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * FragmentPagerAdapter keeps created fragments in the manager, so getItem runs only for pages
     * not already present.
     */
    class MediaPagerAdapter extends FragmentPagerAdapter {
        List<UgcMedium> media;

        MediaPagerAdapter(FragmentManager supportFragmentManager, List<UgcMedium> media) {
            super(supportFragmentManager);
            this.media = media;
        }

        @Override
        public int getCount() {
            return media.size();
        }

        @Override
        public Fragment getItem(int i) {
            UgcMedium model = media.get(i);
            Fragment fragment;
            // "img", compared case-insensitively, gives an image page and "video" gives a video
            // page; any other type is treated as a YouTube file.
            if (model.getFileType().equalsIgnoreCase("img")) {
                fragment = ImageViewerFragment.newInstance(model.getFile());
            }
            else if(model.getFileType().equalsIgnoreCase("video")){
                // When a dash file exists, it is played with the flag set to true; otherwise the
                // plain file is used with the flag false.
                if(model.getDashFile()==null) {
                    fragment = VideoViewerFragment.newInstance(model.getFile(),false, storyModel,i);
                }
                else {
                    fragment = VideoViewerFragment.newInstance(model.getDashFile(),true, storyModel,i);
                }
            }
            else {
                   fragment = YoutubeViewerFragment.newInstance(model.getFile(), storyModel,i);
            }
            return fragment;
        }
    }

}
