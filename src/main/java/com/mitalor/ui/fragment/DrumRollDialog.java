/*
 * Shows a title-less info dialog with a transparent background for one story and reports the
 * user's choice to the parent fragment. newInstance stores the story id in the arguments, onCreate
 * reads it back, and the OK button passes it to the listener. onAttach takes the listener from the
 * parent fragment and onDetach clears it, so callbacks reach it only while this dialog is
 * attached. Both the OK and close buttons end in dismiss(), so onDismiss runs after either one.
 */
package com.mitalor.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mitalor.R;
import com.mitalor.constants.StringConstants;
import com.mitalor.utils.Analytics;

public class DrumRollDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate and null before then.
     */
    private String storyId;
    private DrumRollDialogActionListener mListener;

    public DrumRollDialog() {
        // Required empty public constructor
    }


    /**
     * Use this factory rather than the bare constructor, because onCreate reads the story id from
     * the arguments and fails on a fragment whose arguments were never set.
     */
    public static DrumRollDialog newInstance(String storyId) {
        DrumRollDialog fragment = new DrumRollDialog();
        Bundle args = new Bundle();
        args.putString(StringConstants.STORY_ID, storyId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The listener must be the parent fragment, not the activity, so this dialog has to be
        // shown through a fragment's child fragment manager; any other host makes attachment
        // throw.
        if (getParentFragment() instanceof DrumRollDialogActionListener) {
            mListener = (DrumRollDialogActionListener) getParentFragment();
        } else {
            throw new ClassCastException(context.toString() + " must implement DrumRollDialogActionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ThemeOverlay_AppCompat_Dialog_Alert);
        storyId = getArguments().getString(StringConstants.STORY_ID);
    }

    @Override
    public @NonNull Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // onViewCreated runs later and sets this back to true, so touches outside the dialog do
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        // hide to default title for Dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null)
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));

        return dialog;
    }

    @Override
    public @Nullable View onCreateView(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.layout_dialog_drum_roll, container, false);
    }

    @Override
    public void onDetach() {
        mListener = null;
        super.onDetach();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        // This is logged on every dismissal, including the one that follows OK, because the OK
        // handler also calls dismiss().
        Analytics.drumrollInfoDialogCancelTapped();

        if(mListener != null)
            mListener.onDrumRollDialogDismissed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btnOk).setOnClickListener(clickedView -> {
            Analytics.drumrollInfoDialogOkTapped();

            // The parent gets the story id before dismiss() runs, so OK produces
            // onDrumRollDialogOkPressed followed by onDrumRollDialogDismissed.
            if(mListener != null)
                mListener.onDrumRollDialogOkPressed(storyId);

            dismiss();

        });

        view.findViewById(R.id.ivClose)
                .setOnClickListener(clickedView -> dismiss());


        getDialog().setCanceledOnTouchOutside(true);
    }

    @Override
    public int show(final FragmentTransaction ft, final String tag) {
        try {
            ft.add(this, tag);
            // Allowing state loss means showing the dialog after the host has saved its state does
            // not throw here; any IllegalStateException that is still raised is printed, and -1 is
            // returned in place of a commit id.
            return ft.commitAllowingStateLoss();
        } catch (final IllegalStateException e) {
            e.printStackTrace();
            return -1;
        }
    }

    public interface DrumRollDialogActionListener {
        void onDrumRollDialogOkPressed(String storyId);

        void onDrumRollDialogDismissed();
    }

}
