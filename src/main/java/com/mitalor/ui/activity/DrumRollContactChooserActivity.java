/*
 * Lists the phone's contacts once READ_CONTACTS is held, lets the user tick some of them, and
 * posts the ticked ones together with the story id. onCreate wires the list, the select buttons
 * and the submit button, then asks the permissions dispatcher to check the permission. The
 * dispatcher then calls showContacts, the rationale dialog, the denied Snackbar or the never-ask
 * dialog. Contacts are read on an io thread into the adapter, and each change of selection goes
 * through onSelectContact to set the submit button. The contact read and the submit share one
 * CompositeDisposable, which onDestroy disposes.
 */
package com.mitalor.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.ContactModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.adapter.DrumRollContactsAdapter;
import com.mitalor.utils.ActivityUtil;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.ConnectionManager;
import com.mitalor.utils.SessionManager;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Picks the phone contacts who get the drum roll of the story in the "storyId" extra. Every
 * contact starts selected. A successful submit turns drum roll on for the user and returns
 * RESULT_OK. The annotated methods stay package-private for
 * DrumRollContactChooserActivityPermissionsDispatcher.
 */
@RuntimePermissions
public class DrumRollContactChooserActivity extends AppCompatActivity implements DrumRollContactsAdapter.ContactsSelectionListener {

    private static final String TAG = "DrumRollContactChooser";
    /**
     * Any distinct int works here; it only has to match the value onActivityResult compares
     * against.
     */
    private static final int REQUEST_PERMISSION_SETTING = 101;

