/*
 * Shows a three-slide onboarding flow through the AppIntro2 base class with the skip button turned
 * off. The button row is padded above the system navigation bar, and pressing done records in
 * default shared preferences that the wizard was shown, then closes the screen.
 */
package com.prinorel.android;

import app.account.OnboardingPageFragment;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro2;

public class WizardActivity extends AppIntro2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This must run first, since the base class sets up the layout that
        // findViewById(R.id.done) reads below.
        super.onCreate(savedInstanceState);

        // First slide
        addSlide(OnboardingPageFragment.newInstance(getResources().getString(R.string.wizard_1_title),
                getResources().getString(R.string.wizard_1_subtitle),
                R.drawable.wizard_1,
                ContextCompat.getColor(this, R.color.wizard_background_color)));

        // Second slide
        addSlide(OnboardingPageFragment.newInstance(getResources().getString(R.string.wizard_2_title),
                getResources().getString(R.string.wizard_2_subtitle),
                R.drawable.wizard_2,
                ContextCompat.getColor(this, R.color.wizard_background_color)));

        // Third slide
        addSlide(OnboardingPageFragment.newInstance(getResources().getString(R.string.wizard_3_title),
                getResources().getString(R.string.wizard_3_subtitle),
                R.drawable.wizard_3,
                ContextCompat.getColor(this, R.color.wizard_background_color)));

        // Simple parameters customization
        showSkipButton(false);

        // navigation bar fix
        Resources resources = getResources();
        // The platform's navigation bar height is looked up by resource name; an id of 0 means it
        // was not found, so the padding stays 0.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int navigationBarHeight = 0;
        if (resourceId > 0) {
            navigationBarHeight = resources.getDimensionPixelSize(resourceId);
        }
        // The parent of the done button gets the slide background color and bottom padding, so the
        // button row sits above the navigation bar.
        View parent = (View) findViewById(R.id.done).getParent();
        parent.setBackgroundColor(getResources().getColor(R.color.wizard_background_color));
        parent.setPadding(0, 0, 0, navigationBarHeight);
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written with apply, which saves in the background, before finish closes the
        // screen.
        prefs.edit().putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true).apply();

        finish();
    }
}
