/*
 * Loads the district list from the API and shows it for the user to pick one. getDistricts fills
 * the list that DistrictListAdapter reads; when a district is tapped, the adapter calls back into
 * updateUI, which replaces the whole task with the main screen. A failed load shows a snackbar
 * whose Reload action repeats getDistricts.
 */
package com.mitalor.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.model.DistrictModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.adapter.DistrictListAdapter;
import com.mitalor.utils.ConnectionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the districts. DistrictListAdapter stores the tapped one in the session and reports it,
 * then updateUI opens the main screen for it.
 */
public class DistrictSelectionActivity extends AppCompatActivity implements DistrictListAdapter.DistrictAdapterListener {

    private static final String TAG = "DistrictSelection";

    /**
     * Shared with the adapter; changed in place and followed by a notify.
     */
    private List<DistrictModel> mDistrictList = new ArrayList<>();
    private DistrictListAdapter mDistrictAdapter;
    private ProgressBar mProgressBar;
    private CompositeDisposable compositeDisposable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_district_selection);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_activity_district_selection);
        }

        compositeDisposable = new CompositeDisposable();
        mProgressBar = findViewById(R.id.loader_districts);
        // Gets this activity, which implements the adapter's listener interface.
        mDistrictAdapter = new DistrictListAdapter(this, mDistrictList);
        RecyclerView districts = findViewById(R.id.rv_districts);
        districts.setAdapter(mDistrictAdapter);

        getDistricts();
    }

    @Override
    protected void onDestroy() {
        // Disposing cancels a pending load so its callbacks cannot touch this destroyed activity's
        // views.
        if (!compositeDisposable.isDisposed())
            compositeDisposable.dispose();
        ((MyApplication) getApplication()).getMixpanel().flush();
        super.onDestroy();
    }

    private void getDistricts() {
        // Uses the general ApiService, not the UGC one; both come from the same client and carry
        // the same token.
        compositeDisposable.add(RetrofitClient.getApiService().getDistricts()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> mProgressBar.setVisibility(View.VISIBLE))
                .doAfterTerminate(() -> mProgressBar.setVisibility(View.GONE))
                .subscribe(response -> {
                    mDistrictList.clear();
                    // Cleared first so reloading after an error replaces the list instead of
                    // adding to it.
                    mDistrictList.addAll(response.getDistricts());
                    mDistrictAdapter.notifyDataSetChanged();
                }, e -> {
                    // The message depends on whether any network is available at the moment of
                    // failure.
                    showError(ConnectionManager.isNetworkAvailable()
                            ? getString(R.string.general_error)
                            : getString(R.string.no_internet));
                    Log.e(TAG, "Error " + e.getLocalizedMessage());
                }));
    }

    /**
     * Called by the adapter once the chosen district is stored. The main screen starts in a new
     * task, so Back leaves the app instead of coming here or to an older main screen.
     */
    @Override
    public void updateUI() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // finish is called too, though CLEAR_TASK already removes this activity with the rest of
        // the task.
        finish();
    }

    /**
     * Stays until dismissed or acted on; Reload calls getDistricts again, which shows the loader
     * again.
     */
    private void showError(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.layout_district_parent),
                message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(Color.YELLOW);
        TextView snackTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackTextView.setTextColor(Color.WHITE);
        snackbar.setAction(getString(R.string.reload), view -> getDistricts());
        snackbar.show();
    }
}
