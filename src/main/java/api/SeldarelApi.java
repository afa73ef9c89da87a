/*
 * Declares the telecast and reference-data endpoints for a Retrofit rest adapter. Most telecast
 * queries share one fields list and differ in filter, in sort, and in whether they page with an
 * offset or rely on a fixed limit. Each telecast parses into a Seldarel. Date filters take
 * IsoDateString, which Retrofit sends as its toString value. TV stations, categories and time
 * blocks each have a blocking call that returns the list and an async call with a Callback, while
 * record formats have only the blocking form.
 */
package api;

import com.prinorel.model.ChannelTimeFrame;
import com.prinorel.model.TimeBlock;
import com.prinorel.model.api.RecordFormat;
import com.prinorel.model.api.Seldarel;
import com.prinorel.model.api.TvCategory;
import com.prinorel.model.api.TvStation;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit interface for telecasts, TV stations, categories and time blocks.
 */
public interface SeldarelApi {

    /**
     * Pages through one station's telecasts in the fixed +startdate order. Because offset is an
     * int, it is always sent, so the first page is requested with 0.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord,id,imageurl100," +
            "imageurl250,imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator,roles,roles.rolename," +
            "roles.starid,roles.starname,startdate,subject,subtitle,title,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.largelogourl,tvstation.name,tvstation.smalllogourl," +
            "tvsubcategory.id,tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry,rating&sort=+startdate")
    void listTelecastsByStation(@Query("tvstations") int tvStations,
                                @Query("minenddate") IsoDateString minEndDate,
                                @Query("offset") int offset,
                                Callback<List<Seldarel>> callback);

    /**
     * Fetches the fixed timeblock=8 slot sorted by station position rather than time. Unlike the
     * six and seven variants it takes start-date bounds, and either bound is left out of the URL
     * when passed null.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord,id,imageurl100," +
            "imageurl250,imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator,roles,roles.rolename," +
            "roles.starid,roles.starname,startdate,subject,subtitle,title,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.largelogourl,tvstation.name,tvstation.smalllogourl," +
            "tvsubcategory.id,tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry,rating" +
            "&timeblock=8&sort=+tvstationposition")
    void listTelecastsByTimeBlockEight(@Query("minstartdate") IsoDateString minStartDate,
                                       @Query("maxstartdate") IsoDateString maxStartDate,
                                       @Query("offset") int offset,
                                       Callback<List<Seldarel>> callback);


    /**
     * Takes no offset, so every call with the same date asks for the same window under the fixed
     * limit=2000. The ishighlight=true filter and the two-key sort are also fixed in the path.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord,id,imageurl100,imageurl250," +
            "imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator,roles,roles.rolename,roles.starid,roles.starname," +
            "startdate,subject,subtitle,title,tvcategory.id,tvcategory.name,tvstation.id,tvstation.isrecordable,tvstation.largelogourl," +
            "tvstation.name,tvstation.smalllogourl,tvsubcategory.id,tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry,rating&sort=+startdate,+tvstationposition&ishighlight=true&limit=2000")
    void listHighlightedTelecasts(@Query("minenddate")IsoDateString from,
                                  Callback<List<Seldarel>> cb);


    /**
     * Filters by a single int subcategory id, whereas searchTelecastsFiltered takes subcategories
     * as a String. Its int offset is always sent.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord,id,imageurl100," +
            "imageurl250,imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator,roles,roles.rolename," +
            "roles.starid,roles.starname,startdate,subject,subtitle,title,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.largelogourl,tvstation.name,tvstation.smalllogourl," +
            "tvsubcategory.id,tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry," +
            "rating&sort=+startdate,+tvstationposition")
    void listTelecastsBySubcategory(@Query("tvsubcategories") int tvSubcategory,

                                    @Query("minenddate") IsoDateString minEndDate,
                                    @Query("offset") int offset,
                                    Callback<List<Seldarel>> callback);

    /**
     * Returns time frames with only id, name, start time and end time, in one unpaged list.
     */
    @GET("/v3/channeltimeframes?fields=endtime,id,name,starttime")
    void listChannelTimeFrames(Callback<List<ChannelTimeFrame>> callback);

    /**
     * Same field list and sort as the subcategory query, filtered by category instead; keep the
     * two field lists alike so both screens get the same Seldarel data.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord,id,imageurl100,imageurl250," +
            "imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator,roles,roles.rolename,roles.starid,roles.starname," +
            "startdate,subject,subtitle,title,tvcategory.id,tvcategory.name,tvstation.id,tvstation.isrecordable,tvstation.largelogourl," +
            "tvstation.name,tvstation.smalllogourl,tvsubcategory.id,tvsubcategory.name,updatedate," +
            "voluntaryselfregulationofthemovieindustry,rating" +
            "&sort=+startdate,+tvstationposition")
    void listTelecastsByCategory(@Query("tvcategories") int tvCategory,
            @Query("minenddate") IsoDateString minEndDate,
            @Query("offset") int offset,
            Callback<List<Seldarel>> callback);

    /**
     * List all TV stations
     * @return a list of all of all TV stations.
     */
    @GET("/v3/tvstations?fields=homepageurl,id,isrecordable,largelogourl,name,smalllogourl&sort=+priority")
    List<TvStation> listTvStations();

