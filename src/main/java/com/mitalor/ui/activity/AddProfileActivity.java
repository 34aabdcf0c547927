/*
 * Collects a name, age, gender, bio, profile photo and the device location, then posts them as a
 * profile, optionally together with a pending story. onCreate wires the views, fills the fields
 * from the session's stored user, and either reads the last known location or asks for location
 * permission. The location is stored in mLatitude/mLongitude and handed to GeoCoderIntentService,
 * whose address comes back through onReceiverResult into areaRoad. Tapping the picture goes
 * through permission checks to showIntent, which opens a chooser of camera and gallery apps;
 * onActivityResult turns the chosen Uri into filePath and a random imageFileName. Submitting runs
 * validateUserInput and then submitProfile or submitProfileAndStory, which start the photo upload,
 * post getUserInputData, store the returned user in the session and finish with RESULT_OK, sending
 * whatever location, address and photo had arrived by then.
 */
package com.mitalor.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.util.Pair;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.mitalor.AddressReceiver;
import com.mitalor.GlideApp;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.awshelper.AwsUploader;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.ProfileModel;
import com.mitalor.model.UgcPostModel;
import com.mitalor.model.UserModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.service.GeoCoderIntentService;
import com.mitalor.utils.ActivityUtil;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.ConnectionManager;
import com.mitalor.utils.FileUtils;
import com.mitalor.utils.PermissionUtils;
import com.mitalor.utils.SessionManager;
import com.mitalor.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements AddressReceiver.Receiver so the geocoding service can pass the resolved address back
 * to this activity through onReceiverResult.
 */
public class AddProfileActivity extends AppCompatActivity implements AddressReceiver.Receiver {

    private static final String TAG = "AddProfileActivity";
    /**
     * The three request codes are distinct so onActivityResult and onRequestPermissionsResult can
     * tell which request returned: the image chooser, the camera plus storage request, and the
     * location request.
     */
    private static final int CHOOSE_IMAGE = 111;
    private static final int REQUEST_MULTIPLE_PERMISSIONS = 222;
    private static final int LOCATION_PERMISSION_CODE = 333;

