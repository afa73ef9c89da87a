/*
 * Shows the account e-mail and a button that asks the membership API whether activation is done,
 * then acts on the returned user state. State id 1 logs the session in by contract id and opens
 * the subscription screen. State id 4 opens a dialog to resend the mail, change the address, go
 * home or close it. Any other state returns to the home screen with an error message. setUser must
 * be called before any button is used, because all three membership calls here read the user's
 * external contract id. setEmail should come before onCreateView, which puts the address on
 * screen.
 */
package app.account;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.prinorel.android.R;
import com.prinorel.model.api.membership.ActivationMailRequest;
import com.prinorel.model.api.membership.MembershipUser;

import api.ApiManager;
import app.auth.UserSession;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EmailActivationFragment extends BaseFragment {


    /**
     * Set through setUser; its external contract id is the key for each membership API call in
     * this class. It is not replaced by the user returned from checkActivation.
     */
    private MembershipUser  user;
    /**
     * Address shown on screen and sent by the resend action. The change-address dialog replaces it
     * only after the server accepts the new address, so later resends use the new value.
     */
    private String          email;
    private TextView        emailView;
    private ProgressBar     progressBar;
    private Button          resendButton;

    public EmailActivationFragment() {

    }


    @Override
    public int getContainerId() {
        return -1;
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings_user);
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setUser(MembershipUser user) {
        this.user = user;
    }

    /**
     * Builds an alert dialog with a single-line e-mail field. AlertDialog buttons close the dialog
     * on their own, so an invalid address shows a message and closes the dialog without sending
     * anything; the user must reopen it to try again.
     */
    private void showChangeEmailDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Neue E-Mail Adresse eingeben.");
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        input.setTextColor(Color.BLACK);
        input.setMaxLines(1);
        input.setHint("E-Mail");
        input.requestFocus();
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String newEmail = input.getText().toString();

                if (!InputValidator.isValidEmail(newEmail)) {
                    getNavigationActivity().showMessage("Die E-Mail Adresse ist ung\u00fcltig.");
                    return;
                }

                final ActivationMailRequest activationRequest = new ActivationMailRequest(newEmail);
                // Sends the activation mail to the new address for the same contract. The email
                // field and the text view change only in handleSuccess, so a failed send keeps the
                // old address for later resends.
                ApiManager.getMembershipApi().sendActivationMail(user.getExternalContractId(), activationRequest, new Callback<Response>() {
                    @Override
                    public void failure(RetrofitError error) {
                        getNavigationActivity().showMessage("Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.");
                    }

                    // Called from success. It stores the accepted address, shows it, and names it
                    // in the message.
                    public void handleSuccess(Response response, Response response2) {
                        email = newEmail;
                        emailView.setText(email);
                        getNavigationActivity().showMessage("Die E-Mail wurde erneut an " + newEmail + " versendet.");
                    }


                    @Override
                    public void success(Response response, Response response2) {
                        handleSuccess(response, response2);
                    }
                });
            }
        });

        builder.setNegativeButton("Abbrechen", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Pushes a new subscription screen through the host navigation activity.
     */
    private void openSubscription () {
        getNavigationActivity().showFragment(new SubscriptionFragment());
    }


    /**
     * The progress bar is visible while the check runs. It is hidden on request failure, on login
     * failure and for state id 4. When the screen is left for the subscription or home screen, it
     * is not hidden.
     */
    private void checkActivation () {

        progressBar.setVisibility(View.VISIBLE);

        // The callback's user parameter hides the field of the same name, so the state checks
        // below read the fresh server copy while the field stays unchanged.
        ApiManager.getMembershipApi().getMembershipUser(user.getExternalContractId(), new Callback<MembershipUser>() {
            @Override
            public void failure(RetrofitError error) {
                progressBar.setVisibility(View.INVISIBLE);
                // The error message is shown only when isActive returns true.
                // The same rule is used in every error path of this class.
                if (getNavigationActivity().isActive())
                    getNavigationActivity().showMessage("Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.");
            }

        public void handleSuccess(MembershipUser user, Response response) {
            // State id 1 logs the session in with the returned contract id. Only a successful
            // login moves on to the subscription screen; a login error hides progress and shows a
            // message.
            if (user.getUserState().getId() == 1) {
                UserSession.getInstance().loginWithContractId(user.getExternalContractId(), new UserSession.SessionCallback() {
                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.INVISIBLE);
                            if (getNavigationActivity().isActive())
                                getNavigationActivity().showMessage("Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.");
                        }


                        @Override
                        public void onSuccess() {
                            openSubscription();
                        }
                    }
                );
            } else
            if (user.getUserState().getId() == 4) {
                // State id 4 stops the progress and offers the unconfirmed-mail choices instead of
                // leaving the screen.
                progressBar.setVisibility(View.INVISIBLE);
                showUnconfirmedDialog();
            } else {
                // Any state other than 1 or 4 leaves this screen for home, then shows an error if
                // the activity is active.
                getNavigationActivity().replaceWithFragment(new HomeFragment());
                if (getNavigationActivity().isActive())
                    getNavigationActivity().showMessage("Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.");
            }
        }

            @Override
            public void success(MembershipUser user, Response response) {
                handleSuccess(user, response);
            }
        });
    }


    /**
     * Offers four actions, where the clicked index matches the actions array. Index 0 resends to
     * the current email field, 1 opens the change-address dialog, 2 replaces the screen with home,
     * and 3 does nothing but dismiss. dismiss runs after each choice, including after the change
     * dialog has been opened.
     */
    private void showUnconfirmedDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("E-Mail ist unbest\u00e4tigt.");

        final String[] actions = {"E-Mail erneut senden.", "E-Mail Adresse \u00e4ndern", "Anmeldung abbrechen", "Zur\u00fcck"};

        builder.setItems(actions, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                if (which == 0) {
                    // Uses the email field, so after a successful address change the resend goes
                    // to the new address.
                    final ActivationMailRequest activationRequest = new ActivationMailRequest(email);
                    ApiManager.getMembershipApi().sendActivationMail(user.getExternalContractId(), activationRequest, new Callback<Response>() {
                        @Override
                        public void failure(RetrofitError error) {
                            getNavigationActivity().showMessage("Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.");
                        }

                        public void handleSuccess(Response response, Response response2) {
                            getNavigationActivity().showMessage("Die E-Mail wurde erneut versendet.");
                        }

                        @Override
                        public void success(Response response, Response response2) {
                            handleSuccess(response, response2);
                        }
                    });
                } else if (which == 1) {
                    showChangeEmailDialog();
                } else if (which == 2) {
                    getNavigationActivity().replaceWithFragment(new HomeFragment());
                }
                dialog.dismiss();
            }
        });

        builder.show();
    }

    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the three views, shows the current address, and wires the button to
        // checkActivation. A plain click never sends mail; it only checks the state.
        View view = inflater.inflate(R.layout.fragment_email_activation, container, false);

        emailView = view.findViewById(R.id.email_activation_account);
        resendButton = view.findViewById(R.id.btn_email_activation);
        progressBar = view.findViewById(R.id.emailActivationProgress);

        emailView.setText(email);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkActivation();
            }
        });

        // Progress stays hidden until checkActivation starts.
        progressBar.setVisibility(View.INVISIBLE);

        // Reads a boolean from the default shared preferences, default false. The long-click
        // listener is only installed when that stored value is true.
        final boolean confirmOnLongClick = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean
                ("tAXU1LJ5AW1ieoc909XU1OBv5Y1Px267tKMvJQ4PYVsOakLAJXmzNxnRh8NAiNRn", false);
        if (confirmOnLongClick) {
            // Long click confirms the account e-mail directly.
            resendButton.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Calls updateActivationMail for the user's contract with a request built
                    // without an address. Only a message is shown afterwards; no field or view
                    // here changes.
                    ApiManager.getMembershipApi().updateActivationMail(user.getExternalContractId(), new ActivationMailRequest(), new Callback<Response>() {
                        @Override
                        public void failure(RetrofitError error) {
                            getNavigationActivity().showMessage("Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.");
                        }

                        public void handleSuccess(Response response, Response response2) {
                            getNavigationActivity().showMessage("Accout E-Mail best\u00e4tigt.");
                        }

                        @Override
                        public void success(Response response, Response response2) {
                            handleSuccess(response, response2);
                        }
                    });
                    // Returning true consumes the long click, so Android does not also deliver a
                    // plain click that would start checkActivation.
                    return true;
                }
            });
        }

        return view;
    }
}
