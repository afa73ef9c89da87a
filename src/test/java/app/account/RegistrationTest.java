/*
 * Robolectric tests of sign-up, starting from the login dialog that appears on a first start. They
 * go through the register button, the registration form, the e-mail activation screen with its
 * dialog of choices, and the subscription offer. Purchases go through StandInPayment, whose paid
 * flag decides the outcome and is reset after each test. Before each test the IAP manager
 * singleton is cleared by reflection and only the wizard flag is stored. The helpers chain:
 * registerButton starts the activity, registered submits the form and reaches the activation
 * screen, and unconfirmedDialog, changeAddress and confirmAndCheck drive that screen.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.StandInPayment;
import com.google.android.material.textfield.TextInputLayout;
import com.prinorel.android.BackendTestCase;
import com.prinorel.android.MainApplication;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import app.auth.UserSession;
import app.config.ServerConfig;
import app.iap.IapManagerBase;

public class RegistrationTest extends BackendTestCase {

    /** The hidden switch for confirming the e-mail by a long press (kept as the app has it). */
    private static final String CONFIRM_BY_LONG_PRESS = "tAXU1LJ5AW1ieoc909XU1OBv5Y1Px267tKMvJQ4PYVsOakLAJXmzNxnRh8NAiNRn";
    /**
     * The toast text the offer shows when a purchase does not go through.
     */
    private static final String FAILED = "Der Vorgang konnte nicht abgeschlossen werden. Bitte versuche es erneut.";

    /**
     * The default preferences. Tests write the long-press switch here before the activation screen
     * reads it.
     */
    private SharedPreferences prefs;
    private NavigationActivity activity;

    @Before
    public void firstStartWithAFreshIapManager() throws Exception {
        // The IAP manager is a process-wide singleton that outlives each test's application (and
        // the backend port it was built for): each test starts without one, as the app does.
        Field instance = IapManagerBase.class.getDeclaredField("instance");
        // The private static field is made writable, and null is passed as the target because the
        // field is static.
        instance.setAccessible(true);
        instance.set(null, null);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Only the wizard flag is set. The initial-login flag stays unset, which is the first
        // start that shows the login dialog.
        prefs.edit().putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true).commit();
    }

    @After
    public void unpaid() {
        StandInPayment.setPaid(false);
    }

    private Fragment current() {
        idleUntil(() -> true);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Starts the app; the first start shows the login dialog, whose register button is returned once it shows. */
    private Button registerButton() {
        activity = Robolectric.setupActivity(NavigationActivity.class);
        // The login dialog is added as a fragment tagged "login". Its register button is polled
        // until it becomes visible.
        idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("login") != null);
        DialogFragment login = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("login");
        Button register = login.getDialog().findViewById(R.id.btn_register);
        idleUntil(() -> register.getVisibility() == View.VISIBLE);
        return register;
    }

    /** Fills in the registration form and sends it. */
    private void submit(String email, boolean terms) {
        // The form is the view of the fragment in the content frame, so this must run after the
        // register button has opened it.
        View form = current().getView();
        ((TextInputLayout) form.findViewById(R.id.login_email_layout)).getEditText().setText(email);
        ((CheckBox) form.findViewById(R.id.login_check_conditions)).setChecked(terms);
        form.findViewById(R.id.login_button_submit).performClick();
    }

    /** Registers from the login dialog up to the e-mail activation screen. */
    private View registered(String email) {
        registerButton().performClick();
        submit(email, true);
        // Registration is complete once the activation fragment replaces the form.
        idleUntil(() -> current() instanceof EmailActivationFragment);
        return current().getView();
    }

    private void waitForToast(String text) {
        idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Checks the activation; the e-mail is unconfirmed, so the dialog of choices shows. */
    private AlertDialog unconfirmedDialog(View screen) {
        // The current dialog is remembered so the new one can be told apart by identity.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btn_email_activation).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the e-mail by the hidden long press, then checks again: signed in on the offer. */
    private void confirmAndCheck(View screen) {
        // performLongClick returns true only when the switch is stored in the preferences;
        // unconfirmedAddressCanBeChangedOrTheRegistrationCancelled checks the false case.
        assertTrue(screen.findViewById(R.id.btn_email_activation).performLongClick());
        waitForToast("Accout E-Mail best\u00e4tigt.");
        screen.findViewById(R.id.btn_email_activation).performClick();
        // The second check finds the address confirmed and moves to the subscription offer.
        idleUntil(() -> current() instanceof SubscriptionFragment);
    }

    /** Picks "change the address" in the dialog of choices and enters the new one. */
    private void changeAddress(View screen, String email) {
        // Item 1 of the choices opens the change dialog. Its text field is the first child of the
        // dialog's custom frame.
        unconfirmedDialog(screen).getListView().performItemClick(null, 1, 1);
        AlertDialog change = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) change.findViewById(R.id.custom)).getChildAt(0)).setText(email);
        change.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    // ---- job 1: register from the login dialog ----

    @Test
    public void registerButtonOfferedByTheIapConfigOpensTheForm() {
        Button register = registerButton();
        // The button text shows the register button is configured for this app source.
        assertEquals("Jetzt registrieren", register.getText().toString());
        register.performClick();
        // The form fragment is an InputValidator, and the login dialog must be gone.
        assertTrue(current() instanceof InputValidator);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("login") == null);
    }

    @Test
    public void withoutAConfigForTheAppSourceRegisterOpensTheWebPage() {
        ((MainApplication) RuntimeEnvironment.getApplication()).setAppSource(ServerConfig.ENV_AFFILIATE);
        registerButton().performClick();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(ServerConfig.getInstance().registrationUrl, browser.getDataString());
        List<com.adjust.sdk.AdjustEvent> events = Adjust.getTrackedEvents();
        assertEquals(ServerConfig.getInstance().registrationPageEventToken, events.get(events.size() - 1).getEventToken());
        // The app itself stays on home.
        assertTrue(current() instanceof HomeFragment);
    }

    // ---- job 2: the registration form ----

    @Test
    public void registrationSendsTheAddressAndAsksForItsConfirmation() {
        View screen = registered("neu@example.de");
        assertEquals("neu@example.de", ((TextView) screen.findViewById(R.id.email_activation_account)).getText().toString());
    }

    @Test
    public void formRefusesMissingTermsABadAddressAndOneAlreadyTaken() {
        registerButton().performClick();
        // The checks run in a fixed order: missing terms first, then the address format, then the
        // server. The first two toasts are read without waiting, so they must be shown before this
        // call returns.
        submit("neu@example.de", false);
        assertEquals("Bitte akzeptiere die Nutzungsbedingungen.", ShadowToast.getTextOfLatestToast());
        submit("neu@example", true);
        assertEquals("Die E-Mail Adresse ist ung\u00fcltig.", ShadowToast.getTextOfLatestToast());
        submit("demo@example.de", true);
        // This address is already registered, so the refusal comes from the server and needs a
        // wait. The form stays open.
        waitForToast("Diese E-Mail-Adresse ist bereits registriert.");
        assertTrue(current() instanceof InputValidator);
    }

    // ---- job 3: e-mail activation ----

    @Test
    public void activationOffersToSendAgainUntilConfirmedThenSignsIn() {
        // The switch is stored before registering so the activation screen accepts the long press.
        prefs.edit().putBoolean(CONFIRM_BY_LONG_PRESS, true).commit();
        View screen = registered("bald@example.de");
        AlertDialog dialog = unconfirmedDialog(screen);
        // The dialog offers four choices; item 0 sends the e-mail again.
        assertEquals(4, dialog.getListView().getAdapter().getCount());
        dialog.getListView().performItemClick(null, 0, 0);
        waitForToast("Die E-Mail wurde erneut versendet.");

        confirmAndCheck(screen);
        assertTrue(UserSession.getInstance().isLoggedIn());
        // After confirming, the session is signed in, and the user's full name is the registered
        // address.
        assertEquals("bald@example.de", UserSession.getInstance().getUser().getFullName());
    }

    @Test
    public void unconfirmedAddressCanBeChangedOrTheRegistrationCancelled() {
        View screen = registered("alt@example.de");
        // Without the switch the long press is not consumed.
        assertFalse(screen.findViewById(R.id.btn_email_activation).performLongClick());
        // "kaputt" is refused with the invalid-address toast. The valid address that follows is
        // sent, and the activation screen then shows it.
        changeAddress(screen, "kaputt");
        waitForToast("Die E-Mail Adresse ist ung\u00fcltig.");
        changeAddress(screen, "neu2@example.de");
        waitForToast("Die E-Mail wurde erneut an neu2@example.de versendet.");
        assertEquals("neu2@example.de", ((TextView) screen.findViewById(R.id.email_activation_account)).getText().toString());

        // Item 2 cancels the registration, which returns to home signed out.
        unconfirmedDialog(screen).getListView().performItemClick(null, 2, 2);
        assertTrue(current() instanceof HomeFragment);
        assertFalse(UserSession.getInstance().isLoggedIn());
    }

    // ---- job 4: the subscription ----

    @Test
    public void offerIsShownAndBuyingActivatesTheAccountOnceThePurchaseIsPaid() {
        prefs.edit().putBoolean(CONFIRM_BY_LONG_PRESS, true).commit();
        confirmAndCheck(registered("kunde@example.de"));
        View offer = current().getView();
        // The offer texts and the price on the buy button come from the subscription offer.
        assertEquals("XL-Paket", ((TextView) offer.findViewById(R.id.freeTitle)).getText().toString());
        assertEquals("Werbefrei schauen", ((TextView) offer.findViewById(R.id.packetDetail2)).getText().toString());
        assertEquals("pro Monat, monatlich k\u00fcndbar", ((TextView) offer.findViewById(R.id.tvPrice)).getText().toString());
        Button buy = offer.findViewById(R.id.btn_buy);
        assertEquals("4,99 \u20ac", buy.getText().toString());

        buy.performClick();
        waitForToast(FAILED);
        assertTrue(current() instanceof SubscriptionFragment);
        assertEquals("Free", UserSession.getInstance().getUser().getContract().getPackageName());

        StandInPayment.setPaid(true);
        buy.performClick();
        idleUntil(() -> current() instanceof HomeFragment);
        assertEquals("Dein Account wurde erfolgreich aktiviert.", ShadowToast.getTextOfLatestToast());
        // The package name changes to XL only after the purchase has been processed, so the test
        // waits for it.
        idleUntil(() -> "XL".equals(UserSession.getInstance().getUser().getContract().getPackageName()));
    }
}
