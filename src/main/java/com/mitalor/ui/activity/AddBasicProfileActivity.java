/*
 * Collects name and gender on screen and, in the background, the device's coordinates and a street
 * address, then posts them as the user's basic profile. Location starts in onCreate: the last
 * known fix fills mLatitude and mLongitude and is sent to GeoCoderIntentService, whose reply lands
 * in onReceiverResult and sets areaRoad. Submitting validates the form, posts the profile,
 * optionally posts a waiting comment, stores the returned user in SessionManager and then routes
 * onward in updateUI. Whatever location data has arrived by submit time is sent, even if the
 * geocoder has not answered yet.
 */
package com.mitalor.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.mitalor.AddressReceiver;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.network.RetrofitClient;
import com.mitalor.service.GeoCoderIntentService;
import com.mitalor.utils.ActivityUtil;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.ConnectionManager;
import com.mitalor.utils.PermissionUtils;
import com.mitalor.utils.SessionManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

/**
 * The first profile of a signed-in user: name, gender and location, posted with postBasicProfile.
 * Opened from a comment (extras "storyId", "fromUgc" holding the comment text and "fromComment"),
 * it posts that comment once the profile is saved and goes back to the story.
 */
public class AddBasicProfileActivity extends AppCompatActivity implements AddressReceiver.Receiver {

    private static final String TAG = "AddBasicProfileActivity";
    /**
     * Ties the permission prompt to onRequestPermissionsResult; results for any other request code
     * are ignored there.
     */
    private static final int LOCATION_PERMISSION_CODE = 333;

