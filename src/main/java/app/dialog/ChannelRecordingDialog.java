/*
 * Asks which recording options to apply to one channel and hands the choice back as an int,
 * through a callback set with setCallback. setChannel and setCallback must be called before the
 * dialog is shown, because onCreateDialog, onStart and the confirm listener use both. The instance
 * is retained across configuration changes, so these setter values, which are never written to a
 * bundle, are kept; after the process was killed they are gone and the dialog closes. The
 * checkboxes are found in onStart and read only when the confirm button is pressed.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.prinorel.R;
import com.prinorel.model.api.ChannelBase;

public class ChannelRecordingDialog extends DialogFragment {

    private RecordingOptionsCallback callback;
    private ChannelBase channel;

    private TextView titleText;
    private CheckBox optionOneCheckBox, optionTwoCheckBox;

    public interface RecordingOptionsCallback {
        void onOptionsSelected(int options);
    }

    public void setCallback(RecordingOptionsCallback callback) {
        this.callback = callback;
    }

    public void setChannel(ChannelBase channel) {
        this.channel = channel;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        this.setRetainInstance(true); // so that it won't be recreated on orientation change
        super.onCreate(savedInstanceState);
        // A dialog restored after the process was killed has lost its channel and callback, so it
        // closes without being shown.
        if (channel == null) {
            setShowsDialog(false);
            dismiss();
        }
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setShowsDialog(true);

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.label_channel_recording));

        builder.setView(R.layout.dialog_channel_recording);

        builder.setPositiveButton(getString(R.string.label_channel_recording), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int option = 0;
                // Option one is bit 1 and option two is bit 2: both checked gives 3, only one
                // gives 1, only two gives 2, neither gives 0.
                if(optionTwoCheckBox.isChecked() && optionOneCheckBox.isChecked())
                    option = 3;
                else if(optionOneCheckBox.isChecked())
                    option = 1;
                else if(optionTwoCheckBox.isChecked())
                    option = 2;

                // Pass back the selection to the caller
                callback.onOptionsSelected(option);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getString(R.string.label_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                // Cancelling only dismisses, so the callback gets no result at all on this path.
                dialog.dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onDestroyView() {
        Dialog dialog = getDialog();

        // Keep the retained dialog from being dismissed when the view is destroyed
        if (dialog != null && getRetainInstance()) {
            dialog.setDismissMessage(null);
        }
        super.onDestroyView();
    }




    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        // getButton returns a button only after the dialog has been shown, which is why this runs
        // in onStart rather than onCreateDialog.
        Button negativeButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
        negativeButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_light_blue));

        // Locate views in the custom layout
        View dialogView = getDialog().findViewById(R.id.section_dialog);

        titleText = dialogView.findViewById(R.id.section_title);
        // The channel name, wrapped in quotes, fills the format argument of the introduction
        // string.
        titleText.setText(getString(R.string.introduction_channel_dialog, "\"" + channel.getName() + "\""));

        // These fields stay null until onStart runs; the confirm listener reads them only on a
        // click, after that.
        optionOneCheckBox = dialogView.findViewById(R.id.checkbox_one);
        optionTwoCheckBox = dialogView.findViewById(R.id.checkbox_two);
    }

}
