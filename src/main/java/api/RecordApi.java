/*
 * Declares the record, channel, playlist, login and user endpoints for a Retrofit rest adapter,
 * which builds an implementation that turns each method call into an HTTP request against its
 * configured endpoint and converter. Methods that return void and take a Callback are sent
 * asynchronously, and the parsed body or the error goes to that callback. Methods that return a
 * model type run synchronously and block the calling thread until the response is parsed. Query
 * text fixed inside an annotation, such as a fields list, is sent on every call, with @Query
 * arguments appended after it. Callback<Response> methods get the raw HTTP response, with no body
 * parsed.
 */
package api;

import com.prinorel.model.CatchAllChannel;
import com.prinorel.model.FullTextSearchChannel;
import com.prinorel.model.RecordOrder;
import com.prinorel.model.TitleChannel;
import com.prinorel.model.TvStationChannel;
import com.prinorel.model.api.AdjustAttributionData;
import com.prinorel.model.api.ChannelBase;
import com.prinorel.model.api.Playlist;
import com.prinorel.model.api.Record;
import com.prinorel.model.api.RecordBuffer;
import com.prinorel.model.api.RecordDownload;
import com.prinorel.model.api.SetRecordResume;
import com.prinorel.model.api.SeldarelRating;
import com.prinorel.model.api.User;
import com.prinorel.model.api.UserSetting;

import app.auth.UserSession;

import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface for records, channels, playlists and user settings.
 */

public interface RecordApi {

    /**
     * Get a list of channels
     * @param channelScope Scope of channels to return.
     */
    @GET("/v3/channels?fields=id,name,channeltype,channelscope," +
            "tvcategory.id,tvcategory.name,tvstation.id,tvstation.isrecordable,tvstation.name," +
            "tvsubcategory.id,tvsubcategory.name")
    void listChannels(@Query("channelscope") int channelScope,
                      Callback<List<ChannelBase>> callback);

    /**
     * Delete a channel
     * @param recordHandling How to handle records already created for this channel.
     */
    @DELETE("/v3/channels/{id}")
    void deleteChannel(
            @Path("id") int channelId,
            @Query("recordhandling") int recordHandling,
            Callback<Response> callback);

    /**
     * Get all channels
     */
    @GET("/v3/channels?fields=id,name,channelscope,channeltype,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.name,tvsubcategory.id,tvsubcategory.name")
    void listAllChannels(Callback<List<ChannelBase>> callback);

    /**
     * Retrieve information about a record
     */
    @GET("/v3/records/{id}?fields=adfreeavailable,channels,channels.id,channels.name,createdate,enddate," +
            "formats,formats.recordformat.id,formats.recordformat.name,formats.recordstate.id,formats." +
            "recordstate.name,formats.retentiondate,startdate,seldarel,seldarel.commentator,seldarel." +
            "description,seldarel.director,seldarel.enddate,seldarel.episode,seldarel.id,seldarel." +
            "imageurl100,seldarel.imageurl250,seldarel.imageurl500,seldarel.interpret,seldarel." +
            "isblackwhite,seldarel.ishighlight,seldarel.isomitted,seldarel.moderator,seldarel.roles," +
            "seldarel.roles.rolename,seldarel.roles.starid,seldarel.roles.starname,seldarel.startdate," +
            "seldarel.subject,seldarel.subtitle,seldarel.title,seldarel.tvcategory.id,seldarel." +
            "tvcategory.name,seldarel.tvstation.id,seldarel.tvstation.isrecordable,seldarel." +
            "tvstation.largelogourl,seldarel.tvstation.name,seldarel.tvstation.smalllogourl," +
            "seldarel.tvsubcategory.id,seldarel.tvsubcategory.name,seldarel.updatedate,seldarel." +
            "voluntaryselfregulationofthemovieindustry,telecastid,updatedate,resumepositions," +
            "resumepositions.adfree,resumepositions.default,seldarel.rating,tags.key,tags.value, adfreelength," +
            "playlists.id,playlists.name")
    void getRecord(@Path("id") int id, Callback<Record> callback);