    private SessionManager sessionManager;
    private EditText mUserName, mUserGender;
    private TextInputLayout mUserNameLayout, mUserGenderLayout;
    private ProgressBar mProgressBar;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Stay 0 until a fix arrives and are posted as they are.
     */
    private double mLatitude, mLongitude;
    private AddressReceiver mAddressResultReceiver;
    /**
     * Null until the geocoder replies with success; posted as it is.
     */
    private String areaRoad;
    private CompositeDisposable compositeDisposable;
    private boolean fromComment;
    private String storyId;
    /**
     * Comment text carried in from CommentsActivity; null when the screen was not opened from a
     * comment, which skips the second request in submitBasicProfile.
     */
    private String pendingComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_basic_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.create_profile));
        }

        sessionManager = SessionManager.getInstance();
        compositeDisposable = new CompositeDisposable();
        // Set up before getLastLocation below, which passes this receiver on to the geocoding
        // service.
        mAddressResultReceiver = new AddressReceiver();
        mAddressResultReceiver.setReceiver(this);
        fromComment = getIntent().getBooleanExtra(StringConstants.FROM_COMMENT, false);
        storyId = getIntent().getStringExtra(StringConstants.STORY_ID);
        pendingComment = getIntent().getStringExtra(StringConstants.COMMENT);

        mUserName = findViewById(R.id.et_user_name);
        mUserGender = findViewById(R.id.et_user_gender);
        mUserNameLayout = findViewById(R.id.til_user_name);
        mUserGenderLayout = findViewById(R.id.til_user_gender);
        mProgressBar = findViewById(R.id.progress_add_profile);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // Location is fetched early so coordinates and area are likely ready by the time the form
        // is submitted.
        if (PermissionUtils.locationPermissionGranted()) {
            getLastLocation();
        } else {
            // Without permission the lookup waits for onRequestPermissionsResult; the form can
            // still be filled meanwhile.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        }

        // Tapping the gender field opens a two-choice dialog that fills it.
        mUserGender.setOnClickListener(v -> showGenderDialog());
        // Reports the name each time the field loses focus.
        mUserName.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                Analytics.reportBasicProfileNameFilled(mUserName.getText().toString().trim());
        });

        findViewById(R.id.btn_submit_profile).setOnClickListener(v -> {
            Analytics.reportBasicProfileSubmitTapped(mUserName.getText().toString().trim(), mUserGender.getText().toString().trim());
            validateUserInput();
        });
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels any request still in flight, so its callbacks cannot touch the views
        // of a destroyed activity.
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        ((MyApplication) getApplication()).getMixpanel().flush();
        // Detached so a geocoder result that arrives after destruction does not call back here.
        mAddressResultReceiver.setReceiver(null);
        super.onDestroy();
    }

    @Override
    public void onReceiverResult(int resultCode, Bundle resultData) {
        // A result code of 0 is a found address; any other code leaves areaRoad as it was.
        if (resultCode == StringConstants.SUCCESS_RESULT) {
            areaRoad = resultData.getString(StringConstants.ADDRESS_DATA_KEY1);
        }
    }

    /**
     * Queues the geocoding with the application context; the reply comes back through
     * mAddressResultReceiver, which onDestroy detaches.
     */
    private void convertLocationToAddress(Location location) {
        Intent intent = new Intent(this, GeoCoderIntentService.class);
        intent.putExtra(StringConstants.RECEIVER, mAddressResultReceiver);
        intent.putExtra(StringConstants.LOCATION_DATA_EXTRA, location);
        GeoCoderIntentService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * Callers run this only once the location permission is granted.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // No cached fix leaves the coordinates at 0 and areaRoad null.
                    if (location != null) {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                        convertLocationToAddress(location);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this screen's own request starts the lookup; a denial leaves the
        // coordinates at 0 until validateUserInput asks again.
        if (requestCode == LOCATION_PERMISSION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            getLastLocation();
    }

    private void showGenderDialog() {
        // The chosen label text, not an index, goes into the field and later to the server.
        final CharSequence[] types = {getString(R.string.male), getString(R.string.female)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setItems(types, (dialog, which) -> {
            mUserGender.setText(types[which]);
            Analytics.reportBasicProfileGenderFilled(mUserName.getText().toString().trim(), types[which].toString());
            dialog.dismiss();
        });
        builder.create().show();
    }

    /**
     * Name, then gender, then the location permission; the first one missing stops the submit.
     */
    private void validateUserInput() {
        String name = mUserName.getText().toString().trim();
        String gender = mUserGender.getText().toString().trim();

        if (name.isEmpty()) {
            mUserNameLayout.setError(getString(R.string.no_name_given));
            return;
        }
        // Each error is cleared as its check passes, so an earlier message does not linger.
        mUserNameLayout.setError(null);

        if (gender.isEmpty()) {
            mUserGenderLayout.setError(getString(R.string.no_gender_given));
            return;
        }
        mUserGenderLayout.setError(null);

        // Checked again here since permission may have been refused in onCreate; a grant now
        // starts getLastLocation, but the user has to tap submit again.
        if (!PermissionUtils.locationPermissionGranted()) {
            ActivityUtil.showMessageSnack(this, getString(R.string.location_mandatory), R.id.layout_basic_profile_parent);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
            return;
        }

        Analytics.reportBasicProfileSubmitted(name, gender);
        Analytics.setMixpanelPeopleProp("name", name);
        Analytics.setMixpanelPeopleProp("gender", gender);
        submitBasicProfile(name, gender);
    }

    /**
     * A pending comment is posted after the profile. Its failure is only logged, so the user
     * still goes on with the profile saved.
     */
    private void submitBasicProfile(String name, String gender) {
        // postBasicProfile runs first and flatMap chains the comment post only after it succeeds;
        // map and onErrorReturn both hand back the profile response, so the success path gets the
        // profile whether the comment post worked or not.
        compositeDisposable.add(RetrofitClient.getUgcApiService()
                .postBasicProfile(name, gender, mLatitude, mLongitude, areaRoad)
                .flatMap(profileResponse -> pendingComment == null
                        ? Single.just(profileResponse)
                        : RetrofitClient.getUgcApiService().postStoryComment(storyId, pendingComment)
                        .map(responseBody -> profileResponse)
                        .onErrorReturn(throwable -> {
                            Log.e(TAG, "Error " + throwable.getLocalizedMessage());
                            return profileResponse;
                        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mProgressBar.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mProgressBar.setVisibility(View.GONE))
                .subscribe(profileResponse -> {
                    sessionManager.setKeyUserData(profileResponse.getUser());
                    sessionManager.setKeyBasicProfileAdded();
                    updateUI();
                }, throwable -> {
                    ActivityUtil.showMessageSnack(this, getString(ConnectionManager.isNetworkAvailable() ? R.string.general_error : R.string.no_internet), R.id.layout_basic_profile_parent);
                    Log.e(TAG, " Error " + throwable.getLocalizedMessage());
                }));
    }

    /**
     * Back to the story the comment came from, else on to district selection when no district is
     * stored yet, else to the main screen.
     */
    private void updateUI() {
        Intent intent;
        if (fromComment) {
            intent = new Intent(this, UGCDetailActivity.class);
            intent.putExtra(StringConstants.STORY_ID, storyId);
            intent.putExtra(StringConstants.FROM_COMMENT, true);
            // A story screen already open below is brought back and reloads through onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        } else if (sessionManager.getKeyDistrictId() == 0) {
            intent = new Intent(this, DistrictSelectionActivity.class);
            // The phone number is passed along as received; it is null if this screen did not get
            // one.
            intent.putExtra(StringConstants.PHONE_NUMBER, getIntent().getStringExtra(StringConstants.PHONE_NUMBER));
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        // finish removes this form from the back stack so Back does not return to it.
        finish();
    }
}