    /**
     * Read from the intent in onCreate and sent unchanged with the submit; it is null when the
     * extra is absent.
     */
    private String storyId;
    private DrumRollContactsAdapter adapter;
    private Button mSubmit;
    private ProgressBar mProgressBar;
    /**
     * Collects the contact read and each submit request so that onDestroy can cancel them
     * together.
     */
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drum_roll_contact_chooser);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.drum_roll);
        }

        storyId = getIntent().getStringExtra(StringConstants.STORY_ID);
        // Must exist before the permission check at the end of onCreate, because a permission
        // already held leads straight into showContacts, which adds to it.
        compositeDisposable = new CompositeDisposable();
        mProgressBar = findViewById(R.id.loader_contacts);
        mSubmit = findViewById(R.id.btn_submit_contacts);
        adapter = new DrumRollContactsAdapter();
        RecyclerView contacts = findViewById(R.id.rv_contacts);
        contacts.setLayoutManager(new LinearLayoutManager(this));
        contacts.setAdapter(adapter);

        findViewById(R.id.btn_select_all).setOnClickListener(v -> {
            Analytics.drumrollContactsSelectAllTapped();
            adapter.selectAll();
            // Submit is re-evaluated after the bulk change so that it matches the new selection.
            onSelectContact();
        });
        findViewById(R.id.btn_deselect_all).setOnClickListener(v -> {
            Analytics.drumrollContactsDeselectAllTapped();
            adapter.deselectAll();
            onSelectContact();
        });
        mSubmit.setOnClickListener(v -> submitContacts());
        // Sets the button's first state from the adapter before any contacts have been loaded.
        onSelectContact();

        // Kept last: when the permission is already granted, the dispatcher calls showContacts at
        // once, and that needs the adapter, progress bar and disposable set up above.
        DrumRollContactChooserActivityPermissionsDispatcher.showContactsWithPermissionCheck(this);
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a contact read or a submit that is still running, so their main-thread
        // callbacks never reach a destroyed activity.
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        ((MyApplication) getApplication()).getMixpanel().flush();
        // Mixpanel's flush sends the queued analytics events, including the back-pressed event,
        // before the screen goes.
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up in the action bar takes the same path as the back key, so the back-pressed analytics
        // event is logged for both.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        Analytics.drumrollContactSelectorBackPressed();
        super.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the dispatcher, which then calls showContacts,
        // onContactsPermissionDenied or onContactsPermissionNeverAskAgain.
        DrumRollContactChooserActivityPermissionsDispatcher.onRequestContactsPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the app's settings: the permission is checked again.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            DrumRollContactChooserActivityPermissionsDispatcher.showContactsWithPermissionCheck(this);
        }
    }

    /**
     * Reads every phone number with its contact's name, by name, off the main thread.
     */
    @NeedsPermission(Manifest.permission.READ_CONTACTS)
    void showContacts() {
        // Results come back on the main thread; the progress bar shows from subscription until
        // success or error. On error the list stays as it was and only a log line is written.
        compositeDisposable.add(Single.fromCallable(this::readContacts)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mProgressBar.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mProgressBar.setVisibility(View.GONE))
                .subscribe(list -> {
                    adapter.submitList(list);
                    // Submit is re-evaluated once the loaded contacts are in the adapter.
                    onSelectContact();
                }, e -> Log.e(TAG, "Error " + e.getLocalizedMessage())));
    }

    private List<ContactModel> readContacts() {
        List<ContactModel> list = new ArrayList<>();
        // The query gives one row per phone number, so a contact with two numbers is listed twice,
        // once with each number. Column 0 is the name and column 1 the number, in the order of the
        // projection.
        Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                String phone = cursor.getString(1);
                // Rows without a number are dropped.
                if (phone != null) {
                    // A number saved without a name is listed under the number.
                    list.add(new ContactModel(name == null || name.isEmpty() ? phone : name, phone));
                }
            }
            cursor.close();
        }
        // Empty when the query returns no cursor or no rows.
        return list;
    }

    @OnShowRationale(Manifest.permission.READ_CONTACTS)
    void showContactsRationale(PermissionRequest request) {
        // The dialog cannot be dismissed, so the user must answer. OK continues the system
        // request; Cancel ends it, and the dispatcher then reports a denial.
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_permission_contacts_rationale)
                .setPositiveButton(R.string.action_ok, (dialog, button) -> request.proceed())
                .setNegativeButton(R.string.action_cancel, (dialog, button) -> request.cancel())
                .setCancelable(false)
                .show();
    }

    /**
     * OK runs the permission check again.
     */
    @OnPermissionDenied(Manifest.permission.READ_CONTACTS)
    void onContactsPermissionDenied() {
        // An indefinite Snackbar on the root layout, so the message stays until its action is
        // tapped.
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_drum_roll_parent),
                R.string.error_permission_contacts, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.action_ok, view -> {
            snackbar.dismiss();
            DrumRollContactChooserActivityPermissionsDispatcher.showContactsWithPermissionCheck(DrumRollContactChooserActivity.this);
        });
        snackbar.show();
    }

    /**
     * Only the app's settings can grant it now; cancel leaves this screen.
     */
    @OnNeverAskAgain(Manifest.permission.READ_CONTACTS)
    void onContactsPermissionNeverAskAgain() {
        // The dialog cannot be dismissed: the user must either open the settings or leave.
        new AlertDialog.Builder(this)
                .setMessage(R.string.message_permission_contacts_never_ask)
                .setPositiveButton(R.string.action_ok, (dialog, button) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package Uri opens the details page of this particular app.
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                    // Started for a result so that onActivityResult runs when the user returns.
                    startActivityForResult(intent, REQUEST_PERMISSION_SETTING);
                }).setNegativeButton(R.string.action_cancel, (dialog, button) -> {
            dialog.dismiss();
            onBackPressed();
        }).setCancelable(false)
                .show();
    }

    /**
     * Submit is enabled while at least one contact is selected.
     */
    @Override
    public void onSelectContact() {
        // Also called by this class after contacts load and after select all or deselect all.
        mSubmit.setEnabled(!adapter.getSelectedItems().isEmpty());
    }

    /**
     * The selected contacts travel as one string: a JSON array of {"name", "phone"}.
     */
    private void submitContacts() {
        List<ContactModel> selected = adapter.getSelectedItems();
        // Analytics gets the chosen count against the full list size, e.g. 12 of 40.
        Analytics.drumrollContactsSubmitted(selected.size(), adapter.getItemCount());
        JsonArray contacts = new JsonArray();
        // Two contacts give a string like [{"name":"A","phone":"1"},{"name":"B","phone":"2"}].
        for (ContactModel contact : selected) {
            JsonObject item = new JsonObject();
            item.addProperty("name", contact.name);
            item.addProperty("phone", contact.phone);
            contacts.add(item);
        }
        // Submit is disabled while the request runs, so a second tap cannot post the list twice.
        // It is enabled again after either success or failure.
        compositeDisposable.add(RetrofitClient.getApiService().postDrumRollContacts(contacts.toString(), storyId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mSubmit.setEnabled(false);
                })
                .doAfterTerminate(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    mSubmit.setEnabled(true);
                })
                .subscribe(responseBody -> {
                    // Recorded in the session, so the flag outlives this screen.
                    SessionManager.getInstance().setDrumRollActivated();
                    Toast.makeText(this, getString(R.string.message_drum_roll_success), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }, e -> {
                    // When offline the no-internet message is shown, otherwise the general error;
                    // the screen stays open so the user can try again.
                    ActivityUtil.showMessageSnack(this, getString(ConnectionManager.isNetworkAvailable() ? R.string.general_error : R.string.no_internet), R.id.layout_drum_roll_parent);
                    Log.e(TAG, "Error " + e.getLocalizedMessage());
                }));
    }
}
