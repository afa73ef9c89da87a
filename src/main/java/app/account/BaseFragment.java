/*
 * Common base for fragments inside NavigationActivity. It borrows the activity's shared progress
 * bar, sets the action bar title and drawer selection on resume, and keeps the fragment registered
 * with ApiManager from onStart until onDestroy. Subclasses supply a title and a container id for
 * the drawer.
 */
package app.account;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import api.ApiManager;
import app.config.StateListener;

import com.prinorel.android.NavigationActivity;

public abstract class BaseFragment extends Fragment implements StateListener {
    private ProgressBar progressBar;
    /**
     * Remembers the requested visibility so onResume can restore it after onPause has hidden the
     * bar.
     */
    private boolean progressVisible = false;

    public abstract int getContainerId();

    public abstract String getTitle();

    @Override
    public void onStateChanged() {
    }

    public void setProgressVisible(boolean visible) {
        this.progressVisible = visible;
        // The bar is null until onActivityCreated, so an earlier call only records the flag.
        ProgressBar progressBar = this.progressBar;
        if (progressBar != null) {
            // 0 and 8 are View.VISIBLE and View.GONE.
            progressBar.setVisibility(visible ? 0 : 8);
        }
    }

    public NavigationActivity getNavigationActivity() {
        return (NavigationActivity) getActivity();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // The bar belongs to the activity and is shared by every fragment, so each fragment sets
        // it again on resume.
        this.progressBar = getNavigationActivity().getProgressBar();
        setRetainInstance(true);
    }

    @Override
    public void onDestroy() {
        // Registration from onStart is removed only here, not in onStop, so a stopped fragment
        // still receives state changes.
        ApiManager.getInstance().removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        this.progressBar.setVisibility(8);
    }

    @Override
    public void onPause() {
        hideKeyboard();
        // onPause and onDestroyOptionsMenu use the bar directly and assume onActivityCreated has
        // already run.
        this.progressBar.setVisibility(8);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getTitle());
        }
        this.progressBar.setVisibility(this.progressVisible ? 0 : 8);
        // The container id selects the drawer entry for this screen.
        getNavigationActivity().setDrawerSelection(getContainerId());
    }

    @Override
    public void onStart() {
        ApiManager.getInstance().addListener(this);
        super.onStart();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService("input_method");
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 2);
        }
    }
}
