/*
 * Loads one user's profile by the id passed in the intent and shows avatar, name, badge, bio and
 * location. getProfileInfo runs the request on the io scheduler and shows a progress bar while it
 * runs. On success it hands the user to populateUI. On failure showError offers a Reload that
 * repeats the request for the same stored id. Requests are held in compositeDisposable so they can
 * be dropped when the screen closes.
 */
package com.mitalor.ui.activity;

import agency.tango.android.avatarview.IImageLoader;
import agency.tango.android.avatarview.views.AvatarView;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.UserModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.views.GlideLoader;
import com.mitalor.utils.ConnectionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class ProfileActivity extends AppCompatActivity {

    public static final String TAG = "ProfileActivity";

    private AvatarView mProfileImage;
    private AppCompatTextView mProfileName;
    private TextView mProfileLocation;
    private TextView mProfileBio;
    private ProgressBar mProgressBar;
    /**
     * Read once from the intent and kept so that Reload can repeat the same request.
     */
    private int userId;

    private CompositeDisposable compositeDisposable;
    private IImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Defaults to 0 when the extra is missing, and the request is still sent with that id.
        userId = getIntent().getIntExtra(StringConstants.USER_ID, 0);
        compositeDisposable = new CompositeDisposable();

        imageLoader = new GlideLoader();
        mProfileImage = findViewById(R.id.iv_profile_image);
        mProfileName = findViewById(R.id.tv_profile_name);
        mProfileLocation = findViewById(R.id.tv_profile_location);
        mProfileBio = findViewById(R.id.tv_profile_bio);
        mProgressBar = findViewById(R.id.loader_profile);

        findViewById(R.id.iv_back).setOnClickListener(view -> ProfileActivity.this.finish());

        getProfileInfo(userId);
    }

    /**
     * Drops the pending profile request and flushes queued Mixpanel events before the screen goes
     * away.
     */
    @Override
    protected void onDestroy() {
        compositeDisposable.dispose();
        ((MyApplication) getApplication()).getMixpanel().flush();
        super.onDestroy();
    }

    private void getProfileInfo(int userId) {
        compositeDisposable.add(RetrofitClient.getUgcApiService()
                .getUserProfile(userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mProgressBar.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mProgressBar.setVisibility(View.GONE))
                .subscribe(profileResponse -> populateUI(profileResponse.getUser()),
                        e -> {
                            // Online failures show the exception's own message, offline ones the
                            // no-internet text; both are also logged.
                            showError((ConnectionManager.isNetworkAvailable()
                                    ? "Error: " + e.getLocalizedMessage()
                                    : getString(R.string.no_internet)));
                            Log.e(TAG, "Error " + e.getLocalizedMessage());
                        }));
    }

    private void populateUI(UserModel profile) {
        // A response may land after the activity is gone; populating views then is skipped.
        if (isDestroyed())
            return;

        imageLoader.loadImage(mProfileImage, profile.getProfilePic(),
                profile.getName(),
                40);

        mProfileName.setText(profile.getName());

        // The local-expert badge wins when both flags are set; with neither, no badge drawable is
        // set at all.
        if (profile.getLocalExpert()) {
            mProfileName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_local_expert_badge, 0);
        } else if (profile.getInfluencer()) {
            mProfileName.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_influencer_badge, 0);
        }

        // The bio is set without a null check.
        mProfileBio.setText(profile.getBio());

        // Only a null area hides the location row; an empty string still shows the pin icon with
        // no text.
        if (profile.getAreaRoad() != null) {
            mProfileLocation.setText(profile.getAreaRoad());
            mProfileLocation.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_location_black,
                    0, 0, 0);
        } else
            mProfileLocation.setVisibility(View.GONE);
    }

    /**
     * The indefinite snackbar stays until Reload is tapped, which reruns getProfileInfo with the
     * stored userId.
     */
    private void showError(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_view_profile_parent),
                message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.reload), view -> getProfileInfo(userId));
        snackbar.show();
    }
}
