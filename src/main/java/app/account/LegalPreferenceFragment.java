/*
 * Loads the legal preference screen from XML and attaches click handlers found by key. Three
 * entries open a web page in an outside app through a view intent, one shows the membership cancel
 * screen inside the app, and the version entry gets a fixed title. onCreatePreferences calls
 * initPreferences, which must load the XML before bindLegalLinks, because findPreference only
 * finds entries in a loaded hierarchy.
 */
package app.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;

public class LegalPreferenceFragment extends PreferenceFragmentCompat {

    /**
     * Casts the host activity, so this fragment must be placed in a NavigationActivity.
     */
    private NavigationActivity getNavigationActivity() {
        return (NavigationActivity) getActivity();
    }

    private void bindLegalLinks() {

        findPreference("pref_imprint").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Every entry checks isActive first. Returning true still marks
                // the click as handled when nothing is opened.
                if (!getNavigationActivity().isActive())
                    return true;

                // ACTION_VIEW with a parsed web address lets the system pick an app that can show
                // it; this fragment gets no result back.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.recorder.example/misc/impressum.cfm"));
                getActivity().startActivity(intent);
                return true;
            }
        });

        findPreference("pref_privacy").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!getNavigationActivity().isActive())
                    return true;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.recorder.example/misc/policy.cfm"));
            getActivity().startActivity(intent);
                return true;
            }
        });

        findPreference("pref_eula").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!getNavigationActivity().isActive())
                    return true;

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.recorder.example/misc/eula.cfm"));
            getActivity().startActivity(intent);
                return true;
            }
        });

        findPreference("pref_cancel_membership").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (!getNavigationActivity().isActive())
                    return true;

            // Unlike the other entries, this one stays in the app and shows a new cancel screen
            // through the navigation activity.
            CancelMembershipFragment cancelMembershipFragment = new CancelMembershipFragment();
            getNavigationActivity().showFragment(cancelMembershipFragment);
                return true;
            }
        });

        findPreference("pref_version").setTitle("Version 5.10.1");
    }

    private void initPreferences() {
        // A null root key loads the whole resource as the screen's root.
        setPreferencesFromResource(R.xml.preferences_legal, null);

        bindLegalLinks();
    }


    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        initPreferences();
    }
}
