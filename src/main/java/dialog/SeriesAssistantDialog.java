/*
 * Series assistant: offers to record every telecast with the given title by creating a title
 * channel. setTitle and setListener must be called before the dialog is shown. The listener hears
 * onDismiss only after the server has accepted the channel; a failure shows a toast instead.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.prinorel.android.R;
import com.prinorel.model.TitleChannel;
import com.prinorel.model.api.ApiError;

import api.ApiManager;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SeriesAssistantDialog extends DialogFragment {

    public interface SeriesAssistantListener {
        void onDismiss();
    }

    private SeriesAssistantListener listener;
    private String title;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setListener(SeriesAssistantListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Title and listener are not written to a bundle, so the instance is kept across
        // configuration changes.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(getString(R.string.series_assistant_message));
        builder.setPositiveButton(getString(R.string.series_assistant_record), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                createSeriesChannel();
            }
        });
        builder.setNegativeButton(getString(R.string.button_abort), null);
        return builder.create();
    }

    private void createSeriesChannel() {
        // The dialog closes with the click, so the answer is shown through the application context.
        final Context context = getActivity().getApplicationContext();
        TitleChannel channel = new TitleChannel();
        channel.setName(title);
        channel.setTitle(title);
        ApiManager.getLoggedInUserApi().createTitleChannel(channel, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                listener.onDismiss();
            }

            @Override
            public void failure(RetrofitError error) {
                String message = context.getString(R.string.error_internal_app_error);
                if (error.getKind() == RetrofitError.Kind.HTTP) {
                    try {
                        // HTTP errors carry a list of API errors; the first one's user message is shown.
                        ApiError[] apiErrors = (ApiError[]) error.getBodyAs(ApiError[].class);
                        message = apiErrors[0].getUserMessage();
                    } catch (Exception e) {
                        // keep the generic message
                    }
                }
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
