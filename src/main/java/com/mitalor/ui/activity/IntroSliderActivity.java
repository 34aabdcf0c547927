/*
 * Runs phone-number sign-in from an intro screen that also shows an image pager and a
 * privacy-policy link. A valid ten-digit number is sent to the OTP endpoint, and a success
 * response opens the OTP dialog. The dialog calls back onVerifyClick or resendOtp. A successful
 * verify stores session data and analytics properties, posts the Firebase token, then moves to the
 * next screen based on the stored profile flags. While the screen is resumed, the SMS retriever
 * runs and a registered receiver copies a six-digit code from the SMS into the dialog.
 * mPhoneNumber, set by the send click, is shared by verify and resend, and every API call joins
 * compositeDisposable.
 */
package com.mitalor.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.firebase.iid.FirebaseInstanceId;
import com.mitalor.MyApplication;
import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.model.AuthResponseModel;
import com.mitalor.network.RetrofitClient;
import com.mitalor.ui.adapter.IntroPagerAdapter;
import com.mitalor.ui.fragment.OTPDialogFragment;
import com.mitalor.utils.ActivityUtil;
import com.mitalor.utils.Analytics;
import com.mitalor.utils.SessionManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONException;
import org.json.JSONObject;

public class IntroSliderActivity extends AppCompatActivity
        implements OTPDialogFragment.OTPDialogListener{
    private static final String TAG = "IntroSliderActivity";
    /**
     * Holds every API subscription so that onDestroy can dispose them and stop callbacks after the
     * activity is gone.
     */
    private CompositeDisposable compositeDisposable;
    private EditText mMobileNumber;
    private Button mSendOtp;
    /**
     * Written only in the send-OTP click handler; verify and resend reuse it, so they always act
     * on the last number submitted.
     */
    private String mPhoneNumber;
    private ProgressBar mProgress;
    /**
     * Replaced each time openOtpDialog runs; the SMS receiver and onVerifyClick touch it only
     * while it is resumed.
     */
    private OTPDialogFragment mDialogFragment;
    private IntentFilter smsIntentFilter;
    private SMSBroadcastReceiver smsBroadcastReceiver;
    private SmsRetrieverClient smsRetrieverClient;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro_slider);

        sessionManager = SessionManager.getInstance();
        compositeDisposable = new CompositeDisposable();
        smsBroadcastReceiver = new SMSBroadcastReceiver();
        smsIntentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        smsRetrieverClient = SmsRetriever.getClient(this);

        // The pager list holds a single image URL taken from resources.
        List<String> imageUrls = new ArrayList<>();
        imageUrls.add(getString(R.string.intro_image_url));

        mMobileNumber = findViewById(R.id.et_phone_number_intro);
        mSendOtp = findViewById(R.id.btn_send_otp_intro);
        mProgress = findViewById(R.id.progress_bar_intro);
        ViewPager mPager = findViewById(R.id.image_pager_intro);
        CircleIndicator indicator = findViewById(R.id.circle_indicator_intro);
        TextView privacyPolicyLink = findViewById(R.id.tv_privacy_policy_intro);

        IntroPagerAdapter adapter = new IntroPagerAdapter(this,imageUrls);
        mPager.setAdapter(adapter);
        indicator.setViewPager(mPager);
        // With fewer than two images the indicator dots are hidden, since a single page needs no
        // position marker.
        if(imageUrls.size()<2){
            indicator.setVisibility(View.GONE);
        }

        // OR-ing in the underline flag keeps the view's existing paint flags intact.
        privacyPolicyLink.setPaintFlags(privacyPolicyLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyLink.setOnClickListener(v -> {
            Analytics.reportPrivacyTapped();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_policy_link)));
            // Checking resolveActivity first avoids an ActivityNotFoundException when no app can
            // open the link; in that case the tap is only logged.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
            else{
                Log.e(TAG,"No Intent available to handle action");
            }
        });


        mSendOtp.setOnClickListener(v -> {

            // Trimming and then removing inner spaces lets formatted input pass: " 12345 67890 "
            // becomes "1234567890", which the validator accepts.
            mPhoneNumber = mMobileNumber.getText().toString().trim();
            mPhoneNumber = mPhoneNumber.replace(" ","");
            if (!isMobileNumberValid(mPhoneNumber)) {
                mMobileNumber.setError("Enter a valid mobile");
                mMobileNumber.requestFocus();
            }
            else {
                Analytics.reportOtpButtonTapped(mPhoneNumber);
                sendVerificationCode(mPhoneNumber);
            }
        });

        mMobileNumber.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus){
                Analytics.reportPhoneTapped();
            }
        });
    }


    private void sendVerificationCode(String phoneNumber) {

        // showLoader runs on subscribe and hideLoader after success or error. A "success" type
        // opens the OTP dialog; any other type shows the server's message.
        compositeDisposable.add(RetrofitClient.getApiService()
                .sendOtp(phoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoader())
                .doAfterTerminate(this::hideLoader)
                .subscribe(response -> {
                    if(response.type.equals("success")) {
                        openOtpDialog();
                    }
                    else {
                        showError(response.message);
                    }
                },throwable -> {
                    showError(throwable.getMessage());
                }));
    }
    /**
     * Saves the token, phone number, logged-in flag, user id and signup date, then sets each
     * profile flag the response reports. If both flags are set, the same user is stored twice. It
     * also sends signup or sign-in analytics and the user's properties.
     */
    private void setUserData(AuthResponseModel model, String phoneNumber){

            sessionManager.setAuthDetails(model.getToken(),phoneNumber, true, model.getUser().getId(), model.getSignupDate());

        if(model.isBasicProfilePresent()) {
            sessionManager.setKeyUserData(model.getUser());
            sessionManager.setKeyBasicProfileAdded();
        }

        if(model.isProfilePresent()) {
            sessionManager.setKeyUserData(model.getUser());
            sessionManager.setKeyProfileAdded();
        }

        if(model.isSignup()){
            // Signup and returning sign-in are reported as separate events, chosen by the
            // response's signup flag.
            Analytics.reportOtpSubmitted(phoneNumber, 0, 0, null);
        }
        else{
            Analytics.reportOtpSignIn(phoneNumber, 0, 0, null);
        }
        Analytics.setMixpanelDistinctId(model.getUser().getId());
        Analytics.setMixpanelPeopleProp("user_phone_no",phoneNumber);
        Analytics.setMixpanelPeopleProp("areaRoad",model.getUser().getAreaRoad());
        Analytics.setMixpanelPeopleProp("gender",model.getUser().getGender());
        Analytics.setMixpanelPeopleProp("name",model.getUser().getName());
        Analytics.setMixpanelPeopleProp("age",model.getUser().getAge());
        Analytics.setMixpanelPeopleProp("signupDate",model.getSignupDate());
        // A JSONException from put is only printed; the people properties set above have already
        // been applied by then.
        try {
            JSONObject superProp = new JSONObject();
            superProp.put("user_phone_no",phoneNumber);
            superProp.put("areaRoad",model.getUser().getAreaRoad());
            superProp.put("gender",model.getUser().getGender());
            superProp.put("name",model.getUser().getName());
            superProp.put("age",model.getUser().getAge());
            superProp.put("signupDate",model.getSignupDate());
            Analytics.setMixpanelSuperProps(superProp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openOtpDialog(){
        FragmentTransaction fragmentTransaction =   getSupportFragmentManager().beginTransaction();

        // Any dialog already tagged "otp_dialog" is removed in the same transaction, so a repeated
        // send never stacks two OTP dialogs.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("otp_dialog");
        if (fragment != null) {
            fragmentTransaction.remove(fragment);
        }
        // Because the transaction is on the back stack, Back pops the dialog rather than leaving
        // the activity.
        fragmentTransaction.addToBackStack(null);
        mDialogFragment = new OTPDialogFragment();
        mDialogFragment.show(fragmentTransaction,"otp_dialog");
    }

    public class SMSBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with any other action are ignored.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();

                try {
                    // A missing extras bundle or status makes this line throw; the generic catch
                    // below only prints it, so the dialog is left unchanged.
                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    // Only SUCCESS is handled; timeouts and other status codes fall out of the
                    // switch without effect.
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:

                            String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            String otp;

                            // the OTP is the first six-digit group in the message
                            Pattern p = Pattern.compile("(\\d{6})");
                            Matcher m = p.matcher(message);
                            // For example, "Your code is 482913" yields "482913". With no
                            // six-digit run, an empty string is written into the dialog.
                            if(m.find()) {
                                otp = m.group(1);
                            }
                            else{
                                otp = "";
                            }
                            // The code is filled in only while the dialog is resumed, so a
                            // dismissed or backgrounded dialog is not touched.
                            if(mDialogFragment!=null && mDialogFragment.isResumed()) {
                                mDialogFragment.setOTPText(otp);
                            }
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Disposing stops any pending request from calling back into a destroyed activity; the
        // flush then sends queued analytics events.
        if(compositeDisposable !=null){
            compositeDisposable.dispose();
        }
        ((MyApplication)getApplication()).getMixpanel().flush();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This pairs with the registration in onResume, so the receiver is registered only while
        // the screen is in front.
        unregisterReceiver(smsBroadcastReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Retrieval is restarted on every resume, so an SMS that arrives after returning to the
        // screen can still be caught.
        smsRetrieverClient.startSmsRetriever();
        registerReceiver(smsBroadcastReceiver,smsIntentFilter);
    }

    private boolean isMobileNumberValid(String phoneNumber) {
        // Accepts exactly ten ASCII digits: "123456789" (nine) and "12345678901" (eleven) both
        // fail, as does any letter or "+".
        return !phoneNumber.isEmpty() && phoneNumber.length() == 10 && phoneNumber.matches("[0-9]{10}");
    }

    private void updateUI(){

        Intent intent;
        // Either profile flag sends the user to district selection; otherwise they go to the basic
        // profile form. finish removes this screen from the back stack.
        if(sessionManager.getKeyBasicProfileAdded() || sessionManager.getKeyProfileAdded()){
            intent = new Intent(this,DistrictSelectionActivity.class);
        }
        else {
            intent = new Intent(this, AddBasicProfileActivity.class);
        }
        // The phone number extra is copied from the intent that started this activity.
        intent.putExtra(StringConstants.PHONE_NUMBER,getIntent().getStringExtra(StringConstants.PHONE_NUMBER));
        startActivity(intent);
        finish();
    }

    private void showLoader(){
        // View updates are wrapped so that any exception is printed rather than thrown out of the
        // Rx callback.
        try{
            mProgress.setVisibility(View.VISIBLE);
            mSendOtp.setEnabled(false);
            mMobileNumber.setEnabled(false);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
    private void hideLoader(){
        try{
            mProgress.setVisibility(View.GONE);
            mSendOtp.setEnabled(true);
            mMobileNumber.setEnabled(true);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }
    private void showError(String message){
        // The snackbar is anchored to the window's content root.
        ActivityUtil.showMessageSnack(IntroSliderActivity.this,message,
                android.R.id.content);
    }


    @Override
    public void onVerifyClick(String otp) {
        // The dialog is dismissed before the request, so the loader on the activity stays visible
        // during verification.
        if(mDialogFragment!=null && mDialogFragment.isResumed()){
            mDialogFragment.dismiss();
        }
        Analytics.reportSubmitOtp(mPhoneNumber);
        compositeDisposable.add(RetrofitClient.getApiService()
                .verifyOtp(mPhoneNumber, otp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoader())
                .doAfterTerminate(this::hideLoader)
                .subscribe(response -> {
                    // The order matters: session data is saved first, because updateUI reads the
                    // profile flags that setUserData has just written.
                    if(response.getType().equals("success")) {
                        setUserData(response,mPhoneNumber);
                        postFireBaseRegistrationToken();
                        updateUI();
                    }
                    else {
                        // A failed verify shows a fixed wrong-OTP string rather than the server's
                        // message.
                        showError(getString(R.string.wrong_OTP_entered));
                    }

                },throwable -> {
                    showError(throwable.getMessage());
                }));
    }

    /**
     * A failed or null token fetch ends silently. The POST's result is ignored, and its errors are
     * only logged.
     */
    private void postFireBaseRegistrationToken(){
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        return;
                    }
                    if(task.getResult()!=null) {
                        String token = task.getResult().getToken();
                        // This subscription is not added to compositeDisposable, so onDestroy,
                        // which updateUI soon triggers through finish, does not cancel it.
                        RetrofitClient.getUgcApiService()
                                .postFirebaseRegToken(token)
                                .subscribeOn(Schedulers.io())
                                .subscribe(responseBody -> {
                                }, throwable -> Log.e(TAG, "Error " + throwable.getLocalizedMessage()));
                    }
                });
    }

    @Override
    public void resendOtp() {
        Analytics.reportResendOtp(mPhoneNumber);
        compositeDisposable.add(RetrofitClient.getApiService()
                .resendOtp(mPhoneNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(disposable -> showLoader())
                .doAfterTerminate(this::hideLoader)
                .subscribe(response -> {
                    // On success nothing is shown and the dialog stays open; only a failure type
                    // or an error surfaces a message.
                    if(!response.type.equals("success")) {
                        showError(response.message);
                    }
                },throwable -> {
                    showError(throwable.getMessage());
                }));
    }
}
