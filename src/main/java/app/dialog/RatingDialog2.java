/*
 * Rating dialog whose result goes to a listener passed with setCallback rather than to the host
 * activity; the listener must be set before either button is pressed. The dialog cannot be
 * cancelled, so it ends only through OK or cancel. Both dismiss first and then report.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RatingBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prinorel.R;

/**
 * Rating dialog with OK and cancel buttons.
 */
public class RatingDialog2 extends DialogFragment {

    public interface RatingListener {
        void onRatingSubmitted(float vote);
        void onRatingDismissed();
    }

    private RatingListener callback;

    private RatingBar ratingBar;

    public void setCallback(RatingListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);

        setShowsDialog(true);

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        builder.setPositiveButton(getString(R.string.label_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                RatingDialog2.this.dismissAllowingStateLoss();

                float rating = ratingBar.getRating();

                // A rating of 0 means no stars were chosen and is reported as a dismissal: 0 gives
                // onRatingDismissed, while 3 gives onRatingSubmitted(3).
                if(rating > 0)
                    callback.onRatingSubmitted(rating);
                else
                    callback.onRatingDismissed();
            }
        });

        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                RatingDialog2.this.dismissAllowingStateLoss();
                callback.onRatingDismissed();
            }
        });


        builder.setView(R.layout.dialog_evaluation2);
        builder.setCancelable(false);

        return builder.create();
    }



    @Override
    public void onStart() {
        super.onStart();

        // Locate views in the custom layout
        View ratingDialogView = getDialog().findViewById(R.id.section_evaluation);
        // Found in onStart because the custom layout exists only after the dialog is shown; the OK
        // listener reads it at click time.
        ratingBar = ratingDialogView.findViewById(R.id.ratingBar);
    }

}