    private SessionManager sessionManager;
    private EditText mUserName, mUserAge, mUserGender, mUserDescription;
    private TextInputLayout mUserNameLayout, mUserAgeLayout,
                                mUserGenderLayout, mUserDescriptionLayout;
    private ImageView mUserPicture;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Both stay 0.0 until a location arrives, and getUserInputData sends them as they are at
     * submit time.
     */
    private double mLatitude, mLongitude;
    private AddressReceiver mAddressResultReceiver;
    private ProgressBar mProgressBar;
    private AwsUploader awsUploader;
    /**
     * Local path of the picked photo; null means no new photo, which makes uploadProfilePic skip
     * the upload and getUserInputData leave the stored picture key unchanged.
     */
    private String filePath;
    private CompositeDisposable compositeDisposable;
    private boolean fromUgc;
    /**
     * Set together with filePath on each pick as 21 random characters plus ".jpg", and shared by
     * the upload key and the posted key.
     */
    private String imageFileName;
    private Uri cameraImageFileUri;
    private UgcPostModel ugcDataModel;
    /**
     * Address text from the geocoder; null until a success result arrives.
     */
    private String areaRoad;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == CHOOSE_IMAGE) {
            Uri result;
            // Gallery apps return the picked image as the data Uri; a camera that wrote to
            // EXTRA_OUTPUT may return data without a Uri, so the saved camera file is used
            // instead, and with neither nothing changes.
            if (resultCode == Activity.RESULT_OK && data != null) {
                if (data.getData() == null) {
                    if (cameraImageFileUri != null) {
                        result = cameraImageFileUri;
                    } else
                        return;
                } else {
                    result = data.getData();
                }
                showProfileImage(result);
            } else if (resultCode == Activity.RESULT_OK && cameraImageFileUri != null) {
                result = cameraImageFileUri;
                showProfileImage(result);
            }
        }
    }

    private void showProfileImage(Uri result) {
        // A null path also clears any earlier pick, so no photo is uploaded or posted until a
        // readable image is chosen.
        filePath = FileUtils.getRealPathFromURI(this, result);
        if (filePath != null) {
            // A fresh random name on every pick gives each upload its own key under
            // "profilePics/".
            imageFileName = StringUtils.randomString(21) + ".jpg";
            GlideApp.with(this)
                    .load(filePath)
                    .placeholder(getResources()
                            .getDrawable(R.drawable.ic_user))
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(mUserPicture);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The activity can be destroyed while the camera app is in front; saving the Uri lets the
        // restore in onCreate find the photo file when the result returns.
        outState.putParcelable("cameraImageFileUri", cameraImageFileUri);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Finishing here sets no result, so the caller receives RESULT_CANCELED.
        toolbar.setNavigationOnClickListener(v -> finish());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(getString(R.string.create_profile));
        }

        sessionManager = SessionManager.getInstance();
        awsUploader = new AwsUploader(this);
        compositeDisposable = new CompositeDisposable();
        mAddressResultReceiver = new AddressReceiver();
        // Routes the geocoder's result to onReceiverResult; onDestroy unhooks it again.
        mAddressResultReceiver.setReceiver(this);
        // ugcData is used only when fromUgc is true, so it may be absent otherwise.
        ugcDataModel = getIntent().getParcelableExtra(StringConstants.UGC_DATA);
        fromUgc = getIntent().getBooleanExtra(StringConstants.FROM_UGC, false);
        // The camera may still be writing the photo when the screen is recreated
        if (savedInstanceState != null) {
            cameraImageFileUri = savedInstanceState.getParcelable("cameraImageFileUri");
        }

        mUserName = findViewById(R.id.et_user_name);
        mUserAge = findViewById(R.id.et_user_age);
        mUserGender = findViewById(R.id.et_user_gender);
        mUserDescription = findViewById(R.id.et_user_desc);
        mUserNameLayout = findViewById(R.id.til_user_name);
        mUserAgeLayout = findViewById(R.id.til_user_age);
        mUserGenderLayout = findViewById(R.id.til_user_gender);
        mUserDescriptionLayout = findViewById(R.id.til_user_desc);
        mUserPicture = findViewById(R.id.iv_profile_image);
        mProgressBar = findViewById(R.id.progress_add_profile);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        // If permission is missing, onRequestPermissionsResult calls getLastLocation once the user
        // grants it.
        if (PermissionUtils.locationPermissionGranted()) {
            getLastLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        }

        previewDefaultData();

        // The picture and the add-image icon share one flow: open the chooser with both sources
        // when both permissions are held, otherwise request only the missing ones.
        mUserPicture.setOnClickListener(v -> {
            if (PermissionUtils.storagePermissionGranted() && PermissionUtils.cameraPermissionGranted())
                showIntent(true, true);
            else
                checkAndRequestPermissions();
        });

        // Gender is picked from a dialog rather than typed.
        mUserGender.setOnClickListener((View v) -> showGenderDialog());

        findViewById(R.id.iv_add_profile_image).setOnClickListener(v -> {
            if (PermissionUtils.storagePermissionGranted() && PermissionUtils.cameraPermissionGranted())
                showIntent(true, true);
            else
                checkAndRequestPermissions();
        });
        findViewById(R.id.btn_submit_profile).setOnClickListener(v -> {
            // Reported on every tap before validation, so failed attempts are counted too.
            Analytics.reportProfileSubmitButtonTapped(mUserName.getText().toString().trim(), mUserAge.getText().toString().trim(), mUserGender.getText().toString().trim(), mUserDescription.getText().toString().trim());
            validateUserInput();
        });

        // Each field reports when it loses focus, passing along the fields above it as well.
        mUserName.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                Analytics.reportProfileUserNameFilled(mUserName.getText().toString().trim());
        });
        mUserAge.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                Analytics.reportProfileAgeFilled(mUserName.getText().toString().trim(), mUserAge.getText().toString().trim());
        });
        mUserGender.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                Analytics.reportProfileGenderFilled(mUserName.getText().toString().trim(), mUserAge.getText().toString().trim(), mUserGender.getText().toString().trim());
        });
        mUserDescription.setOnFocusChangeListener((view, hasFocus) -> {
            if (!hasFocus)
                Analytics.reportProfileBioFilled(mUserName.getText().toString().trim(), mUserAge.getText().toString().trim(), mUserGender.getText().toString().trim(), mUserDescription.getText().toString().trim());
        });

        Analytics.reportAddProfileScreenShown();
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels in-flight requests so their callbacks do not run on a finished
        // activity; the flush sends analytics events still queued.
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        ((MyApplication) getApplication()).getMixpanel().flush();
        // Detaching stops a late geocoder result from reaching this destroyed activity.
        if (mAddressResultReceiver != null) {
            mAddressResultReceiver.setReceiver(null);
            mAddressResultReceiver = null;
        }

        super.onDestroy();
    }

    /**
     * Asks only for permissions not yet held; if both are already held, no request is made.
     */
    private void checkAndRequestPermissions() {
        List<String> listPermission = new ArrayList<>();

        if (!PermissionUtils.storagePermissionGranted())
            listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (!PermissionUtils.cameraPermissionGranted())
            listPermission.add(Manifest.permission.CAMERA);

        if (!listPermission.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermission.toArray(new String[listPermission.size()]), REQUEST_MULTIPLE_PERMISSIONS);
        }
    }

    @Override
    public void onReceiverResult(int resultCode, Bundle resultData) {

        // Only a success code replaces areaRoad, so a failed lookup keeps the previous value,
        // which is null at first.
        String addressOutput = resultData.getString(StringConstants.ADDRESS_DATA_KEY1);
        if (resultCode == StringConstants.SUCCESS_RESULT) {
            areaRoad = addressOutput;
        }
    }

    /**
     * The receiver and the Location travel in the Intent; enqueueWork hands it to the service to
     * run in the background.
     */
    private void convertLocationToAddress(Location location) {
        Intent intent = new Intent(this, GeoCoderIntentService.class);
        intent.putExtra(StringConstants.RECEIVER, mAddressResultReceiver);
        intent.putExtra(StringConstants.LOCATION_DATA_EXTRA, location);
        GeoCoderIntentService.enqueueWork(getApplicationContext(), intent);
    }

    /**
     * Callers reach this only after the location permission check in onCreate or a grant in
     * onRequestPermissionsResult, hence the lint suppression.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // The last known location can be null, for example with no recent fix; the
                    // coordinates then stay 0.0 and no geocoding starts.
                    if (location != null) {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                        convertLocationToAddress(location);
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {

            case REQUEST_MULTIPLE_PERMISSIONS:
                // The map is seeded with PERMISSION_GRANTED, so a permission left out of the
                // request counts as granted. This matches checkAndRequestPermissions,
                // which asks only for permissions that are still missing.
                HashMap<String, Integer> mapPermissions = new HashMap<>();
                mapPermissions.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                mapPermissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty result array, which the platform gives when the request was
                // interrupted, does nothing.
                if (grantResults.length > 0) {
                    // Overwrites the seeded values with the real outcome of each permission
                    // actually requested.
                    for (int i = 0; i < permissions.length; i++)
                        mapPermissions.put(permissions[i], grantResults[i]);

                    // Both held opens both sources; otherwise a rationale for either one means the
                    // user denied without "don't ask again", and a lone grant shows only that
                    // source.
                    if (mapPermissions.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                            && mapPermissions.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        showIntent(true, true);
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // If neither permission is held in this case, nothing opens and the user
                        // can tap again to be asked again.
                        if (PermissionUtils.storagePermissionGranted() || PermissionUtils.cameraPermissionGranted()) {
                            // Arguments go camera first, storage second, matching showIntent's
                            // parameters.
                            showIntent(PermissionUtils.cameraPermissionGranted(), PermissionUtils.storagePermissionGranted());
                        }
                    } else if (PermissionUtils.cameraPermissionGranted()) {
                        showIntent(true, false);
                    } else if (PermissionUtils.storagePermissionGranted()) {
                        showIntent(false, true);
                    } else {
                        // With neither permission held and no rationale to show, the app can only
                        // point the user to its settings page.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("Go to app settings and enable permissions");

                        builder.setPositiveButton(
                                "Go to settings",
                                (dialog, id) -> {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // A "package:" Uri with this app's package name opens this
                                    // app's own details screen.
                                    Uri uri = Uri.fromParts("package", AddProfileActivity.this.getPackageName(), null);
                                    intent.setData(uri);
                                    AddProfileActivity.this.startActivity(intent);
                                });
                        builder.setNegativeButton(
                                "Cancel",
                                (dialog, id) -> dialog.dismiss());
                        builder.create();
                        builder.show();
                    }
                }
                break;

            case LOCATION_PERMISSION_CODE:
                // Only one permission was requested under this code, so the first result decides.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    getLastLocation();
                break;
        }
    }

    private void previewDefaultData() {
        // With no stored user, the fields stay empty and the picture keeps its layout default.
        UserModel user = sessionManager.getKeyUserData();
        if (user != null) {
            mUserName.setText(user.getName());
            mUserAge.setText(user.getAge());
            mUserGender.setText(user.getGender());
            mUserDescription.setText(user.getBio());
            GlideApp.with(this)
                    .load(user.getProfilePic())
                    .placeholder(getResources()
                            .getDrawable(R.drawable.ic_user))
                    .apply(RequestOptions.circleCropTransform())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(mUserPicture);
        }
    }

    /**
     * Builds one explicit Intent per camera activity and per gallery activity found, so each app
     * shows as its own entry in the chooser; a source whose permission flag is false is left out.
     */
    private void showIntent(Boolean cameraPermission, Boolean storagePermission) {
        List<Intent> intentList = new ArrayList<>();
        Intent pickIntent = new Intent(Intent.ACTION_PICK);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        pickIntent.setType("image/*");


        if (cameraPermission) {
            List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(takePhotoIntent, 0);
            for (ResolveInfo res : listCam) {
                Intent intent = new Intent(takePhotoIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                File photoFile = FileUtils.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
                if (photoFile != null) {
                    cameraImageFileUri = Uri.fromFile(photoFile);
                    Uri photoURI = FileProvider.getUriForFile(AddProfileActivity.this,
                                            "com.mitalor.provider",
                                            photoFile);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    intentList.add(intent);
                }
            }
        }

        if (storagePermission) {
            List<ResolveInfo> listGallery = getPackageManager().queryIntentActivities(pickIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intent = new Intent(pickIntent);
                intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentList.add(intent);
            }
        }


        // Defaults to the last entry added, a gallery app when storage is allowed, otherwise a
        // camera app.
        Intent chooserIntent = intentList.get(intentList.size() - 1);

        // Prefer the system documents picker as the chooser's main entry
        for (Intent intent : intentList) {
            if (intent.getComponent().getClassName().equalsIgnoreCase("com.android.documentsui.DocumentsActivity")) {
                chooserIntent = intent;
                break;
            }
        }


        // The main entry is already the chooser's target, so removing it keeps it from being
        // listed twice.
        intentList.remove(chooserIntent);

        Intent openInChooser = Intent.createChooser(chooserIntent, "Select source");

        Parcelable[] intentArray = intentList.toArray(new Parcelable[intentList.size()]);
        // The remaining intents appear as extra chooser entries next to the main one.
        openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        // The chosen app's result returns to onActivityResult under CHOOSE_IMAGE.
        startActivityForResult(openInChooser, CHOOSE_IMAGE);

    }


    public void showGenderDialog() {
        // The gender field opens a dialog, so the keyboard from a previously focused field is
        // closed first.
        hideKeyboard();
        final CharSequence[] types = {getString(R.string.male), getString(R.string.female)};
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        // which indexes types, so 0 sets the male string and 1 the female string.
        builder.setItems(types, (dialog, which) -> {
            mUserGender.setText(types[which]);
            dialog.dismiss();
        });
        builder.create().show();
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Checks name, age, gender and bio in that order, stopping at the first empty one with its
     * error shown; fields that passed have their errors cleared.
     */
    private void validateUserInput() {
        String name = mUserName.getText().toString().trim();
        String age = mUserAge.getText().toString().trim();
        String gender = mUserGender.getText().toString().trim();
        String bio = mUserDescription.getText().toString().trim();

        if (name.isEmpty()) {
            mUserNameLayout.setError(getString(R.string.no_name_given));
            // The scroll is posted so it runs after the current UI pass, once the error text has
            // been added to the layout.
            new Handler().post(() -> findViewById(R.id.layout_profile_parent).scrollTo(0, mUserNameLayout.getTop()));
            return;
        }
        mUserNameLayout.setError(null);

        if (age.isEmpty()) {
            mUserAgeLayout.setError(getString(R.string.no_age_given));
            new Handler().post(() -> findViewById(R.id.layout_profile_parent).scrollTo(0, mUserAgeLayout.getTop()));
            return;
        }
        mUserAgeLayout.setError(null);

        if (gender.isEmpty()) {
            mUserGenderLayout.setError(getString(R.string.no_gender_given));
            new Handler().post(() -> findViewById(R.id.layout_profile_parent).scrollTo(0, mUserGenderLayout.getTop()));
            return;
        }
        mUserGenderLayout.setError(null);

        if (bio.isEmpty()) {
            mUserDescriptionLayout.setError(getString(R.string.no_description));
            new Handler().post(() -> findViewById(R.id.layout_profile_parent).scrollTo(0, mUserDescriptionLayout.getTop()));
            return;
        }
        mUserDescriptionLayout.setError(null);

        // Reached only when all four fields are non-empty.
        Analytics.reportProfileSubmitted(name, age, gender, bio);
        Analytics.setMixpanelPeopleProp("name", name);
        Analytics.setMixpanelPeopleProp("age", age);
        Analytics.setMixpanelPeopleProp("gender", gender);
        // fromUgc, read from the launching Intent, decides whether the story in ugcDataModel is
        // posted as well.
        if (fromUgc)
            submitProfileAndStory();
        else
            submitProfile();
    }

    /**
     * The photo upload starts first and is not waited on; the profile and story posts are zipped,
     * so success needs both responses and a failure of either goes to the error handler.
     */
    private void submitProfileAndStory() {
        uploadProfilePic();
        compositeDisposable.add(RetrofitClient.getUgcApiService().postProfileData(getUserInputData())
                .zipWith(RetrofitClient.getUgcApiService().postUgcStory(ugcDataModel), Pair::create)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mProgressBar.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mProgressBar.setVisibility(View.GONE))
                .subscribe(responses -> {
                    // responses.first is the profile reply, whose user replaces the one stored in
                    // the session.
                    sessionManager.setKeyProfileAdded();
                    if (responses.first != null)
                        sessionManager.setKeyUserData(responses.first.getUser());
                    setResult(Activity.RESULT_OK);
                    finish();
                }, throwable -> {
                    // Shows a general error when the network is up and a no-internet message when
                    // it is not; the screen stays open so the user can retry.
                    ActivityUtil.showMessageSnack(this, getString(ConnectionManager.isNetworkAvailable() ? R.string.general_error : R.string.no_internet), R.id.layout_add_profile_parent);
                    Log.e(TAG, " Error " + throwable.getLocalizedMessage());
                }));
    }


    private void submitProfile() {
        uploadProfilePic();
        compositeDisposable.add(RetrofitClient.getUgcApiService().postProfileData(getUserInputData())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mProgressBar.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mProgressBar.setVisibility(View.GONE))
                .subscribe(profileModel -> {
                    // The session is updated only for a non-null reply, but the activity still
                    // finishes with RESULT_OK.
                    if(profileModel != null) {
                        sessionManager.setKeyProfileAdded();
                        sessionManager.setKeyUserData(profileModel.getUser());
                    }
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }, throwable -> {
                    ActivityUtil.showMessageSnack(this, getString(ConnectionManager.isNetworkAvailable() ? R.string.general_error : R.string.no_internet), R.id.layout_add_profile_parent);
                    Log.e(TAG, " Error " + throwable.getLocalizedMessage());
                }));
    }

    private void uploadProfilePic() {
        if (filePath != null) {
            String destination = FileUtils.getDestinationPath(imageFileName);
            // The photo is shrunk into a destination file named after imageFileName, and that file
            // is what gets uploaded.
            String compressedPath = FileUtils.ShrinkBitmap(filePath, destination);
            // Same key shape as the one getUserInputData posts, so the server record points at the
            // uploaded object.
            String key = "profilePics/" + imageFileName;
            awsUploader.uploadProfilePicture(compressedPath, key);
            Analytics.reportProfilePhotoUploaded(mUserName.getText().toString().trim());
        }
    }

    /**
     * Reads the field texts again at submit time and adds the current location and areaRoad,
     * whether or not those have arrived.
     */
    private ProfileModel getUserInputData() {
        ProfileModel userData = new ProfileModel();
        // Age is sent as an int parsed from the field text.
        userData.setAge(Integer.parseInt(mUserAge.getText().toString()));
        userData.setName(mUserName.getText().toString());
        userData.setLatitude(mLatitude);
        userData.setLongitude(mLongitude);
        userData.setAreaRoad(this.areaRoad);
        userData.setGender(mUserGender.getText().toString());
        userData.setBio(mUserDescription.getText().toString());
        // The key is built from the same imageFileName as the one passed to the uploader, and is
        // sent only when a photo was picked, so the stored one stays otherwise.
        if (filePath != null) {
            userData.setProfilePic("profilePics/" + imageFileName);
        }

        return userData;
    }
}