    @GET("/v3/records/?fields=adfreeavailable,channels,channels.id,channels.name,createdate,enddate," +
            "formats,formats.recordformat.id,formats.recordformat.name,formats.recordstate.id,formats." +
            "recordstate.name,formats.retentiondate,startdate,seldarel,seldarel.commentator,seldarel." +
            "description,seldarel.director,seldarel.enddate,seldarel.episode,seldarel.id,seldarel." +
            "imageurl100,seldarel.imageurl250,seldarel.imageurl500,seldarel.interpret,seldarel." +
            "isblackwhite,seldarel.ishighlight,seldarel.isomitted,seldarel.moderator,seldarel.roles," +
            "seldarel.roles.rolename,seldarel.roles.starid,seldarel.roles.starname,seldarel.startdate," +
            "seldarel.subject,seldarel.subtitle,seldarel.title,seldarel.tvcategory.id,seldarel." +
            "tvcategory.name,seldarel.tvstation.id,seldarel.tvstation.isrecordable,seldarel.tvstation.largelogourl," +
            "seldarel.tvstation.name,seldarel.tvstation.smalllogourl,seldarel.tvsubcategory.id," +
            "seldarel.tvsubcategory.name,seldarel.updatedate,seldarel.voluntaryselfregulationofthemovieindustry," +
            "telecastid,updatedate,resumepositions,resumepositions.adfree,resumepositions.default," +
            "seldarel.rating,tags.key,tags.value, adfreelength,playlists.id,playlists.name")
    void listRecords(
            @Query("q") String query,
            @Query("channels") Integer channelsId,
            @Query("adfreeavailable") Boolean showAdFreeAvailable,
            @Query("excluderepeatedbroadcasts") Boolean excludeRepeatedBroadcasts,
            @Query("tvcategories") String tvCategories,
            @Query("tvsubcategories") String tvSubCategories,
            @Query("tvstations") String tvStations,
            @Query("timeblocks") String timeBlocks,
            @Query("tags") String tags,
            @Query("recordstates") Integer recordState,
            @Query("recordformats") String tvFormats,
            @Query("minstartdate") IsoDateString minStartDate,
            @Query("maxstartdate") IsoDateString maxStartDate,
            @Query("sort") String sort,
            @Query("offset") Integer offset,
            Callback<List<Record>> callback);

    /**
     * Retrieve download information of a record
     * @param id The ID of the record.
     * @param recordformat The ID of the requested record format.
     * @param adFree Download an ad-free version of the requested record.
     * @param isStreaming Whether the record should be streamed if possible.
     */
    @GET("/v3/records/{id}/downloads/{recordformat}")
    void getRecordDownloadAsync(
            @Path("id") int id,
            @Path("recordformat") int recordformat,
            @Query("adfree") boolean adFree,
            @Query("isStreaming") boolean isStreaming,
            Callback<RecordDownload> callback);

    /**
     * Retrieve download information of a record
     * @param id     The ID of the record.
     * @param recordformat The ID of the requested record format.
     * @param adFree Download an ad-free version of the requested record.
     * @param isStreaming Whether the record should be streamed if possible.
     */
    @GET("/v3/records/{id}/downloads/{recordformat}")
    RecordDownload getRecordDownload(
            @Path("id") int id,
            @Path("recordformat") int recordformat,
            @Query("adfree") boolean adFree,
            @Query("isStreaming") boolean isStreaming);

    /**
     * Create title channel
     */
    @POST("/v3/channels/title")
    void createTitleChannel(@Body TitleChannel channel, Callback<Response> callback);

    /**
     * Create fulltext channel
     */


    @POST("/v3/channels/fulltextsearch")
    void createFullTextSearchChannel(@Body FullTextSearchChannel channel, Callback<Response> callback);

    /**
     * Create catchall channel
     */
    @POST("/v3/channels/catchall")
    void createCatchAllChannel(@Body CatchAllChannel channel, Callback<Response> callback);

    /**
     * Creates a channel that follows a TV station. As with the three channel creators above, the
     * path segment selects the channel type, and the body must be the matching model class. The
     * caller gets only the raw Response to judge success.
     */
    @POST("/v3/channels/tvstation")
    void createTvStationChannel(@Body TvStationChannel channel, Callback<Response> callback);


    /**
     * Exchanges the credentials for an access token (UserSession).
     */
    @FormUrlEncoded
    @POST("/auth/token")
    void login(@Field("username") String username, @Field("password") String password,
               Callback<UserSession.AccessToken> cb);

