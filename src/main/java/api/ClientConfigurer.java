package api;

import com.squareup.okhttp.OkHttpClient;

/**
 * Provides a hook for custom client configuration.
 */
public abstract class ClientConfigurer {
    /**
     * Does nothing by default.
     */
    public static void configureClient(OkHttpClient client) {

    }
}
