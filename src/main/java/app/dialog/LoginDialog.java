/*
 * Collects a username and password, checks them and starts a login through UserSession. It reports
 * success, cancellation or a registration request to the host activity, which must implement
 * LoginListener. Views are found and wired in onStart, once the dialog's layout is in place, and
 * both the password field's Done key and the submit button lead to submitLogin. The register
 * button stays invisible until IapManagerBase reports whether in-app purchase is available. That
 * answer decides whether the button hands registration to the host or opens a web page.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import app.auth.UserSession;
import app.config.ServerConfig;
import app.iap.IapManagerBase;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.material.textfield.TextInputLayout;
import com.prinorel.R;
import com.prinorel.download.AppDownloadManager;

/**
 * Login dialog.
 */
public class LoginDialog extends DialogFragment {


    public interface LoginListener {
        void onLoginSucceeded();
        void onLoginDismissed();
        void onRegisterRequested();
    }


    private LoginListener callback;

    private TextInputLayout usernameLayout, passwordLayout;
    private Button submitButton, registerButton, forgotPasswordButton;
    private ProgressBar progressBar;
    private ScrollView scrollView;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Verify that the host activity implements the callback interface
        if (!(activity instanceof LoginListener)) {
            throw new IllegalStateException("Activity not implementing LoginDialogCallback");
        }
        this.callback = (LoginListener) activity;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        setShowsDialog(true);

        // Build the dialog and set up the button click handlers
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.DialogTheme);

        // Only a cancel reaches onLoginDismissed; the success and in-app register paths dismiss
        // without it.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LoginDialog.this.dismissAllowingStateLoss();
                LoginDialog.this.callback.onLoginDismissed();
            }
        });
        builder.setView(R.layout.dialog_login);
        builder.setCancelable(true);

        Dialog alert = builder.create();
        alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); // Keep the virtual keyboard hidden initially

        return alert;
    }



    @Override
    public void onStart() {
        super.onStart();

        // Instantiate views
        View loginDialogView = getDialog().findViewById(R.id.section_login);
        // submitButton and scrollView come from the dialog root, the rest from the section_login
        // view, all found after the layout has been inflated on show.
        submitButton = getDialog().findViewById(R.id.btn_submit);
        usernameLayout = loginDialogView.findViewById(R.id.input_layout_username);
        passwordLayout = loginDialogView.findViewById(R.id.input_layout_password);
        registerButton = loginDialogView.findViewById(R.id.btn_register);
        forgotPasswordButton = loginDialogView.findViewById(R.id.btn_forgot_password);
        progressBar = loginDialogView.findViewById(R.id.progressbar);
        scrollView = getDialog().findViewById(R.id.login_scrollview);

        // Reset the password field typeface
        passwordLayout.setTypeface(Typeface.DEFAULT);



        // Button listeners follow

        // Forgot password button
        forgotPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Open help webpage
                if(!AppDownloadManager.getInstance().isNetworkAvailable()) {
                    usernameLayout.setError(getString(R.string.error_no_network));
                    passwordLayout.setError(null);
                }
                else {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.media-portal.example/user/usShowLostPassword.cfm"));
                    getActivity().startActivity(i);
                }
            }
        });



        // Handle "Done" button on the virtual keyboard for the password input
        passwordLayout.getEditText().setOnEditorActionListener(
            new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the Done action submits; returning false leaves the event unconsumed,
                    // so the editor's own Done handling still runs.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        LoginDialog.this.submitLogin();
                    }
                    return false;
                }
            }
        );


        usernameLayout.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Each time the username field gains focus, a scroll to the bottom is queued for
                // 500 ms later; losing focus does nothing.
                if (hasFocus) {
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Scroll to the bottom of the ScrollView so the bottom EditText is visible.
                            scrollView.scrollTo(0, scrollView.getBottom());
                        }
                    }, 500);
                }
            }
        });



        // Submit button for the login dialog
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginDialog.this.submitLogin();
            }
        });



        // Hidden until the in-app purchase availability is known
        registerButton.setVisibility(View.INVISIBLE);

        // The view changes below are posted with runOnUiThread; if the fragment has been detached,
        // getActivity is null and the button stays invisible.
        IapManagerBase.getInstance().checkIapAvailable(new IapManagerBase.AvailabilityCallback() {
            @Override
            public void onResult(final boolean available) {
                Activity activity = LoginDialog.this.getActivity();
                if(activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The button becomes visible in both cases; only its text and click
                            // action depend on availability.
                            registerButton.setVisibility(View.VISIBLE);

                            if (available) {
                                // Registration button for built-in InAppPurchase
                                registerButton.setText(IapManagerBase.getInstance().getIapConfig().getRegistrationButtonText());

                                registerButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // As with a successful login, the dialog is dismissed
                                        // before the host is notified.
                                        LoginDialog.this.dismissAllowingStateLoss();
                                        // Pass request to the host activity
                                        LoginDialog.this.callback.onRegisterRequested();
                                    }
                                });
                            } else {
                                // Registration button that opens a webpage for registration
                                registerButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (!AppDownloadManager.getInstance().isNetworkAvailable()) {
                                            usernameLayout.setError(getString(R.string.error_no_network));
                                            passwordLayout.setError(null);
                                        } else {
                                            // The event is tracked with the server config's
                                            // registrationPageEventToken before the configured
                                            // registration address opens.
                                            Adjust.trackEvent(new AdjustEvent(ServerConfig.getInstance().registrationPageEventToken));
                                            Intent i = new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse(ServerConfig.getInstance().registrationUrl));
                                            getActivity().startActivity(i);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }


    /**
     * Checks the two fields and starts the login; called from the submit button and from the
     * keyboard's Done action. Old errors are cleared first, so only the current problem is shown.
     * The username is checked before the password, so with both empty only the username error
     * shows and focus goes there.
     */
    private void submitLogin() {
        usernameLayout.setError(null);
        passwordLayout.setError(null);

        String username = usernameLayout.getEditText().getText().toString().trim();
        String password = passwordLayout.getEditText().getText().toString().trim();

        // Emptiness is tested on trimmed text, so a field holding only spaces counts as empty.
        if (username.length() == 0) {
            usernameLayout.setError(getString(R.string.label_username));
            usernameLayout.requestFocus();
            return;
        }

        if (password.length() == 0) {
            passwordLayout.setError(getString(R.string.label_password));
            passwordLayout.requestFocus();
            return;
        }

        // Launch login request
        progressBar.setVisibility(View.VISIBLE);

        UserSession.getInstance().login(username, password, new UserSession.SessionCallback() {
            @Override
            public void onError() {
                // The login failed either because
                // (1) the username / password is incorrect
                // (2) the phone's network is unavailable
                if (!AppDownloadManager.getInstance().isNetworkAvailable()) {
                    usernameLayout.setError(getString(R.string.error_no_network));
                } else {
                    usernameLayout.setError(getString(R.string.error_login_failed));
                    passwordLayout.setError(getString(R.string.error_password));
                }
                // In both error cases focus returns to the username field and the progress bar is
                // hidden, so the form can be sent again; on success the dialog is dismissed
                // instead.
                usernameLayout.requestFocus();
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onSuccess() {
                // Track ADJ event for successful login
                Adjust.trackEvent(new AdjustEvent(ServerConfig.getInstance().loginEventToken));
                // dismissAllowingStateLoss lets the dismiss go through even after state has been
                // saved, and onLoginSucceeded follows it.
                LoginDialog.this.dismissAllowingStateLoss();
                // Pass request to the host activity
                LoginDialog.this.callback.onLoginSucceeded();
            }
        });
    }

}