    /**
     * Exchanges the external contract id of an activated membership for an access token.
     */
    @FormUrlEncoded
    @POST("/auth/token")
    void loginWithContractId(@Field("externalContractId") String externalContractId,
                             Callback<UserSession.AccessToken> cb);

    /**
     * Retrieve information about the current user
     */
    @GET("/v3/user?fields=catchall.haspermission, contract.hasxlpackage, contract.hasxxlpackage, " +
            "contract.iscancelled, contract.islocked, contract.isrunning, contract.packagename, " +
            "fullname, guard.isenabled, id, recordbuffer.followuptime, recordbuffer.leadtime," +
            " recordformat.id, recordformat.name, retentiontime.daysdivx, retentiontime.daysh264hd," +
            " retentiontime.daysh264mobile, retentiontime.daysh264sd, retentiontime.hasextendedretentiontimepermission")
    void getUser(Callback<User> cb);

    /**
     * Sends the changed setting as the body and returns the reply unparsed. getUser is the call
     * here that reads user data back.
     */
    @POST("/v3//user")
    void updateUserSetting(@Body UserSetting setting, Callback<Response> cb);

    /**
     * Stores a resume position for the record with the given id; the converter serializes the
     * SetRecordResume body. getRecord, listRecords and fetchRecord all request the resumepositions
     * fields.
     */
    @POST("/v3/records/{id}/resume")
    void setRecordResume(
            @Path("id") int id,
            @Body SetRecordResume resume, Callback<Response> callback);

    /**
     * Sends the user's rating for a seldarel, not for a record.
     */
    @POST("/v3/telecasts/{id}/rating")
    void rateSeldarel(
            @Path("id") int id,
            @Body SeldarelRating rating,
            Callback<Response> cb);

    /**
     * Uses the same path, /v3/records/{id}, as getRecord, fetchRecord and deleteRecord. Only the
     * POST verb and the RecordBuffer body set this request apart from the read and the delete, so
     * the verb must stay as it is.
     */
    @POST("/v3/records/{id}")
    void updateRecordBuffer(@Path("id") int id,
                            @Body RecordBuffer updatedBuffer,
                            Callback<Response> cb);

    /**
     * Removes the record by id with DELETE on the path getRecord reads. Unlike deleteChannel, it
     * sends no recordhandling option. A success arrives as the raw Response. A failed request or a
     * non-2xx status reaches the callback's failure method as a RetrofitError.
     */
    @DELETE("/v3/records/{id}")
    void deleteRecord(@Path("id") int recordId, Callback<Response> cb);

    /**
     * Posts a new record order to the record collection path. No Record is parsed from the reply,
     * so the caller must read any outcome from the raw Response itself.
     */
    @POST("/v3/records")
    void createRecordOrder(@Body RecordOrder order,
                                Callback<Response> callback);


    /**
     * Blocking twin of getRecord, with the same path and field list, but it returns the Record
     * directly. It must run off the Android main thread, and Retrofit reports failures by throwing
     * RetrofitError instead of calling a callback. Keep the two field lists alike so both forms
     * fill the same Record fields.
     */
    @GET("/v3/records/{id}?fields=adfreeavailable,channels,channels.id,channels.name,createdate," +
            "enddate," +
            "formats,formats.recordformat.id,formats.recordformat.name,formats.recordstate.id," +
            "formats.recordstate.name,formats.retentiondate,startdate,seldarel,seldarel.commentator," +
            "seldarel.description,seldarel.director,seldarel.enddate,seldarel.episode,seldarel.id," +
            "seldarel.imageurl100,seldarel.imageurl250,seldarel.imageurl500,seldarel.interpret," +
            "seldarel.isblackwhite,seldarel.ishighlight,seldarel.isomitted,seldarel.moderator," +
            "seldarel.roles,seldarel.roles.rolename,seldarel.roles.starid,seldarel.roles.starname," +
            "seldarel.startdate,seldarel.subject,seldarel.subtitle,seldarel.title,seldarel." +
            "tvcategory.id," +
            "seldarel.tvcategory.name,seldarel.tvstation.id,seldarel.tvstation.isrecordable," +
            "seldarel.tvstation.largelogourl,seldarel.tvstation.name,seldarel.tvstation." +
            "smalllogourl," +
            "seldarel.tvsubcategory.id,seldarel.tvsubcategory.name,seldarel.updatedate,seldarel." +
            "voluntaryselfregulationofthemovieindustry,telecastid,updatedate,resumepositions," +
            "resumepositions.adfree," +
            "resumepositions.default,seldarel.rating,tags.key,tags.value, adfreelength," +
            "playlists.id,playlists.name")
    Record fetchRecord(@Path("id") int id);

