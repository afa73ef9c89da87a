/*
 * Robolectric tests that start NavigationActivity without signing in and check the home screen
 * against the test backend. One test covers the telecast list and the featured pager, which opens
 * a telecast's detail. The other covers the error view shown while the server is stopped, and the
 * retry once it is back.
 */
package app.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prinorel.android.BackendTestCase;
import com.prinorel.android.NavigationActivity;
import com.prinorel.android.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

public class HomeFragmentTest extends BackendTestCase {

    @Before
    public void skipFirstRun() {
        // Stores both first-run flags before each test; commit writes synchronously, before the
        // activity is created.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("com.prinorel.android.PREF_WIZARD_SHOWN", true)
                .putBoolean("com.prinorel.android.PREF_INITIAL_LOGIN_DONE", true)
                .commit();
    }

    @Test
    public void showsTodaysHighlightsByCategoryAndOpensTheDetail() {
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        RecyclerView list = activity.findViewById(R.id.home_telecasts);
        // The list must hold more than two items before it is laid out.
        idleUntil(() -> list.getAdapter().getItemCount() > 2);

        // the featured pager holds the first telecast of each category row
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        // Layout is needed so the featured pager inside the list exists and has its first page as
        // a child.
        list.layout(0, 0, 1080, 4000);
        ViewPager pager = activity.findViewById(R.id.featured_pager);
        // The pager has one page fewer than the list has items. Each category row adds one page,
        // and one list item is not a category row.
        assertEquals(list.getAdapter().getItemCount() - 1, pager.getAdapter().getCount());

        // Tapping the first page must put the detail fragment into the content frame.
        pager.getChildAt(0).performClick();
        idleUntil(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.content_frame) instanceof SeldarelDetailFragment);
    }

    @Test
    public void showsTheErrorWhileTheBackendIsDownAndRetries() throws Exception {
        // The port is kept so the server restarted later uses the address the app already calls.
        int port = backend.getPort();
        backend.stop();
        NavigationActivity activity = Robolectric.setupActivity(NavigationActivity.class);
        // The retry button is looked up once and polled until the failed load makes it visible.
        View retry = activity.findViewById(R.id.retryButton);
        idleUntil(() -> retry.getVisibility() == View.VISIBLE);

        backend = BackendServer.start(port);
        retry.performClick();
        RecyclerView list = activity.findViewById(R.id.home_telecasts);
        idleUntil(() -> list.getAdapter().getItemCount() > 2);
        // After the retry the home content must be visible again.
        assertTrue(activity.findViewById(R.id.home_content).getVisibility() == View.VISIBLE);
    }
}
