/*
 * Common base for fragments inside NavigationActivity. It borrows the activity's shared progress
 * bar, sets the action bar title and drawer selection on resume, and keeps the fragment registered
 * with ApiManager from onStart until onDestroy. Subclasses supply a title and a container id for
 * the drawer.
 */
package app.account;

import android.content.Context;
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
            progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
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
        this.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        hideKeyboard();
        // onPause and onDestroyOptionsMenu use the bar directly and assume onActivityCreated has
        // already run.
        this.progressBar.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setTitle(getTitle());
        }
        this.progressBar.setVisibility(this.progressVisible ? View.VISIBLE : View.GONE);
        // The container id selects the drawer entry for this screen.
        getNavigationActivity().setDrawerSelection(getContainerId());
    }

    @Override
    public void onStart() {
        ApiManager.getInstance().addListener(this);
        super.onStart();
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View currentFocus = getActivity().getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
