/*
 * OkHttp interceptor that rewrites each request it sees with a User-Agent naming the app, its
 * build and the device's Android release, followed by OkHttp's own agent string.
 */
package api;

import android.os.Build;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.internal.Version;

import java.io.IOException;

/**
 * This class adds a User-Agent header to all requests.
 */
public class UserAgentInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();

        String userAgent = "TvApp/5.10.1 (com.example.tvapp; build:618; Android " + Build.VERSION.RELEASE + ") " +
                Version.userAgent();

        // header() replaces any User-Agent already set.
        Request request = original
                .newBuilder()
                .header("User-Agent", userAgent)
                .build();

        return chain.proceed(request);
    }
}
