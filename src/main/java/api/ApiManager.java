package api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import app.config.StateListener;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnDeviceIdsRead;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.prinorel.model.api.AdjustAttributionData;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.TvStation;
import com.squareup.okhttp.OkHttpClient;

import app.auth.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

/**
 * Provides access to API interfaces.
 *
 */
public class ApiManager {

    // Seldarel API
    private SeldarelApi saveTvApi;

    // Membership API
    private MembershipApi membershipApi;

    // User API
    private RecordApi userApi;

    // Singleton instance
    private static ApiManager instance;

    // User session
    private UserSession session;

    // Preferred station id
    private static int preferredStationId = 17;

    // Listeners
    private List<StateListener> listeners;

    // Application context to read preferences
    private Context context;

    /**
     * Constructor
     *
     * @param context Application context
     */
    private ApiManager(Context context) {
        // Kept for the preference read and for later ad-id and ANDROID_ID lookups.
        this.context = context;
        // UserSession must already exist, because its auth interceptor is needed in setupAdapter.
        this.session = UserSession.getInstance();
        this.listeners = new ArrayList<>();
        // Endpoint is chosen once here; changing the preference later has no effect until init()
        // runs again.
        setupAdapter(context);
    }

    /**
     * Initializes the ApiManager singleton object.
     *
     * @param context Application context
     */
    public static void init(final Context context) {
        instance = new ApiManager(context);
    }

    /**
     * Sets up access by constructing a REST adapter
     *
     * @param context Context used to read preferences
     */
    private void setupAdapter(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Missing preference means false, which selects the HTTPS production endpoint.
        boolean betaAllowed = prefs.getBoolean("tAXU1LJ5AW1ieoc909XU1OBv5Y1Px267tKMvJQ4PYVsOakLAJXmzNxnRh8NAiNRn", false);

        //create HTTP client
        OkHttpClient httpClient = new OkHttpClient();

        // Runs before the interceptors are added, so the added interceptors come after anything it
        // installs.
        ClientConfigurer.configureClient(httpClient);

        //add user agent interceptor
        httpClient.interceptors().add(new UserAgentInterceptor());

        //add authentication interceptor
        httpClient.interceptors().add(session.getAuthInterceptor());

        //configure custom ISO date format
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Date.class, new IsoDateAdapter())
                .create();

