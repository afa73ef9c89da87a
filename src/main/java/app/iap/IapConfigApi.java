/*
 * Retrofit interface that fetches the IAP config list asynchronously into a callback.
 */
package app.iap;

import com.prinorel.model.IapConfig;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;

public interface IapConfigApi {

    @GET("/iap-config.json")
    void fetchConfig(Callback<List<IapConfig>> callback);

}
