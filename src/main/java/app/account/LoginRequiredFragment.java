/*
 * Fragment base that sends a user who isn't logged in back to the home fragment when the screen
 * resumes. Subclasses can set navigated to skip the redirect.
 */
package app.account;

import android.os.Handler;

import app.auth.UserSession;

public abstract class LoginRequiredFragment extends BaseFragment {
    public boolean navigated = false;

    @Override
    public abstract int getContainerId();

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens if the redirect flag is set or a user is logged in.
        if (this.navigated || UserSession.getInstance().isLoggedIn()) {
            return;
        }
        // The replacement is posted, so it runs after onResume has returned rather than inside the
        // lifecycle callback.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                LoginRequiredFragment.this.getNavigationActivity().replaceWithFragment(new HomeFragment());
            }
        });
    }
}
