/*
 * Collects a user-generated post (a description, the device's last known location and photo or
 * video attachments) and submits it to one of two server endpoints. On creation it fetches a story
 * id. Each picked or captured file is previewed, queued for compression and upload under a random
 * name, and counted as pending until its upload succeeds or fails. Two lists are kept aligned, the
 * preview items and the server media entries, so that upload callbacks, which report a preview
 * index, can mark the preview and drop failed files from the post. Network calls run on RxJava io
 * threads, report on the main thread and are disposed in onDestroy.
 */
package com.mitalor.ui.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.awshelper.UploadStatusListener;
import com.mitalor.compresshelper.CompressStatusListener;
import com.mitalor.compresshelper.FileCompressionHandler;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.CompressionModel;
import com.mitalor.model.MediaAttachmentModel;
import com.mitalor.model.NewsStoryModel;
import com.mitalor.model.PostCategoryModel;
import com.mitalor.model.UgcPostMediaModel;
import com.mitalor.model.UgcPostModel;
import com.mitalor.model.Visual;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.adapter.MediaAttachAdapter;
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
import java.util.concurrent.atomic.AtomicInteger;

import retrofit2.HttpException;

/**
 * Acts as the listener for FileCompressionHandler, which is built with this activity in onCreate.
 * The upload success and failure callbacks are the ones that update the pending count and the
 * preview marks.
 */
public class UgcGenericActivity extends AppCompatActivity implements UploadStatusListener, CompressStatusListener {

    private static final String TAG = "UgcGenericActivity";

    /**
     * Shared by the camera photo and both gallery picks, so onActivityResult tells them apart by
     * whether the result carries a data Uri.
     */
    private static final int FILE_REQUEST_CODE = 66;
    /**
     * These two codes are permission request codes, not activity results. They let
     * onRequestPermissionsResult resume the gallery pick that asked for storage access.
     */
    private static final int SELECT_IMAGE_CODE = 88;
    private static final int SELECT_VIDEO_CODE = 99;
    private static final int VIDEO_MULTIPLE_REQUEST_PERMISSION = 101;
    private static final int REQUEST_VIDEO_CAPTURE = 102;
    private static final int CAMERA_MULTIPLE_REQUEST_PERMISSION = 77;
    private static final int LOCATION_PERMISSION_CODE = 141;
    /**
     * onActivityResult has no branch for this code, so coming back from the settings screen
     * changes nothing here.
     */
    private static final int REQUEST_PERMISSION_SETTING = 151;
    /**
     * A RESULT_OK from the profile screen means the story was posted there, and this activity then
     * finishes with RESULT_OK too.
     */
    private static final int UGC_REQUEST_CODE = 44;

    /**
     * Holds the file form of the last photo target. It is not cleared after use, and
     * onActivityResult reads it when the camera returns without a data Uri.
     */
    private Uri cameraImageFileUri;

    /**
     * Index of the newest preview item, or -1 before any file is accepted. It is handed to the
     * compression handler as the position that upload callbacks report back.
     */
    private int selectedPosition = -1;

    private Button mSubmitButton;

    private TextInputEditText mUgcDescription;

    private RelativeLayout mLoadingLayout;
    private TextInputLayout mUgcDescriptionLayout;

    /**
     * Number of accepted files not yet reported as uploaded or failed. Submitting is allowed only
     * when it is zero.
     */
    private AtomicInteger uploadCounter;

    private FusedLocationProviderClient mFusedLocationClient;
    /**
     * Both stay 0.0 until a last known location arrives, and a post sends whatever values are held
     * at submit time.
     */
    private double mLatitude;
    private double mLongitude;

    private SessionManager sessionManager;
    private CompositeDisposable mCompositeDisposable;
    private FileCompressionHandler compressionHandler;

    /**
     * Server-facing entries, one per accepted file whose upload has not failed, named with the
     * random upload name. The adapter does not show this list.
     */
    private List<UgcPostMediaModel> mMediaList = new ArrayList<>();
    /**
     * Preview items, one per accepted file in the order added, failed ones included. The adapter
     * shares this list, so an index here is also the adapter position that upload callbacks use.
     */
    private List<MediaAttachmentModel> mAttachedMediaList = new ArrayList<>();
    private MediaAttachAdapter mMediaAdapter;