        // All three API interfaces share this client, converter and endpoint.
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("prinorel.api.endpoint", betaAllowed ?
                        "https://beta.api.backend.example/" :
                        "https://api.backend.example/"))
                .setClient(new OkClient(httpClient))
                .setConverter(new GsonConverter(gson))
                .setLogLevel(RestAdapter.LogLevel.NONE);

        //build the Retrofit REST adapters

        RestAdapter adapter = builder.build();

        // Each API created from the same adapter shares the interceptors, so every call carries
        // the user agent and auth handling.
        saveTvApi = adapter.create(SeldarelApi.class);

        //UserApi
        this.userApi = adapter.create(RecordApi.class);

        // Membership
        this.membershipApi = adapter.create(MembershipApi.class);
    }


    // Return singleton instance
    public static ApiManager getInstance() {
        return instance;
    }

    /**
     * Is user logged in?
     *
     * @return True if logged in
     */
    public static boolean isLoggedIn() {
        // Throws rather than returning false so that a missing init() is not mistaken for a
        // logged-out user.
        if (instance != null) {
            return instance.session.isLoggedIn();
        } else {
            throw new IllegalStateException("ApiManager singleton not created.");
        }
    }

    /**
     * Return membership API
     *
     * @return Membership API interface
     */
    public static MembershipApi getMembershipApi() {
        if (instance!=null)
            return instance.membershipApi;
        else
            throw new IllegalStateException("ApiManager singleton not created.");
    }

    /**
     * Returns the API interface for TvStation interaction.
     *
     * @return SeldarelApi
     */
    public static SeldarelApi getSaveTvApi() {
        if (instance != null)
            return instance.saveTvApi;
        else
            throw new IllegalStateException("ApiManager singleton not created.");
    }

    /**
     * Return interface to the user API
     * The user is not required to log in at this point.
     *
     * @return A user interface
     */
    public static RecordApi getUserApi() {
        if (instance != null)
            return instance.userApi;
        else
            throw new IllegalStateException("ApiManager singleton not created.");
    }

    /**
     * Return interface to the user API after verifying that the session is initialized for the logged in user.
     * The user is required to log in at this point.
     *
     * @return A user interface
     */
    public static RecordApi getLoggedInUserApi() {
        if (instance != null) {
            if (instance.session.isLoggedIn()) {
                return instance.userApi;
            } else {
                throw new IllegalStateException("No user logged in.");
            }
        } else {
            throw new IllegalStateException("ApiManager singleton not created.");
        }
    }

    /**
     * Adds a :StateListener
     * @param listener Listener to add
     */
    public void addListener(StateListener listener) {
        // Duplicates are ignored, so a listener is notified at most once per call.
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    /**
     * Notify all listeners
     */
    public void notifyListeners() {
        // Listeners must not add or remove listeners from inside onStateChanged, or the iterator
        // throws ConcurrentModificationException.
        Iterator<StateListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            StateListener listener = iterator.next();
            listener.onStateChanged();
        }
    }

    /**
     * Removes callbacks for a :StateListener.
     * @param listener Listener to remove
     */
    public void removeListener(StateListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Sort telecasts to move preferred station to the end
     *
     * @param data Seldarel list
     */
    public void sortTelecasts(List data) {
        // Collections.sort is stable, so non-preferred telecasts keep their relative order.
        Collections.sort(data, new SeldarelSorter());
    }

    /**
     * Compares the selected station by id to sort the list with the item at the
     * end.
     */
    class SeldarelSorter implements Comparator {

        @Override
        public int compare(Object lhs, Object rhs) {

            Seldarel tProgram1 = (Seldarel) lhs;
            Seldarel tProgram2 = (Seldarel) rhs;

            // Check if 1 is favorite station
            if (tProgram1.getTvStation() != null && tProgram1.getTvStation().getId() == preferredStationId) {
                // Both favorite: equal
                if (tProgram2.getTvStation() != null
                        && tProgram2.getTvStation().getId() == preferredStationId)
                    return 0;
                // A preferred-station seldarel sorts after every other seldarel.
                return 1;
            }

            // Check if 2 is favorite station
            if (tProgram2.getTvStation() != null && tProgram2.getTvStation().getId() == preferredStationId)
                return -1;

            // Non-preferred pairs compare equal, leaving their original order.
            return 0;
        }
    }

    /**
     * Move preferred station to the end of the station list
     *
     * @param data Station list
     */
    public void moveFavoriteStationToEnd(List data) {

        // Move favorite station to end
        int prefStationPos = -1;
        // Stops at the first match; any later station with the same id stays in place.
        for (int i=0; i<data.size(); i++) {
            TvStation currentStation = (TvStation)data.get(i);
            if (currentStation.getId() == preferredStationId) {
                prefStationPos = i;
                break;
            }
        }
        // -1 means no match, and the list is left unchanged.
        if (prefStationPos != -1) {
            TvStation fav = (TvStation)data.get(prefStationPos);
            // Removes by int index, not by object, because prefStationPos is an int.
            data.remove(prefStationPos);
            data.add(fav);
        }
    }

    /**
     * Track adjust attribution (if a user is logged in)
     */
    public void trackAdjustAttribution() {
        // Reads the singleton rather than this instance; it must match the instance this method is
        // called on.
        if (!instance.session.isLoggedIn()) return;

        final AdjustAttribution attribution = Adjust.getAttribution();
        // No attribution yet means nothing is sent and no ad-id lookup happens.
        if (attribution == null) return;

        Adjust.getGoogleAdId(context, new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {

                AdjustAttributionData data = new AdjustAttributionData();
                data.setAdGroup(attribution.adgroup);
                data.setAdjustDeviceId(attribution.adid);
                data.setCampaign(attribution.campaign);
                data.setClickLabel(attribution.clickLabel);
                data.setCreative(attribution.creative);
                data.setNetwork(attribution.network);
                data.setTrackerName(attribution.trackerName);
                data.setTrackerToken(attribution.trackerToken);
                data.setAndroidId(Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID));
                data.setGooglePlayAdvertiserId(googleAdId);

                // Runs later in the ad-id callback; a user who has logged out by then sends
                // nothing.
                if (!instance.session.isLoggedIn()) return;
                ApiManager.getLoggedInUserApi().sendAdjustAttribution(data, new Callback<Response>() {
                    @Override
                    public void success(Response responseBodyResponse, Response response) {
                        Log.d("TRACKADJUSTATTRIBUTION", "SUCCESS");
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Failures are only logged; no retry is made.
                        Log.d("TRACKADJUSTATTRIBUTION", "FAILED");
                    }
                });
            }
        });
    }
}
