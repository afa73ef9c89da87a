/*
 * Runs the registration screen: the user types an e-mail address and accepts the terms, and
 * submitRegistration checks both before asking the membership API to create the user. Based on the
 * returned user state, the flow either registers a session and opens the subscription screen, or
 * opens the e-mail activation screen with the address and user. The progress bar shows while a
 * request runs and is hidden on each early return, failure and answer. On the first resume of each
 * fragment instance an analytics event is tracked.
 */
package app.account;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import api.ApiManager;
import app.auth.UserSession;
import app.config.ServerConfig;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.material.textfield.TextInputLayout;
import com.prinorel.android.R;
import com.prinorel.model.api.ApiError;
import com.prinorel.model.api.membership.MembershipUser;
import com.prinorel.model.api.membership.UserRequest;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class InputValidator extends BaseFragment {
    private Button submitButton;
    private CheckBox newsletterCheckBox;
    private CheckBox termsCheckBox;
    private TextInputLayout emailLayout;
    private ProgressBar progressBar;
    /**
     * Keeps the registration form event to one per fragment instance instead of one per resume.
     */
    private boolean trackedOnResume = false;

    /**
     * Checks whether the given text is a valid e-mail address
     *
     * @param email the email to check, can be {@code null}
     * @return {@code true} if {@code email} is a valid sequence of
     * characters that match the {@code Patterns.EMAIL_ADDRESS}
     * pattern, else {@code false}
     */
    public static boolean isValidEmail(CharSequence email) {
        // isEmpty also covers null, so the matcher never receives null.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Called from the submit button.
     * Displays a loading indicator, checks the terms checkbox and the email
     * and then sends the registration request.
     */
    private void submitRegistration() {
        // show loading indicator
        progressBar.setVisibility(View.VISIBLE);

        // read email
        final String email = emailLayout.getEditText().getText().toString();

        // check if terms were accepted
        if (!termsCheckBox.isChecked()) {
            // The terms are checked before the address, so when both are wrong only the terms
            // message shows.
            getNavigationActivity().showMessage("Bitte akzeptiere die Nutzungsbedingungen.");
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }

        if (!isValidEmail(email)) {
            getNavigationActivity().showMessage("Die E-Mail Adresse ist ung\u00fcltig.");
            progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        // send registration request
        UserRequest request = new UserRequest(email, newsletterCheckBox.isChecked(), "no-service");
        ApiManager.getMembershipApi().createUser(request, new Callback() {
            @Override
            public void success(Object user, Response response) {
                handleUser((MembershipUser) user, response);
            }

            @Override
            public void failure(RetrofitError failure) {
                progressBar.setVisibility(View.INVISIBLE);
                // Messages are shown only while the activity reports itself active.
                if (getNavigationActivity().isActive()) {
                    try {
                        // Reads the error body as an ApiError array and shows the first user
                        // message. Any exception here, such as an empty array or a body that
                        // cannot be parsed, falls back to the invalid-address message.
                        ApiError[] errorResponse = (ApiError[]) failure.getBodyAs(ApiError[].class);
                        getNavigationActivity().showMessage(errorResponse[0].getUserMessage());
                    } catch (Exception e) {
                        getNavigationActivity().showMessage("Die E-Mail Adresse ist ung\u00fcltig.");
                    }
                }
            }

            private void handleUser(MembershipUser user, Response response) {
                progressBar.setVisibility(View.INVISIBLE);

                // User state id 1 leads to session registration with the external contract id and,
                // on success, the subscription screen. Any other state leads to e-mail activation.
                if (user.getUserState().getId() == 1) {
                    UserSession.getInstance().register(user.getExternalContractId(), new UserSession.SessionCallback() {
                        @Override
                        public void onError() {
                            // Hides the progress bar again, although it was already hidden when
                            // the user arrived.
                            progressBar.setVisibility(View.INVISIBLE);
                            if (getNavigationActivity().isActive()) {
                                getNavigationActivity().showMessage("Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.");
                            }
                        }

                        @Override
                        public void onSuccess() {
                            getNavigationActivity().showFragment(new SubscriptionFragment());
                        }
                    });
                    return;
                }
                EmailActivationFragment fragment = new EmailActivationFragment();
                // The activation screen gets the address as typed when submit was pressed.
                fragment.setEmail(email);
                fragment.setUser(user);
                getNavigationActivity().showFragment(fragment);
            }
        });
    }

    @Override
    public int getContainerId() {
        // Returns -1 instead of a drawer entry id such as the one HomeFragment returns.
        return -1;
    }

    @Override
    public String getTitle() {
        return getString(R.string.registration_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        View view = inflater.inflate(R.layout.fragment_register, container, false);

        emailLayout = view.findViewById(R.id.login_email_layout);
        termsCheckBox =  view.findViewById(R.id.login_check_conditions);
        newsletterCheckBox =  view.findViewById(R.id.login_check_newsletter);
        submitButton =  view.findViewById(R.id.login_button_submit);
        progressBar = view.findViewById(R.id.registration_progress_bar);
        termsCheckBox.setText(Html.fromHtml("Ich habe die <a href=\"https://www.videorecorder.example/misc/terms.cfm\">Bedingungen</a> gelesen und akzeptiere diese."));
        // Needed so the link inside the HTML text responds to taps.
        termsCheckBox.setMovementMethod(LinkMovementMethod.getInstance());
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRegistration();
            }
        });

        // Hidden until a submit starts.
        progressBar.setVisibility(View.INVISIBLE);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        if (!trackedOnResume) {
            // The event token comes from ServerConfig.
            AdjustEvent registrationEvent = new AdjustEvent(ServerConfig.getInstance().registrationFormEventToken);
            Adjust.trackEvent(registrationEvent);
            trackedOnResume = true;
        }

    }
}
