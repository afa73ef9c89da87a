/*
 * Shows a calendar picker in a non-cancelable dialog and reports the tapped date to the host
 * activity, which must implement ConfirmListener. The caller sets the start, end and current dates
 * before showing it. They are saved as millisecond longs and read back when the fragment is
 * recreated. The picker is set up in onStart, once the dialog's layout exists, and a tap dismisses
 * the dialog before the date is handed over.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prinorel.R;
import com.squareup.timessquare.CalendarPickerView;

import java.util.Date;

/**
 * Date picker dialog.
 */
public class CalendarDialog extends DialogFragment {

    private ConfirmListener callback;
    /**
     * All three must be non-null when state is saved, since getTime is called on each.
     */
    private Date currentDate, startDate, endDate;

    public interface ConfirmListener {
        void onDateSelected(Date date);
    }

    public void setCurrentDate(Date currentDate) {
        this.currentDate = currentDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }




    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof ConfirmListener)) {
            // The check fails at attach time, so the cast below and the later callback never meet
            // a host without the interface.
            throw new IllegalStateException("Activity not implementing CalendarDialogCallback");
        }
        this.callback = (ConfirmListener) activity;
    }



    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Restore previously saved values
        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState; a missing key reads back as 0
            // and gives Date(0).
            startDate = new Date(savedInstanceState.getLong("StartDate", 0));
            endDate = new Date(savedInstanceState.getLong("EndDate", 0));
            currentDate = new Date(savedInstanceState.getLong("CurrentDate", 0));
        }

        setCancelable(false);

        setShowsDialog(true);

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CalendarDialogTheme);
        builder.setTitle(getString(R.string.label_date_selection));

        builder.setPositiveButton(getString(R.string.label_cancel), null);

        // The layout must hold prices_view with calendar_view inside it, which onStart looks up.
        builder.setView(R.layout.dialog_price_code);

        builder.setCancelable(false); // Modal, pressing the back button will not dismiss the dialog

        return builder.create();
    }


    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putLong("StartDate", startDate.getTime());
        savedInstanceState.putLong("EndDate", endDate.getTime());
        savedInstanceState.putLong("CurrentDate", currentDate.getTime());
    }



    @Override
    public void onStart() {
        super.onStart();

        // Set up an event listener for the calendar picker
        CalendarPickerView calendar = getDialog().findViewById(R.id.prices_view).findViewById(R.id.calendar_view);
        // The picker is rebuilt from the three fields on every onStart, so a recreated dialog
        // shows the same range and selection.
        calendar.init(startDate, endDate).withSelectedDate(currentDate);
        calendar.setOnDateSelectedListener(new CalendarPickerView.OnDateSelectedListener() {
            @Override
            public void onDateSelected(Date date) {
                // dismissAllowingStateLoss lets the dismiss go through even after state has been
                // saved, and it runs before the host is told.
                CalendarDialog.this.dismissAllowingStateLoss();
                CalendarDialog.this.callback.onDateSelected(date);
            }

            // Unselect events are ignored; only a tap that selects a date ends the dialog.
            @Override
            public void onDateUnselected(Date date) {}
        });


    }


}