    /**
     * Stays null until getUgcId succeeds. At that point storyIdLoaded becomes true and is never
     * reset.
     */
    private String mStoryId;
    private boolean storyIdLoaded = false;

    /**
     * Read from the launching intent. Its news flag picks the endpoint and payload shape, and its
     * texts fill the heading, hint and prefilled description.
     */
    private PostCategoryModel categoryModel;

    private boolean cameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    /*
     * Launch the camera to take a photo.
     */
    private void capturePictureFromCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = FileUtils.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);
        if (file != null) {
            cameraImageFileUri = Uri.fromFile(file);
            Uri photoURI = FileProvider.getUriForFile(this, "com.mitalor.provider", file);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            // Because EXTRA_OUTPUT is set, the camera writes the photo to that file and the result
            // intent may lack a data Uri. onActivityResult then falls back to cameraImageFileUri.
            startActivityForResult(intent, FILE_REQUEST_CODE);
        } else {
            // When the folder cannot be created no intent is launched, and the user sees no
            // message.
            Log.e(TAG, "Error: Image folder not created");
        }
    }

    /**
     * Runs only after the story id has loaded, so the live video's compression job receives a
     * non-null story id.
     */
    private void checkIsLive() {
        // attach a live video passed in with the intent, if any
        String uri = getIntent().getStringExtra(StringConstants.LIVE_VIDEO);
        if (uri != null) {
            prepareFileUpload(Uri.parse(uri));
        }
    }

    /**
     * Returns true when camera and storage permissions are both held. Otherwise it requests only
     * the missing ones and returns false. Type 1 uses the photo request code and any other value
     * the video one, so onRequestPermissionsResult knows which capture to start once access is
     * granted.
     */
    private boolean checkMultiplePermissions(int type) {
        List<String> permissionNeeded = new ArrayList<>();

        if (!cameraPermissionGranted()) {
            permissionNeeded.add(Manifest.permission.CAMERA);
        }

        if (!PermissionUtils.storagePermissionGranted()) {
            permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!permissionNeeded.isEmpty()) {

            String list[];

            if (type == 1) {
                list = permissionNeeded.toArray(new String[permissionNeeded.size()]);
                ActivityCompat.requestPermissions(this, list, CAMERA_MULTIPLE_REQUEST_PERMISSION);
            } else {
                list = permissionNeeded.toArray(new String[permissionNeeded.size()]);
                ActivityCompat.requestPermissions(this, list, VIDEO_MULTIPLE_REQUEST_PERMISSION);
            }

            return false;
        }
        return true;
    }

    /**
     * Callers reach this only after location permission is confirmed, in onStart or after a grant.
     * A null location, as when the device has no cached fix, leaves the earlier coordinates in
     * place.
     */
    @SuppressLint("MissingPermission")
    private void getLastLocation() {
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    if (location != null) {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                    }
                });
    }

    /**
     * Builds the news payload. Each visual path is the story id, a slash and the upload name; for
     * example, story id "s1" with file "abc.mp4" gives "s1/abc.mp4". Files whose uploads failed
     * are absent because uploadFailed removed them from mMediaList.
     */
    private NewsStoryModel getNews() {
        NewsStoryModel news = new NewsStoryModel();

        news.setScript(mUgcDescription.getText().toString());
        news.setStoryId(mStoryId);
        news.setLatitude(mLatitude);
        news.setLongitude(mLongitude);
        news.setDistrictId(sessionManager.getKeyDistrictId());

        List<Visual> visualList = new ArrayList<>();

        for (UgcPostMediaModel model: mMediaList) {
            Visual visual = new Visual(model.getFileType(), mStoryId + "/" + model.getFile(), null);
            visualList.add(visual);
        }
        news.setVisuals(visualList);
        return news;
    }

    /**
     * Shows the loading overlay while the request runs. On success it stores the id, marks it
     * loaded and attaches any live video. It does not submit, so the user taps submit again. On
     * failure the error snackbar's reload retries this call, because storyIdLoaded is still false.
     */
    private void getUgcId() {
        mCompositeDisposable.add(RetrofitClient.getUgcApiService().getUgcStoryId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mLoadingLayout.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mLoadingLayout.setVisibility(View.GONE))
                .subscribe(ugcStoryIdModel -> {
                    mStoryId = ugcStoryIdModel.getId();
                    storyIdLoaded = true;
                    checkIsLive();
                }, throwable -> {
                    Log.e(TAG, "Error "+throwable.getLocalizedMessage());
                    // The no-internet text is shown only when the network is unavailable; any
                    // other failure gets the general error.
                    showError(getString(ConnectionManager.isNetworkAvailable() ?
                            R.string.general_error : R.string.no_internet));
                }));
    }

    /**
     * Carries the same fields as getNews, but the media entries are sent as type and upload name,
     * without the story id prefix.
     */
    private UgcPostModel getUgcPost() {
        UgcPostModel ugcPostModel = new UgcPostModel();

        ugcPostModel.setScript(mUgcDescription.getText().toString());
        ugcPostModel.setStoryId(mStoryId);
        ugcPostModel.setLatitude(mLatitude);
        ugcPostModel.setLongitude(mLongitude);
        ugcPostModel.setDistrictId(sessionManager.getKeyDistrictId());
        ugcPostModel.setMedia(mMediaList);
        return ugcPostModel;
    }

    /**
     * The category's news flag picks the endpoint and the payload shape. A UGC post by a user
     * without a full profile goes to AddProfileActivity, which posts the profile and the story
     * together and answers UGC_REQUEST_CODE.
     */
    private void navigateUi() {
        if (!categoryModel.getNews()) {
            if (sessionManager.getKeyProfileAdded()) {
                postUgcStory(getUgcPost());
            } else {
                Intent intent = new Intent(this, AddProfileActivity.class);
                intent.putExtra(StringConstants.FROM_UGC, true);
                intent.putExtra(StringConstants.UGC_DATA, getUgcPost());
                startActivityForResult(intent, UGC_REQUEST_CODE);
            }
        } else {
            postNews(getNews());
        }
    }

    /**
     * On success it bumps the posted count, reports analytics, returns RESULT_OK and finishes. A
     * 403 shows the blocked message with no retry. Other errors offer reload, which calls
     * navigateUi again because the story id is already loaded.
     */
    private void postNews(NewsStoryModel newsModel) {
        mCompositeDisposable.add(RetrofitClient.getUgcApiService().postNews(newsModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mLoadingLayout.setVisibility(View.VISIBLE))
                .doAfterTerminate(()-> mLoadingLayout.setVisibility(View.GONE))
                .subscribe(res -> {
                    sessionManager.incrementUgcPostedCount();
                    Analytics.reportUgcPostSubmitted(mStoryId, mMediaList.size());
                    setResult(Activity.RESULT_OK);
                    finish();
                }, throwable -> {
                    // 403 means the user is blocked from posting
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 403) {
                        ActivityUtil.showMessageSnack(this, "User Blocked: Contact editor@newsdesk.example",
                                R.id.layout_ugc_parent);
                    } else {
                        Log.e(TAG, "Error "+throwable.getLocalizedMessage());
                        showError(getString(ConnectionManager.isNetworkAvailable() ?
                                R.string.general_error : R.string.no_internet));
                    }
                }));
    }

    /**
     * Follows the same success and error handling as postNews, against the UGC endpoint with the
     * UgcPostModel payload.
     */
    private void postUgcStory(UgcPostModel ugcPostModel) {
        mCompositeDisposable.add(RetrofitClient.getUgcApiService().postUgcStory(ugcPostModel)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mLoadingLayout.setVisibility(View.VISIBLE))
                .doAfterTerminate(()-> mLoadingLayout.setVisibility(View.GONE))
                .subscribe(res -> {
                    sessionManager.incrementUgcPostedCount();
                    Analytics.reportUgcPostSubmitted(mStoryId, mMediaList.size());
                    setResult(Activity.RESULT_OK);
                    finish();
                }, throwable -> {
                    // 403 means the user is blocked from posting
                    if (throwable instanceof HttpException && ((HttpException) throwable).code() == 403) {
                        ActivityUtil.showMessageSnack(this, "User Blocked: Contact editor@newsdesk.example",
                                R.id.layout_ugc_parent);
                    } else {
                        Log.e(TAG, "Error "+throwable.getLocalizedMessage());
                        showError(getString(ConnectionManager.isNetworkAvailable() ?
                                R.string.general_error : R.string.no_internet));
                    }
                }));
    }


    /**
     * Registers a picked or captured file. It is renamed to 21 random characters plus its
     * extension, e.g. "<21 chars>.mp4". The file is previewed and queued for compression and
     * upload. If the path cannot be resolved, or the type gets no preview, a toast is shown and
     * nothing is added.
     */
    private void prepareFileUpload(Uri fileUri) {

        String fileRealPath = FileUtils.getRealPathFromURI(getApplicationContext(), fileUri);

        if (fileRealPath != null) {

            String fileType = FileUtils.getTypeOfFile(fileRealPath);
            // The same random name goes into the server entry and the compression job, which ties
            // the uploaded object to the post entry.
            String filename = StringUtils.randomString(21) + "." + fileType;

            // The preview step must come first. It sets selectedPosition, which is passed to
            // startCompression below. On rejection neither list gains an entry, which keeps the
            // two lists aligned.
            if (!showFilePreview(fileRealPath, fileType, filename)) {
                Toast.makeText(this, "Invalid file type", Toast.LENGTH_SHORT).show();
                return;
            }

            // A type containing mp4 or 3gp counts as video. The other types the preview accepts
            // (png, jpg, jpeg) count as images.
            if (fileType.contains("mp4") || fileType.contains("3gp")) {
                mMediaList.add(new UgcPostMediaModel("video", filename));
            } else {
                mMediaList.add(new UgcPostMediaModel("img", filename));
            }

            CompressionModel compressionModel = new CompressionModel(filename, fileRealPath, fileType);

            // The count is raised before compression starts, so this file is counted before any
            // callback can decrement it.
            uploadCounter.incrementAndGet();
            compressionHandler.startCompression(compressionModel, selectedPosition, categoryModel.getNews(), mStoryId);
        } else {
            Toast.makeText(this, "Invalid file path", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Launches the system video recorder. onActivityResult takes the recording from the data Uri
     * of the result.
     */
    private void recordVideoFromCamera() {
        File file = FileUtils.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        if (file != null) {
            FileProvider.getUriForFile(this, "com.mitalor.provider", file);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(intent, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * Called from validateInput and from the error snackbars. Before the story id has loaded it
     * fetches the id; afterwards it submits the post.
     */
    private void reload() {
        if (this.storyIdLoaded) {
            navigateUi();
        } else {
            getUgcId();
        }
    }

    /**
     * Launch gallery for selecting an image.
     */
    private void selectImageFromGallery() {
        String[] mimeTypes = {"image/jpeg"};
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, FILE_REQUEST_CODE);
    }

    /**
     * Launch gallery for selecting a video.
     */
    private void selectVideoFromGallery() {
        String[] mimeTypes = {"video/mp4"};
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        startActivityForResult(intent, FILE_REQUEST_CODE);
    }

    private void showCompressionAndUploadProgress(int position) {
    }

    /**
     * The snackbar is indefinite, so it stays until dismissed or until its reload action is
     * tapped.
     */
    private void showError(String error) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_ugc_parent),
                error, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.reload), v -> reload());
        snackbar.show();
    }


    /**
     * Only png, jpg, jpeg, mp4 and 3gp files get a preview item, and only then is true returned.
     * The new item's index becomes selectedPosition, e.g. a list of size 3 gives 2.
     */
    private boolean showFilePreview(String fileRealPath, String type, String fileName) {
        // The checks match substrings, so any type text containing one of these extensions is
        // accepted.
        if (type.contains("png") || type.contains("jpg") || type.contains("jpeg") || type.contains("mp4") || type.contains("3gp")) {
            mAttachedMediaList.add(new MediaAttachmentModel(fileRealPath));
            mMediaAdapter.notifyItemInserted(mAttachedMediaList.size() - 1);
            selectedPosition = mAttachedMediaList.size() - 1;

            // The scroll is posted to the main thread queue, so it runs after this call returns
            // instead of during it.
            new Handler().post(() -> {
                findViewById(R.id.layout_parent).scrollTo(0, mSubmitButton.getBottom());
            });
            return true;
        }
        return false;
    }

    /**
     * Used when location was denied but the system still allows asking. Tapping OK requests the
     * permission again.
     */
    private void showLocationNecessarySnack() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_ugc_parent),
                getString(R.string.location_mandatory), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.ok), v -> ActivityCompat.requestPermissions(
                UgcGenericActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE));
        snackbar.show();
    }

    /**
     * Used when location was denied and the system no longer shows the prompt. Tapping OK opens
     * this app's details page in system settings.
     */
    private void showLocationSettingSnack() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_ugc_parent),
                getString(R.string.location_settings), Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        View view = snackbar.getView();
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.ok), v -> {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
        });
        snackbar.show();
    }

    /**
     * Only the preview is updated here; the matching server entry was already in mMediaList.
     */
    private void successfullyUploaded(int position) {
        mAttachedMediaList.get(position).setSuccess(true);
        mMediaAdapter.notifyItemChanged(position);
    }

    /**
     * Maps a preview index to its server entry by subtracting earlier failures, since each failure
     * removed one entry from mMediaList.
     */
    private void uploadFailed(int position) {
        // mMediaList holds the same files in the same order, less those that failed before
        int index = position;
        for (int i = 0; i < position; i++) {
            if (mAttachedMediaList.get(i).isFailure()) {
                index--;
            }
        }
        // For example, with four files and item 1 failed earlier, mMediaList holds the entries for
        // items 0, 2 and 3. A failure at position 3 gives index 3 - 1 = 2, which removes item 3's
        // entry.
        mMediaList.remove(index);
        // The preview item stays in the list and is only flagged, so later positions keep their
        // indexes.
        mAttachedMediaList.get(position).setFailure(true);
        mMediaAdapter.notifyItemChanged(position);
    }

    /**
     * Checks run in a fixed order: location permission first, then a non-empty description, then
     * reload.
     */
    private void validateInput() {
        if (!PermissionUtils.locationPermissionGranted()) {
            // Submission stops here. Granting only fetches the location, so the user has to tap
            // submit again.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_CODE);
        } else {
            if (mUgcDescription.getText().toString().isEmpty()) {
                mUgcDescriptionLayout.setError(getString(R.string.no_description));
                new Handler().post(() -> {
                    findViewById(R.id.layout_parent).scrollTo(0, mUgcDescriptionLayout.getTop());
                });
            } else {
                mUgcDescriptionLayout.setError(null);
                // Without a story id, reload asks for one first
                reload();
            }
        }
    }

    @Override
    public void completed() {

    }

    @Override
    public void failed() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Gallery picks return a data Uri. A camera photo may return an intent without one, in
        // which case the stored camera Uri is used.
        if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            Analytics.reportUgcMediaAdded();
            if (data.getData() != null) {
                prepareFileUpload(data.getData());
            } else if (cameraImageFileUri != null) {
                prepareFileUpload(cameraImageFileUri);
            }

        } else if (requestCode == FILE_REQUEST_CODE && resultCode == RESULT_OK &&
                cameraImageFileUri != null) {
            Analytics.reportUgcMediaAdded();
            prepareFileUpload(cameraImageFileUri);
        } else if (requestCode == REQUEST_VIDEO_CAPTURE && resultCode == RESULT_OK && data != null) {
            // The recording is read only from the data Uri; a result without one adds nothing.
            if (data.getData() != null) {
                prepareFileUpload(data.getData());
            }
        } else if (requestCode == UGC_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Asks for confirmation before leaving. Only Yes runs the default back action, which finishes
     * the screen and leaves the attachments behind. The toolbar's navigation button routes here
     * too.
     */
    @Override
    public void onBackPressed() {

        new AlertDialog.Builder(
                this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setTitle(R.string.exit_heading)
                .setMessage(R.string.exit_text)
                .setNegativeButton(getString(R.string.no), (dialog, which) -> {
                    dialog.dismiss();
                })
                .setPositiveButton(getString(R.string.yes), (dialog, which) -> {
                    super.onBackPressed();
                })
                .show();

    }

    /**
     * The intent must carry POST_CATEGORY, because categoryModel is used without a null check for
     * the title, heading, hint and prefill.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ugc_generic);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> UgcGenericActivity.this.onBackPressed());

        categoryModel = getIntent().getParcelableExtra(StringConstants.POST_CATEGORY);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setTitle(categoryModel.getName());
        }

        sessionManager = SessionManager.getInstance();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mCompositeDisposable = new CompositeDisposable();

        uploadCounter = new AtomicInteger();
        // This activity is registered as the listener for compression and upload callbacks.
        compressionHandler = new FileCompressionHandler(this);

        // The adapter is given mAttachedMediaList itself, which is why list changes are followed
        // by notify calls.
        mMediaAdapter = new MediaAttachAdapter(this, mAttachedMediaList);

        mSubmitButton = findViewById(R.id.btn_submit_ugc_story);
        mUgcDescription = findViewById(R.id.et_ugc_desc);
        mUgcDescriptionLayout = findViewById(R.id.til_ugc_desc);
        mLoadingLayout = findViewById(R.id.layout_ugc_loading);

        RecyclerView recyclerView = findViewById(R.id.rv_attachments);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mMediaAdapter);

        ImageView takePictureBtn = findViewById(R.id.iv_take_picture);
        ImageView loadGalleryImageBtn = findViewById(R.id.iv_choose_image);
        ImageView loadGalleryVideoBtn = findViewById(R.id.iv_choose_video);
        ImageView recordVideoBtn = findViewById(R.id.iv_record_video);

        TextView mUgcHeading = findViewById(R.id.tv_ugc_heading);
        mUgcHeading.setText(categoryModel.getHeadingText());

        mUgcDescription.setHint(categoryModel.getHelpText());
        mUgcDescription.setText(categoryModel.getPrefillText());

        // Analytics are reported each time the description field gains focus, not only the first
        // time.
        mUgcDescription.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                Analytics.reportUgcFormFilled();
            }
        });

        loadGalleryImageBtn.setOnClickListener(v -> {
            Analytics.reportUgcGalleryTapped();
            if (PermissionUtils.storagePermissionGranted()) {
                selectImageFromGallery();
            } else {
                // The pick resumes in onRequestPermissionsResult under SELECT_IMAGE_CODE once
                // storage access is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        SELECT_IMAGE_CODE);
            }
        });

        loadGalleryVideoBtn.setOnClickListener(v -> {
            Analytics.reportUgcVideoTapped();
            if (PermissionUtils.storagePermissionGranted()) {
                selectVideoFromGallery();
            } else {
                // The pick resumes in onRequestPermissionsResult under SELECT_VIDEO_CODE once
                // storage access is granted.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        SELECT_VIDEO_CODE);
            }
        });

        takePictureBtn.setOnClickListener(v -> {
            Analytics.reportUgcCameraTapped();
            // Type 1 marks a photo request. If permissions are missing, the capture starts from
            // onRequestPermissionsResult instead.
            if (checkMultiplePermissions(1)) {
                capturePictureFromCamera();
            }
        });

        recordVideoBtn.setOnClickListener(v -> {
            Analytics.reportUgcVideoRecordTapped();
            // Type 2 marks a video request, so a later grant starts recording rather than a photo.
            if (checkMultiplePermissions(2)) {
                recordVideoFromCamera();
            }
        });

        mSubmitButton.setOnClickListener(v -> {
            // The tap is reported before the pending-upload check, so blocked taps are counted
            // too.
            Analytics.reportUgcSubmitButtonTapped(mStoryId, mMediaList.size());
            // Submitting is refused while any accepted file still awaits its upload result.
            if (uploadCounter.get() == 0) {
                validateInput();
            } else {
                ActivityUtil.showMessageSnack(this,
                        getString(R.string.upload_message), R.id.layout_ugc_parent);
            }
        });

        // The fetch runs last, after mLoadingLayout is bound, because doOnSubscribe shows that
        // view.
        getUgcId();
    }

    @Override
    protected void onDestroy() {
        // Disposing drops pending requests, so their callbacks do not run against the destroyed
        // activity.
        if (!mCompositeDisposable.isDisposed()) {
            mCompositeDisposable.dispose();
        }

        ((MyApplication) getApplication()).getMixpanel().flush();

        // Set to null only after disposal, once no subscriber remains that could use it.
        sessionManager = null;
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case CAMERA_MULTIPLE_REQUEST_PERMISSION:
            case VIDEO_MULTIPLE_REQUEST_PERMISSION:

                // permissions not asked for in this request count as granted
                HashMap<String, Integer> permissionResults = new HashMap<>();
                permissionResults.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
                permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

                // Empty results mean the request was interrupted, and nothing further happens.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        permissionResults.put(permissions[i], grantResults[i]);
                    }

                    // Both permissions must be granted before the photo or video capture that
                    // asked for them starts.
                    boolean permissionsAllRight = permissionResults.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                            permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                    if (permissionsAllRight) {
                        if (requestCode == CAMERA_MULTIPLE_REQUEST_PERMISSION) {
                            capturePictureFromCamera();
                        } else {
                            recordVideoFromCamera();
                        }
                    } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // The OK button asks again through checkMultiplePermissions with the same
                        // type, so a later grant resumes the same capture.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        int type = requestCode == CAMERA_MULTIPLE_REQUEST_PERMISSION ? 1 : 2;
                        builder.setMessage(getString(R.string.message_permission_camera_storage_rationale));
                        builder.setPositiveButton("Ok", (dialog, which) -> checkMultiplePermissions(type));
                        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
                        builder.create();
                        builder.show();

                    } else {
                        // The prompt can no longer be shown, so OK opens app settings. That screen
                        // is started without a result code, and returning from it triggers nothing
                        // here.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(getString(R.string.message_permission_camera_storage_never_ask));
                        builder.setPositiveButton(getString(R.string.action_ok), (dialog, which) -> {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);
                        });
                        builder.setNegativeButton(getString(R.string.action_cancel), (dialog, which) -> {
                            dialog.dismiss();
                        });
                        builder.create();
                        builder.show();

                    }
                }
                break;

            case SELECT_IMAGE_CODE:
                // A single permission was requested, so only the first result is checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectImageFromGallery();
                }
                break;

            case SELECT_VIDEO_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    selectVideoFromGallery();
                }
                break;

            case LOCATION_PERMISSION_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The location is fetched, but the interrupted submit is not resumed.
                    getLastLocation();
                } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showLocationNecessarySnack();
                    } else {
                        showLocationSettingSnack();
                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen is kept on from onStart until onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The location permission is requested on every start until it is granted.
        if (PermissionUtils.locationPermissionGranted()) {
            getLastLocation();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    LOCATION_PERMISSION_CODE);
        }
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    @Override
    public void progress(int progressPercentage) {

    }

    @Override
    public void started(int position) {
        showCompressionAndUploadProgress(position);
    }

    /**
     * Decrements the pending count once for this attachment, then marks its preview as failed and
     * leaves it out of the post.
     */
    @Override
    public void uploadFailure(int position) {
        uploadCounter.decrementAndGet();
        uploadFailed(position);
    }

    @Override
    public void uploadStarted(int position) {
        Log.v(TAG, "Upload started");
        showCompressionAndUploadProgress(position);
    }

    @Override
    public void uploadSuccess(int position) {
        // Lowers the pending count, which lets submit proceed once it reaches zero, then marks the
        // preview at this position as uploaded.
        uploadCounter.decrementAndGet();
        successfullyUploaded(position);
    }
}