    /**
     * The server needs a body on this POST, so the caller passes an empty string; the seldarel id
     * in the path is what gets added.
     */
    @POST("/v3/playlists/watch-later/items/{telecastid}")
    void addToWatchLater(
            @Path("telecastid") int seldarelId,
            @Body String empty,
            Callback<Response> cb);

    /**
     * Removes a seldarel from any playlist by id, including the watch-later list.
     */
    @DELETE("/v3/playlists/{id}/items/{telecastid}")
    void removeFromPlaylist(
            @Path("id") int id,
            @Path("telecastid") int seldarelId,
            Callback<Response> cb
    );

    /**
     * Only playlists of type 1 are requested; every item carries its record and seldarel, so one
     * call fills the playlist screen without extra lookups.
     */
    @GET("/v3/playlists?fields=fulltitle,id,ispublic,itemscount,lasttelecastid,name,playlisttype," +
            "record.adfreeavailable,record.adfreelength,record.channels,record.channels.id,record.channels.name," +
            "record.createdate,record.defect.adcut.availablelength,record.defect.adcut.expectedlength," +
            "record.defect.adcut.istelecastendset,record.defect.adcut.istelecaststartset," +
            "record.defect.encoding.followuptime.availablelength,record.defect.encoding.followuptime.expectedlength," +
            "record.defect.encoding.leadtime.availablelength,record.defect.encoding.leadtime.expectedlength," +
            "record.defect.encoding.seldarel.availablelength,record.defect.encoding.seldarel.expectedlength," +
            "record.enddate,record.formats,record.formats.recordformat.id,record.formats.recordformat.name," +
            "record.formats.recordstate.id,record.formats.recordstate.name,record.formats.retentiondate," +
            "record.formats.uncutvideosize,record.isadcutenabled,record.playlists.id,record.playlists.name," +
            "record.resumepositions,record.resumepositions.adfree,record.resumepositions.default," +
            "record.startdate,record.tags.key,record.tags.value,record.updatedate,seldarel.commentator," +
            "seldarel.country,seldarel.description,seldarel.director,seldarel.enddate,seldarel.episode," +
            "seldarel.existsrecord,seldarel.hasmoved,seldarel.id,seldarel.imageurl100,seldarel.imageurl250," +
            "seldarel.imageurl500,seldarel.interpret,seldarel.isblackwhite,seldarel.ishighlight," +
            "seldarel.isomitted,seldarel.moderator,seldarel.rating,seldarel.roles,seldarel.roles.rolename," +
            "seldarel.roles.starid,seldarel.roles.starname,seldarel.startdate,seldarel.subject," +
            "seldarel.subtitle,seldarel.title,seldarel.tvcategory.id,seldarel.tvcategory.name," +
            "seldarel.tvstation.id,seldarel.tvstation.isrecordable,seldarel.tvstation.largelogourl," +
            "seldarel.tvstation.name,seldarel.tvstation.smalllogourl,seldarel.tvsubcategory.id," +
            "seldarel.tvsubcategory.name,seldarel.updatedate,seldarel.voluntaryselfregulationofthemovieindustry," +
            "seldarel.year,telecastid&playlisttypes=1")
    void listPlaylists(Callback<List<Playlist>> callback);


    /**
     * Moves a seldarel to the given position in the playlist; as with addToWatchLater, a body
     * string is sent only because the POST needs one.
     */
    @POST("/v3/playlists/{id}/items/{telecastid}/positions/{position}")
    void moveItemInPlaylist(
            @Path("id") int playlistId,
            @Path("telecastid") int seldarelId,
            @Path("position") int position,
            @Body String emptyString,
            Callback<Response> cb);

    /**
     * Posts attribution data to a path under /tracking/v1 rather than /v3. The path is still
     * resolved against the same adapter endpoint as every other method here. The reply is returned
     * unparsed.
     */
    @POST("/tracking/v1/adjust/attribution")
    void sendAdjustAttribution(@Body AdjustAttributionData params, Callback<Response> cb);
}
