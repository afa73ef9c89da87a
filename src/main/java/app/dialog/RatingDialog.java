/*
 * Asks for a star rating in a dialog that cannot be cancelled, with a submit button in the custom
 * layout and a skip handler registered on the builder. The host activity must implement
 * RatingListener, which onAttach checks. Each path dismisses the dialog first and then reports
 * either the rating or the skip.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prinorel.R;

/**
 * Rating dialog.
 */
public class RatingDialog extends DialogFragment {

    private RatingListener callback;
    private RatingBar ratingBar;


    public interface RatingListener {
        void onRatingSubmitted(float rating);
        void onRatingSkipped();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof RatingListener)) {
            throw new IllegalStateException("Activity not implementing RatingDialogCallback");
        }
        callback = (RatingListener)activity;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);

        setShowsDialog(true);

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        builder.setPositiveButton(getString(R.string.label_evaluation_skip), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // The host is told of the skip only after the dismiss has been requested.
                RatingDialog.this.dismissAllowingStateLoss();
                callback.onRatingSkipped();
            }
        });

        builder.setView(R.layout.dialog_evaluation);
        builder.setCancelable(false); // Modal, pressing the back button will not dismiss the dialog

        return builder.create();
    }



    @Override
    public void onStart() {
        super.onStart();

        // Locate views in the custom layout
        View ratingDialogView = getDialog().findViewById(R.id.section_evaluation);
        // The submit button belongs to the custom layout rather than the builder, so it is wired
        // here, after the dialog has been shown.
        Button submitButton = ratingDialogView.findViewById(R.id.btn_evaluation_submit);
        submitButton.setBackgroundResource(R.color.button_state_change);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {  // dismiss the dialog
                RatingDialog.this.dismissAllowingStateLoss();
                // Pass result to the host activity
                callback.onRatingSubmitted(ratingBar.getRating());
            }
        });

        // This is assigned after the submit listener is set, but the listener reads ratingBar only
        // at click time, by which point this line has run.
        ratingBar = ratingDialogView.findViewById(R.id.ratingBar);
    }

}
