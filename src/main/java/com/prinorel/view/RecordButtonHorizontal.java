/*
 * Same record toggle as RecordButton, laid out horizontally with a status label that shows the
 * recorded or mark text for the current state. Instead of holding an activity, it keeps the
 * BaseFragment and asks it for its NavigationActivity at each use, for the active check, login
 * gate and messages. Clicks pass through login to startRecording, which sets busy and sends a
 * delete or create request. Each callback updates the seldarel flag on success, notifies
 * ListenerRegistry and calls resetState to redraw.
 */
package com.prinorel.view;

import api.ApiManager;

import app.auth.UserSession;

import app.account.BaseFragment;

import app.config.ServerConfig;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;
import com.prinorel.model.RecordOrder;
import com.prinorel.model.api.RecordResponse;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.User;
import com.prinorel.util.ListenerRegistry;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecordButtonHorizontal extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Must be set before the first click; getNavigationActivity is called anew each time, so the
	 * fragment's current activity is used.
	 */
	private BaseFragment baseFragment;
	private Seldarel seldarel;
	private boolean busy;
	
	private View root;
	private ImageView recordedIcon;
	private ImageView recordIcon;
	private ProgressBar progressBar;
	/**
	 * The busy branch of updateView leaves this label alone, so it keeps the last state's text
	 * while a request runs.
	 */
	private TextView statusText;
	
	public RecordButtonHorizontal(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RecordButtonHorizontal(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.busy = false;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		root = inflater.inflate(R.layout.view_recordbutton_horizontal, this, true);
		recordedIcon = (ImageView)this.findViewById(R.id.recordbutton_recorded);
		recordIcon = (ImageView)this.findViewById(R.id.recordbutton_record);
		progressBar = (ProgressBar)this.findViewById(R.id.recordbutton_progress);
		this.statusText = (TextView)this.findViewById(R.id.recordbutton_status_text);
		
		this.root.setOnClickListener(this);
		setBackgroundResource(R.color.recordbutton_background);
	}
	
	private void resetState() {
		this.busy = false;
		updateView();
	}

	private void updateView() {
		if (this.busy) {
			recordedIcon.setVisibility(View.INVISIBLE);
			recordIcon.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);// set busy state

		} else {
			progressBar.setVisibility(View.INVISIBLE);// set active state
			// Filled in by whichever branch below matches existsRecord, then written to the label
			// once.
			String statusTextValue;
			// Requires a seldarel; setSeldarel must come before any resetState.
			if( this.seldarel.existsRecord() ) {
				// Show the status symbol for recorded items:
				recordedIcon.setVisibility(View.VISIBLE);
				recordIcon.setVisibility(View.INVISIBLE);
				statusTextValue = getContext().getString(R.string.automatic_recording_already_recorded_new_text);
				setBackgroundResource(R.drawable.text_view_border_recorded_android);
			}
			else {
				recordIcon.setVisibility(View.VISIBLE);
				recordedIcon.setVisibility(View.INVISIBLE);
				statusTextValue = getContext().getString(R.string.automatic_recording_mark_new_text);
				setBackgroundResource(R.drawable.text_view_border_android);
			}
			this.statusText.setVisibility(View.GONE);
			this.statusText.setText(statusTextValue);
			this.statusText.setVisibility(View.VISIBLE);
		}
	}
	
	private void startRecording() {
		// Returns without touching busy when the fragment's activity is not active, so no request
		// is sent.
		if (!this.baseFragment.getNavigationActivity().isActive()) {
			return;
		}
        User user = UserSession.getInstance().getUser();
        // A locked contract stops the click with a message before busy is set.
        if (user.getContract().isLocked()) {
            baseFragment.getNavigationActivity().showMessage(getContext().getString(R.string.contract_locked));
			return;
        }
		
		// Set before the request so repeated clicks are ignored until resetState runs in a
		// callback.
		this.busy = true;
		updateView();
		
		if (seldarel.existsRecord()) {
			// Delete recorded item:
			ApiManager.getLoggedInUserApi().deleteRecord(this.seldarel.getId(), new Callback<Response>() {
				@Override
				public void success(Response result, Response response) {
						// Only a confirmed delete clears the flag and tells other listeners of
						// this id.
						seldarel.setExistsRecord(false);
						ListenerRegistry.getInstance().notifyStatusChanged(seldarel.getId(), false);
						resetState();
				}

				@Override
				public void failure(RetrofitError error) {
					// The flag is unchanged on failure, so the label goes back to the recorded
					// text.
					resetState();
					baseFragment.getNavigationActivity().showError(error, getContext().getString(R.string.automatic_recording_delete_error));
				}
			});
		} 
		
		else {
            // Record new show:
            if (!this.seldarel.getTvStation().isRecordable()) {
               // Recording disabled

                baseFragment.getNavigationActivity().showMessage(getContext().getString(R.string.automatic_recording_station_recording_disabled_error));
                // Nothing is sent for a station that isn't recordable; resetting removes the
                // spinner.
                resetState();

            } else {
			    // Single-id order: the list wraps just this seldarel's id, sent with the user's
			    // record buffer.
			    ApiManager.getLoggedInUserApi().createRecordOrder(new RecordOrder(new ArrayList<Integer>(Arrays.asList(this.seldarel.getId())), user.getRecordBuffer()), new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    seldarel.setExistsRecord(true);

                    // Analytics event fired only on successful creation, with its token read from
                    // ServerConfig.
                    Adjust.trackEvent(new AdjustEvent(ServerConfig.getInstance().recordEventToken));

                    ListenerRegistry.getInstance().notifyStatusChanged(seldarel.getId(), true);
                    resetState();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (error.getKind() == RetrofitError.Kind.HTTP) {
                        String errorMessage;

                        try {
                            // An unreadable body, a missing error list or an empty list makes this
                            // throw, which picks the generic text; otherwise the first error's
                            // user message is shown.
                            RecordResponse recordResponse = (RecordResponse) error.getBodyAs(RecordResponse.class);
                            errorMessage = recordResponse.getErrors().get(0).getUserMessage();
                        } catch (Exception e) {
                            errorMessage = getContext().getString(R.string.automatic_recording_unknown_error);
                        }

                        baseFragment.getNavigationActivity().showMessage(errorMessage);

                    } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        baseFragment.getNavigationActivity().showMessage(getContext().getString(R.string.connection_error));
                    } else {
                        // Covers error kinds other than HTTP and network.
                        baseFragment.getNavigationActivity().showMessage(getContext().getString(R.string.automatic_recording_unknown_error));
                    }

                    // Reached on each failure branch, so the button is usable again afterwards.
                    resetState();
                }
            });
            }
		}
	}
	
	public Seldarel getSeldarel() {
		return this.seldarel;
	}
	
	public CharSequence getText() {
		// Returns the label text set by updateView; before setSeldarel it is whatever the layout
		// gives.
		return this.statusText.getText();
	}
	
	@Override
	public void onClick(View v) {
		if (!this.busy) {
			// startRecording runs only through the pending action given to requireLogin.
			baseFragment.getNavigationActivity().requireLogin(new NavigationActivity.PendingAction() {
				@Override
				public void run(NavigationActivity navigationActivity) {
					startRecording();
				}
			});
		}
	}
	
	public void setBaseFragment(BaseFragment baseFragment) {
		this.baseFragment = baseFragment;
	}
	
	public void setSeldarel(Seldarel seldarel) {
		// The seldarel must be non-null: updateView reads existsRecord right away to set icons and
		// label.
		this.seldarel = seldarel;
		updateView();
	}
	
	
	
	
}
