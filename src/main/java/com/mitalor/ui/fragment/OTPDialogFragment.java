/*
 * Collects a six-digit one-time code in a title-less dialog, with a 31-second countdown that
 * controls the resend link. The host activity must implement OTPDialogListener; onAttach takes the
 * listener from the context, and onDetach clears it and cancels the timer. onViewCreated binds the
 * views, starts the countdown and wires verify, resend and close. Verify passes only a cleaned,
 * valid code to onVerifyClick, and resend restarts the countdown before calling resendOtp.
 * setOTPText lets the host fill in a code and run the same verify path, so it needs the view to
 * exist first.
 */
package com.mitalor.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitalor.R;

public class OTPDialogFragment extends DialogFragment {

    public static final String TAG = "OTPDialog";

    private Button mVerifyBtn;
    private EditText mOtp;
    private TextView mOtpTimer, mResendOtp;
    private ProgressBar mOtpTimerProgress;
    private CountDownTimer mOtpCountDownTimer;
    private OTPDialogListener mCallbackListener;


    // Required empty public constructor
    public OTPDialogFragment() {

    }

    /**
     * Check if entered otp is valid or Invalid
     *
     * @param otp otp
     */
    private boolean isOTPInvalid(String otp) {
        // Returns false only for exactly six ASCII digits: "123456" passes, while "12345",
        // "1234567" and "12a456" are all rejected.
        return otp.isEmpty() || otp.length() < 6 || !otp.matches("[0-9]{6}");
    }

    @Override
    public void dismiss() {
        // Hides the cursor before the dialog closes; this needs the view, because mOtp is bound in
        // onViewCreated and set to null in onDetach.
        mOtp.setCursorVisible(false);
        super.dismiss();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener comes from the host activity, so showing this dialog from an activity that
        // does not implement OTPDialogListener throws at attach time.
        if (context instanceof OTPDialogListener) {
            mCallbackListener = (OTPDialogListener) context;
        } else {
            throw new ClassCastException(context.toString() + " must implement OTPDialogListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
    }

    @Override
    public @NonNull
    Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        // hide to default title for Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layout_otp, container, false);
    }

    @Override
    public void onDetach() {
        mOtp = null;
        mOtpTimer = null;
        mCallbackListener = null;
        // Cancelling stops further onTick and onFinish calls, which would otherwise reach views
        // after the fragment has left its activity.
        if (mOtpCountDownTimer != null) {
            mOtpCountDownTimer.cancel();
        }
        mOtpCountDownTimer = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The dialog's dismissal reaches here after onDetach when the activity is recreated.
        if (mOtp != null)
            mOtp.setCursorVisible(false);
        super.onDismiss(dialogInterface);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mVerifyBtn = view.findViewById(R.id.btn_verify_otp);

        mOtp = view.findViewById(R.id.et_otp);
        mOtpTimer = view.findViewById(R.id.tv_otp_timer);
        mResendOtp = view.findViewById(R.id.tv_otp_resend);
        mOtpTimerProgress = view.findViewById(R.id.progress_otp_wait);
        ImageView closeButton = view.findViewById(R.id.iv_otp_close);

        // 31000 ms with a 1000 ms interval gives about one tick per second, and onTick shows whole
        // seconds left, so 30999 ms remaining reads "30s".
        mOtpCountDownTimer = new CountDownTimer(31000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Set Timer Text and don't do anything if we are not added to the activity,
                // The timer will still be running, no updates will be done and it will finish
                // to be Safe, check if we are still added to the Activity then only do UI Changes
                if (getActivity() != null && isAdded()) {
                    mOtpTimer.setText(String.format("%ss", String.valueOf(millisUntilFinished / 1000)));
                }
            }

            @Override
            public void onFinish() {
                // Do UI Changes also now after the timer gets over
                // Also do Checks Before Doing This
                if (getActivity() != null && isAdded()) {
                    mOtpTimer.setText("0");
                    mOtpTimerProgress.setVisibility(View.GONE);
                    // Resend becomes usable only once the countdown has ended, and its text
                    // switches to the accent color to show this.
                    mResendOtp.setEnabled(true);
                    mResendOtp.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
                }
            }
        }.start();

        mVerifyBtn.setOnClickListener(clickedView -> {
            // All spaces are removed, not just the outer ones, so "12 34 56" becomes "123456"
            // before validation.
            String otp = mOtp.getText().toString().trim().replace(" ", "");

            if (isOTPInvalid(otp)) {
                // An invalid code only shows an error on the field and never reaches the listener.
                mOtp.setError("Enter a valid OTP");
                mOtp.requestFocus();
            } else if (mCallbackListener != null) {
                mCallbackListener.onVerifyClick(otp);
            }
        });

        /*
         * Resend OTP on Click Listener
         * */
        mResendOtp.setOnClickListener(clickedView -> {
            // Do UI Changes
            if (getActivity() != null && isAdded()) {
                mOtpTimerProgress.setVisibility(View.VISIBLE);
                // Calling start() on the same timer restarts the full 31-second countdown, and
                // resend stays disabled until onFinish enables it again.
                mOtpCountDownTimer.start();
                mResendOtp.setEnabled(false);
                mResendOtp.setTextColor(getActivity().getResources().getColor(android.R.color.secondary_text_dark));
            }
            if (mCallbackListener != null) {
                // The host is asked to resend even when the UI step above was skipped because the
                // fragment is no longer added.
                mCallbackListener.resendOtp();
            }
        });

        closeButton.setOnClickListener(clickedView -> {
            dismiss();
        });
    }

    public void setOTPText(String otp) {
        // Going through performClick applies the same cleaning and validation as a tap, so a code
        // set here reaches onVerifyClick only if it is valid.
        mOtp.setText(otp);
        mVerifyBtn.performClick();
    }

    @Override
    public int show(final FragmentTransaction ft, final String tag) {
        try {
            ft.add(this, tag);
            return ft.commitAllowingStateLoss();
        } catch (final IllegalStateException e) {
            // A failure to add is logged under TAG and reported as -1 in place of a commit id;
            // commitAllowingStateLoss already skips the check for a saved state.
            Log.e(TAG, "Exception", e);
            return -1;
        }
    }

    /**
     * OTPDialogListener Interface Used to Communicate with this Dialog
     */
    public interface OTPDialogListener {
        /**
         * Receives the code with spaces removed, always exactly six digits.
         */
        void onVerifyClick(String otp);

        void resendOtp();
    }
}
