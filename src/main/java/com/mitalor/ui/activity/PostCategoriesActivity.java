/*
 * Shows a grid of post categories for the session's district and sends a tapped category on to
 * UgcGenericActivity. A category whose getLiveRecord() is true first goes through a camera and
 * storage permission check and a video capture. onClickCategory stores the choice in
 * selectedPostCategory, and processCapturedVideo reads it back together with cameraVideoFileUri
 * once the capture returns. The permission steps are routed by
 * PostCategoriesActivityPermissionsDispatcher into the annotated callbacks here. The category
 * request lives in compositeDisposable until onDestroy. A RESULT_OK from UgcGenericActivity closes
 * this screen and hands RESULT_OK back to its caller.
 */
package com.mitalor.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.PostCategoryModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.adapter.PostCategoryAdapter;
import com.mitalor.utils.ConnectionManager;
import com.mitalor.utils.FileUtils;
import com.mitalor.utils.GridSpacingItemDecoration;
import com.mitalor.utils.SessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PostCategoriesActivity extends AppCompatActivity implements PostCategoryAdapter.UgcCategoryActionListener {

    /**
     * Request codes for startActivityForResult; they must differ so onActivityResult can tell the
     * settings return, the finished post and the recorded video apart.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;
    private static final int UGC_REQUEST_CODE = 103;
    private static final int REQUEST_VIDEO_CAPTURE = 104;

    private SessionManager sessionManager;
    private PostCategoryAdapter adapter;
    private CompositeDisposable compositeDisposable;
    private RelativeLayout mLoadingLayout;
    private RecyclerView rvCategories;
    /**
     * Set to a local file URI just before the camera is launched, then replaced by the URI the
     * camera hands back; it stays null until a capture is attempted.
     */
    private Uri cameraVideoFileUri = null;
    /**
     * Remembers the last tapped category across the camera round trip, because the capture result
     * arrives in a separate callback.
     */
    private PostCategoryModel selectedPostCategory = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_categories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_activity_post_category);
        }

        sessionManager = SessionManager.getInstance();
        adapter = new PostCategoryAdapter();
        compositeDisposable = new CompositeDisposable();
        mLoadingLayout = findViewById(R.id.layout_ugc_loading);
        rvCategories = findViewById(R.id.rv_categories);

        // The spacing decoration is told of two columns and given the 8dp dimension converted to
        // pixels.
        int spanCount = 2;
        int spacing = getResources().getDimensionPixelSize(R.dimen.dimen_8_dp);
        rvCategories.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, false));
        rvCategories.setAdapter(adapter);

        // The first load starts as soon as the views exist; the loading overlay appears when the
        // request is subscribed.
        loadCategories();
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a category request still in flight, so its callbacks cannot touch
        // views of a destroyed screen.
        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
        super.onDestroy();
    }

    // Handle permission requests and responses
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher acts only on its own request code, so other permission results pass
        // through unhandled.
        PostCategoriesActivityPermissionsDispatcher.onCameraPermissionResult(this, requestCode, grantResults);
    }

    /**
     * OK asks the system for the permissions again; Cancel goes to onCameraPermissionDenied. The
     * dialog cannot be dismissed, so one of the two always runs.
     */
    @OnShowRationale({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCameraRationale(PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_permission_camera_storage_rationale)
                .setPositiveButton(R.string.action_ok, (dialog, button) -> request.proceed())
                .setNegativeButton(R.string.action_cancel, (dialog, button) -> request.cancel())
                .setCancelable(false)
                .show();
    }

    /**
     * Reached only once both permissions are granted. If getOutputMediaFile returns null, no
     * camera is started and nothing is shown.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showCamera() {
        // Start camera or Call Intent to take video
        File mediaFile = FileUtils.getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO);
        if (mediaFile != null) {
            cameraVideoFileUri = Uri.fromFile(mediaFile);
            FileProvider.getUriForFile(this, "com.mitalor.provider", mediaFile);
            Intent videoCapture = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            startActivityForResult(videoCapture, REQUEST_VIDEO_CAPTURE);
        }
    }

    /**
     * The snackbar stays until OK is tapped, and OK runs the whole permission check again, which
     * may show the rationale or the system prompt.
     */
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraPermissionDenied() {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.toolbar),
                R.string.error_permission_camera_storage, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.action_ok, view -> {
            snackbar.dismiss();
            PostCategoriesActivityPermissionsDispatcher.showCameraWithPermissionCheck(PostCategoriesActivity.this);
        });
        snackbar.show();
    }

    /**
     * OK opens this app's system settings page under REQUEST_PERMISSION_SETTING so
     * onActivityResult can recheck on return; Cancel leaves the screen through onBackPressed.
     */
    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void onCameraPermissionNeverAskAgain() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_permission_camera_storage_never_ask)
                .setPositiveButton(R.string.action_ok, (dialog, button) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                }).setNegativeButton(R.string.action_cancel, (dialog, button) -> {
            dialog.dismiss();
            onBackPressed();
        }).setCancelable(false)
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs the check again whatever the settings screen returned; if the permissions are still
        // missing, the dispatcher requests them and a denial leads back to the never-ask dialog.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            PostCategoriesActivityPermissionsDispatcher.showCameraWithPermissionCheck(this);
        } else if (requestCode == REQUEST_VIDEO_CAPTURE) {
            if (resultCode == RESULT_OK) {
                // Only a successful capture that returns a content URI continues; a cancelled
                // capture or one without data leaves the list as it was.
                if (data != null && data.getData() != null) {
                    cameraVideoFileUri = data.getData();
                    processCapturedVideo();
                }
            }
        } else if (requestCode == UGC_REQUEST_CODE) {
            // Posting succeeded, so RESULT_OK is passed on to whoever opened this screen; a
            // cancelled post keeps the category list open.
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }

    }

    @Override
    public void onClickCategory(PostCategoryModel postCategory) {
        selectedPostCategory = postCategory;
        // Live-record categories must capture a video first; all others open the post form
        // directly with just the category.
        if (postCategory.getLiveRecord()) {
            PostCategoriesActivityPermissionsDispatcher.showCameraWithPermissionCheck(this);
        } else {
            Intent intent = new Intent(PostCategoriesActivity.this,
                    UgcGenericActivity.class);
            intent.putExtra(StringConstants.POST_CATEGORY, postCategory);
            startActivityForResult(intent, UGC_REQUEST_CODE);
        }
    }

    /**
     * Fetches categories for the stored district id on the io scheduler and delivers them on the
     * main thread. The overlay is hidden after success and after error alike. Success replaces the
     * adapter's list. Failure shows a general error when a network is reported available,
     * otherwise the no-internet text. Each call adds a new subscription, which is how the Reload
     * action retries.
     */
    private void loadCategories() {
        compositeDisposable.add(RetrofitClient.getUgcApiService()
                .getPostCategories(sessionManager.getKeyDistrictId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mLoadingLayout.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mLoadingLayout.setVisibility(View.GONE))
                .subscribe(response ->
                                adapter.submitList(response.postCategories),
                        e -> {
                            showError((ConnectionManager.isNetworkAvailable()
                                    ? getString(R.string.general_error)
                                    : getString(R.string.no_internet)));
                        }));
    }

    private void processCapturedVideo() {
        // Both the category and the video URI are needed; if either was lost, no post screen is
        // opened.
        if ((selectedPostCategory == null) || (cameraVideoFileUri == null))
            return;

        Intent intent = new Intent(PostCategoriesActivity.this,
                UgcGenericActivity.class);
        intent.putExtra(StringConstants.POST_CATEGORY, selectedPostCategory);
        // The video location is passed as a string, not as a Uri extra.
        intent.putExtra(StringConstants.LIVE_VIDEO, cameraVideoFileUri.toString());
        startActivityForResult(intent, UGC_REQUEST_CODE);
    }

    /**
     * The indefinite snackbar stays until Reload is tapped, and Reload runs loadCategories again.
     */
    private void showError(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_ugc_parent),
                message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.reload), view -> loadCategories());
        snackbar.show();
    }
}
