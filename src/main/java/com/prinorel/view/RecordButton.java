/*
 * Shows whether one seldarel has a record and toggles it through the logged-in user API. A click
 * goes through login to startRecording, which checks the activity and the user's contract, marks
 * the view busy, then either deletes the record or creates a record order. Each Retrofit callback
 * changes the seldarel's flag only on success, broadcasts the new state through ListenerRegistry,
 * and clears busy through resetState, which redraws. updateView alone maps busy and existsRecord
 * to the icons, progress bar and background.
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

/**
 * Toggles the record state of one seldarel: deletes an existing record or creates a new one.
 * setNavigationActivity or setBaseFragment and setSeldarel must be called before the view is drawn
 * or clicked, since updateView and startRecording use both without null checks.
 */
public class RecordButton extends LinearLayout implements View.OnClickListener {
	
	/**
	 * Set by either setter; supplies the active check, the login gate and every message shown to
	 * the user.
	 */
	private NavigationActivity navigationActivity;
	private Seldarel seldarel;
	/**
	 * True from the start of a request until its callback runs; while true, clicks are ignored and
	 * updateView shows only the progress bar.
	 */
	private boolean busy;
	
	private View root;
	private ImageView recordedIcon;
	private ImageView recordIcon;
	private ProgressBar progressBar;
	
	public RecordButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RecordButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		this.busy = false;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// With attachToRoot true, inflate returns this layout itself, so the click listener below
		// covers the whole button.
		root = inflater.inflate(R.layout.view_recordbutton, this, true);
		recordedIcon = (ImageView)this.findViewById(R.id.recordbutton_recorded);
		recordIcon = (ImageView)this.findViewById(R.id.recordbutton_record);
		progressBar = (ProgressBar)this.findViewById(R.id.recordbutton_progress);
		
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

			// Requires a seldarel; with none set this throws, so setSeldarel must come before any
			// resetState.
			if( this.seldarel.existsRecord() ) {
				// Show the status symbol for recorded items:
				recordedIcon.setVisibility(View.VISIBLE);
				recordIcon.setVisibility(View.INVISIBLE);
				
				setBackgroundResource(R.drawable.text_view_border_recorded_android);
			}
			else {
				recordIcon.setVisibility(View.VISIBLE);
				recordedIcon.setVisibility(View.INVISIBLE);
				setBackgroundResource(R.drawable.text_view_border_android);
			}
		}
	}
	
	private void startRecording() {
		// An inactive activity ends the click before busy is set, so the view stays unchanged and
		// nothing is sent.
		if (!this.navigationActivity.isActive()) {
			return;
		}

        User user = UserSession.getInstance().getUser();
        // A locked contract only shows a message; as busy is still false, the button can be
        // pressed again.
        if (user.getContract().isLocked()) {
            navigationActivity.showMessage(getContext().getString(R.string.contract_locked));
			return;
        }

		// Busy is set before the request is sent, so further clicks are dropped until one of the
		// callbacks calls resetState.
		this.busy = true;
		updateView();
		
		if (seldarel.existsRecord()) {
			// Delete recorded item:
			ApiManager.getLoggedInUserApi().deleteRecord(this.seldarel.getId(), new Callback<Response>() {
				@Override
				public void success(Response result, Response response) {
						// The flag flips only after the server confirms, so the icon never shows a
						// delete the server rejected.
						seldarel.setExistsRecord(false);
						// Other views showing the same seldarel id learn of the change through the
						// registry.
						ListenerRegistry.getInstance().notifyStatusChanged(seldarel.getId(), false);
						resetState();
				}

				@Override
				public void failure(RetrofitError error) {
					// existsRecord is untouched here, so the redraw brings back the recorded icon.
					resetState();
					navigationActivity.showError(error, getContext().getString(R.string.automatic_recording_delete_error));
				}
			});
		} 
		
		else {
            // Record new show:
            if (!this.seldarel.getTvStation().isRecordable()) {
               // Recording disabled

                navigationActivity.showMessage(getContext().getString(R.string.automatic_recording_station_recording_disabled_error));
                // No request is made; resetting clears the spinner shown a moment earlier.
                resetState();

            } else {
			    // The order carries a one-element list holding this seldarel's id, plus the user's
			    // record buffer read when the click was handled.
			    ApiManager.getLoggedInUserApi().createRecordOrder(new RecordOrder(new ArrayList<Integer>(Arrays.asList(this.seldarel.getId())), user.getRecordBuffer()), new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    seldarel.setExistsRecord(true);

                    // Tracks an Adjust event with the token from ServerConfig, only after a
                    // successful creation.
                    Adjust.trackEvent(new AdjustEvent(ServerConfig.getInstance().recordEventToken));

                    ListenerRegistry.getInstance().notifyStatusChanged(seldarel.getId(), true);
                    resetState();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (error.getKind() == RetrofitError.Kind.HTTP) {
                        String errorMessage;

                        try {
                            // Any exception while reading the body, such as an unparsable body or
                            // an empty error list at get(0), falls to the generic message;
                            // otherwise only the first error's user message is shown.
                            RecordResponse recordResponse = (RecordResponse) error.getBodyAs(RecordResponse.class);
                            errorMessage = recordResponse.getErrors().get(0).getUserMessage();
                        } catch (Exception e) {
                            errorMessage = getContext().getString(R.string.automatic_recording_unknown_error);
                        }

                        navigationActivity.showMessage(errorMessage);

                    } else if (error.getKind() == RetrofitError.Kind.NETWORK) {
                        navigationActivity.showMessage(getContext().getString(R.string.connection_error));
                    } else {
                        // Errors that are neither HTTP nor network get the generic message.
                        navigationActivity.showMessage(getContext().getString(R.string.automatic_recording_unknown_error));
                    }

                    // Every failure branch ends here, so busy is cleared whatever message was
                    // shown.
                    resetState();
                }
            });
            }
		}
	}
	
	public Seldarel getSeldarel() {
		return this.seldarel;
	}
	
	@Override
	public void onClick(View v) {
		if (!this.busy) {
			// startRecording runs inside the pending action handed to requireLogin rather than
			// directly from the click.
			navigationActivity.requireLogin(new NavigationActivity.PendingAction() {
				@Override
				public void run(NavigationActivity navigationActivity) {
					startRecording();
				}
			});
		}
	}
	
	public void setBaseFragment(BaseFragment baseFragment) {
		// Copies the fragment's activity at call time; a later change in the fragment is not
		// followed.
		this.navigationActivity = baseFragment.getNavigationActivity();
	}
	
	public void setNavigationActivity(NavigationActivity activity) {
		this.navigationActivity = activity;
	}
	
	/**
	 * Redraws at once so the icons match the new seldarel; a null seldarel throws in updateView.
	 */
	public void setSeldarel(Seldarel seldarel) {
		this.seldarel = seldarel;
		updateView();
	}
	
	
	
	
}