    /**
     * Free-text search that sends the fixed limit=2000 on each page while the offset argument
     * moves the window. A null query drops the q parameter entirely.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord,id,imageurl100,imageurl250," +
            "imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator,roles,roles.rolename,roles.starid,roles.starname," +
            "startdate,subject,subtitle,title,tvcategory.id,tvcategory.name,tvstation.id,tvstation.isrecordable,tvstation.largelogourl," +
            "tvstation.name,tvstation.smalllogourl,tvsubcategory.id,tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry," +
            "rating" +
            "&sort=+startdate,+tvstationposition&limit=2000")
    void searchTelecasts(
            @Query("q") String query,
            @Query("minenddate") IsoDateString minEndDate,
            @Query("offset") int offset,

            Callback<List<Seldarel>> callback);

    /**
     * Start-date window for one station that relies on the fixed limit instead of an offset. It
     * sorts by start date only, unlike the category and search queries, which also sort by station
     * position.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord,id,imageurl100," +
            "imageurl250,imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator,roles,roles.rolename," +
            "roles.starid,roles.starname,startdate,subject,subtitle,title,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.largelogourl,tvstation.name,tvstation.smalllogourl," +
            "tvsubcategory.id,tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry,rating" +
            "&sort=+startdate&limit=2000")
    void listTelecastsByStationBetween(
            @Query("tvstations") int tvStations,
            @Query("minstartdate") IsoDateString minStartDate,
            @Query("maxstartdate") IsoDateString maxStartDate,
            Callback<List<Seldarel>> callback);


    /**
     * Callback form of listTvCategories with the same fields, so each category arrives with its
     * subcategory ids and names nested.
     */
    @GET("/v3/tvcategories?fields=id,name,tvsubcategories.id,tvsubcategories.name")
    void listTvCategoriesAsync(Callback<List<TvCategory>> callback);


    /**
     * Callback form of listTvStations with the same path, fields and +priority sort, so both
     * return stations in the same order.
     */
    @GET("/v3/tvstations?fields=homepageurl,id,isrecordable,largelogourl,name,smalllogourl&sort=+priority")
    void listTvStationsAsync(Callback<List<TvStation>> callback);

    /**
     * Blocking call with no async form, so callers must run it off the main thread.
     */
    @GET("/v3/recordformats?fields=id,name")
    List<RecordFormat> listRecordFormats();

    /**
     * Unlike the other reference lists, this sends no fields parameter.
     */
    @GET("/v3/timeblocks")
    List<TimeBlock> listTimeBlocks();

    /**
     * Callback form of listTimeBlocks on the same path; change both together.
     */
    @GET("/v3/timeblocks")
    void listTimeBlocksAsync(Callback<List<TimeBlock>> callback);

    /**
     * Fetches one seldarel by id with the same field list the list queries use, so a single
     * seldarel parses the same way as a list entry.
     */
    @GET("/v3/telecasts/{id}?fields=commentator,description,director,enddate,episode,existsrecord,id,imageurl100," +
            "imageurl250,imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator,roles,roles.rolename," +
            "roles.starid,roles.starname,startdate,subject,subtitle,title,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.largelogourl,tvstation.name,tvstation.smalllogourl," +
            "tvsubcategory.id,tvsubcategory.name,updatedate," +
            "voluntaryselfregulationofthemovieindustry,rating")
    void getSeldarel(@Path("id") int seldarelId, Callback<Seldarel> callback);

    /**
     * Blocking twin of listTvCategoriesAsync, with the same path and fields.
     */
    @GET("/v3/tvcategories?fields=id,name,tvsubcategories.id,tvsubcategories.name")
    List<TvCategory> listTvCategories();

    /**
     * Fixed timeblock=6 query sorted by station position. It takes only an offset, so the app
     * sends no date bound.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord," +
            "id,imageurl100,imageurl250,imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator," +
            "roles,roles.rolename,roles.starid,roles.starname,startdate,subject,subtitle,title,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.largelogourl,tvstation.name,tvstation.smalllogourl,tvsubcategory.id," +
            "tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry,rating" +
            "&timeblock=6&sort=+tvstationposition")
    void listTelecastsByTimeBlockSix(@Query("offset") int offset,
                                     Callback<List<Seldarel>> callback);

    /**
     * Matches the timeblock six query except that the path fixes timeblock=7; keep both field
     * lists and sorts alike.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord," +
            "id,imageurl100,imageurl250,imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator," +
            "roles,roles.rolename,roles.starid,roles.starname,startdate,subject,subtitle,title,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.largelogourl,tvstation.name,tvstation.smalllogourl,tvsubcategory.id," +
            "tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry,rating" +
            "&timeblock=7&sort=+tvstationposition")
    void listTelecastsByTimeBlockSeven(@Query("offset") int offset,
                                       Callback<List<Seldarel>> callback);

    /**
     * The most general search: the caller supplies the sort, and each null String filter is
     * dropped from the URL. For example, query "film", offset 0 and all else null sends the fields
     * plus q=film&offset=0, with the int offset always present. No limit is fixed here, unlike
     * searchTelecasts.
     */
    @GET("/v3/telecasts?fields=commentator,description,director,enddate,episode,existsrecord," +
            "id,imageurl100,imageurl250,imageurl500,interpret,isblackwhite,ishighlight,isomitted,moderator," +
            "roles,roles.rolename,roles.starid,roles.starname,startdate,subject,subtitle,title,tvcategory.id,tvcategory.name," +
            "tvstation.id,tvstation.isrecordable,tvstation.largelogourl,tvstation.name,tvstation.smalllogourl,tvsubcategory.id," +
            "tvsubcategory.name,updatedate,voluntaryselfregulationofthemovieindustry,rating")
    void searchTelecastsFiltered(
            @Query("q") String query,
            @Query("sort") String order_by,
            @Query("minenddate") IsoDateString minEndDate,

            @Query("offset") int offset,

            @Query("tvcategories") String tvCategories,
            @Query("tvsubcategories") String subcategories,
            @Query("tvstations") String tvStations,
            @Query("timeblock") String timeBlock,
            Callback<List<Seldarel>> callback

    );
}
