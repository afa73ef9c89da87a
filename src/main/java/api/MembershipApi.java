/*
 * Declares asynchronous Retrofit calls for creating membership users, reading their state,
 * handling activation mail and posting in-app purchases. Each void method hands its outcome to the
 * Callback instead of returning it.
 */
package api;

import com.prinorel.model.api.membership.ActivationMailRequest;
import com.prinorel.model.api.membership.InAppPurchaseRequest;
import com.prinorel.model.api.membership.MembershipUser;
import com.prinorel.model.api.membership.UserRequest;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

/**
 * Membership REST API
 * Used to create and update user accounts.
 */
public interface MembershipApi {

    /**
     * POST a new user to create a membership
     * @param request User to create
     */
    @POST("/membership/v1/users")
    void createUser(@Body UserRequest request, Callback<MembershipUser> callback);

    /**
     * The fields query limits the returned user to its state id and name; the id argument fills
     * the path segment.
     */
    @GET("/membership/v1/users/{externalcontractid}?fields=userstate.id,userstate.name")
    void getMembershipUser(@Path("externalcontractid") String id, Callback<MembershipUser> callback);

    /**
     * Same path as sendActivationMail below; only the HTTP method differs, so each call must pick
     * the right one.
     */
    @PUT("/membership/v1/users/{externalcontractid}/activationmail")
    void updateActivationMail(@Path("externalcontractid") String id, @Body ActivationMailRequest request, Callback<Response> callback);

    @POST("/membership/v1/users/{externalcontractid}/activationmail")
    void sendActivationMail(@Path("externalcontractid") String id, @Body ActivationMailRequest request, Callback<Response> callback);

    /**
     * Callback<Response> delivers the raw HTTP response with no body conversion.
     */
    @POST("/membership/v1/inapppurchases/android")
    void purchaseInApp(@Body InAppPurchaseRequest request, Callback<Response> callback);
}
