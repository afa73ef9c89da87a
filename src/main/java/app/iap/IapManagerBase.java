/*
 * Holds the shared state for in-app purchasing: one process-wide manager, the IAP config chosen
 * from a server JSON list, the attached activity and the open purchase callback. checkIapAvailable
 * or loadIapConfig must select a config before purchasing, because subclasses read the product id
 * from it. requestPurchase allows one purchase at a time by guarding on listener, and the subclass
 * clears that field when it reports.
 */
package app.iap;

import api.ClientConfigurer;

import app.config.ServerConfig;

import android.app.Activity;
import android.content.Intent;

import com.prinorel.model.IapConfig;
import com.squareup.okhttp.OkHttpClient;

import java.util.List;

import com.google.gson.Gson;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;

public abstract class IapManagerBase {

    public interface PurchaseCallback
	{
        public void onResult(boolean success);
	}

    public interface AvailabilityCallback
    {
        public void onResult(boolean available);
    }

	/**
	 * Created without locking on the first getInstance call.
	 */
	private static IapManagerBase instance = null;

    private IapConfig iapConfig;
	protected Activity activity;
    /**
     * Non-null while a purchase request is open; requestPurchase refuses new requests until it is
     * cleared.
     */
    protected PurchaseCallback listener;
	protected IapConfigApi api;

	public IapManagerBase()
	{
		OkHttpClient okHttp = new OkHttpClient();
		ClientConfigurer.configureClient(okHttp);

		RestAdapter.Builder adapterBuilder = new RestAdapter.Builder();
		// The endpoint comes from a system property when set, else from a fixed default host.
		adapterBuilder.setEndpoint(System.getProperty("prinorel.config.host", "https://cdn.app-vendor.example/apps/android/"));
		adapterBuilder.setClient(new OkClient(okHttp));

		adapterBuilder.setConverter(new GsonConverter(new Gson()));

		adapterBuilder.setLogLevel(RestAdapter.LogLevel.NONE);
		RestAdapter adapter = adapterBuilder.build();

		api = adapter.create(IapConfigApi.class);
	}

	public static IapManagerBase getInstance()
	{
		// The only concrete manager created is GoogleIapManager.
		if (instance == null)
		{
			instance = new GoogleIapManager();
		}
		return instance;
	}

	public void checkIapAvailable(final AvailabilityCallback callback)
    {
        // Load iap config.json from server and query Google PlayStore to validate config.json values against PlayStore config
        api.fetchConfig(new Callback<List<IapConfig>>()
        {
            @Override
            public void success(List<IapConfig> iapConfigs, Response response) {
                // Takes the first entry that is enabled, names the Google manager class and
                // matches the current environment; later matches are ignored. If none match,
                // iapConfig keeps any value from an earlier fetch.
                for (IapConfig config : iapConfigs) {
                    if (config.isEnabled() && config.getIapManager().equals("com.prinorel.iap.GoogleIapManager")) {
                        if (config.getAppSource() == ServerConfig.getInstance().getEnvironment()) {
                            iapConfig = config;
                            break;
                        }
                    }
                }
                // querySubscription then checks that the store actually offers the configured
                // product.
                if (iapConfig != null)
                    querySubscription(callback);
                else if (callback != null)
                    callback.onResult(false);
            }

            @Override
            public void failure(RetrofitError error) {
                if (callback != null)
                    callback.onResult(false);
            }

        });
    }
	public void requestPurchase(PurchaseCallback listener)
	{
        // A second request while one is open is dropped, and its callback is never called.
        if (this.listener != null)
            return;

        this.listener = listener;
		startPurchase(listener);
	}

	/**
	 * Selects a config the same way, then starts a purchase right away if the store offers the
	 * product, ignoring the result. A failed fetch is silent.
	 */
	public void loadIapConfig()
    {
        // Load iap config.json from server and query Google PlayStore to validate config.json values against PlayStore config
        api.fetchConfig(new Callback<List<IapConfig>>()
        {
            @Override
            public void success(List<IapConfig> iapConfigs, Response response) {
                for (IapConfig config : iapConfigs) {
                    if (config.isEnabled() && config.getIapManager().equals("com.prinorel.iap.GoogleIapManager")) {
                        if (config.getAppSource() == ServerConfig.getInstance().getEnvironment()) {
                            iapConfig = config;
                            break;
                        }
                    }
                }
                if (iapConfig != null)
                    querySubscription(new AvailabilityCallback() {
                        @Override
                        public void onResult(boolean available) {
                            if (available)
                                requestPurchase(new PurchaseCallback() {
                                    @Override
                                    public void onResult(boolean success) {

                                    }
                                });
                        }
                    });
            }

            @Override
            public void failure(RetrofitError error) {

            }
        });
    }

    public IapConfig getIapConfig()
    {
        return iapConfig;
    }

    public void attachActivity(Activity activity)
    {
        this.activity = activity;
        // Attaching also restores purchases, so unregistered subscriptions are sent to the server
        // each time an activity attaches.
        restorePurchases();
    }

	public void detachActivity(Activity activity)
    {
        this.activity = null;
    }

	abstract void startPurchase(PurchaseCallback listener);

	protected abstract void querySubscription(AvailabilityCallback callback);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void restorePurchases();
}
