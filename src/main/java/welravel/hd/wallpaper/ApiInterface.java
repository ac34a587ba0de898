package welravel.hd.wallpaper;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * The wallpaper API, relative to ApiClient.BASE_URL.
 */
public interface ApiInterface {

    /**
     * One page of a category's previews ("10" is the latest list); size is the tag that the
     * thumbnail URLs carry, kind the key the list comes under, and limit the page size.
     */
    @GET("list")
    Call<PlayerList> getLatestList(@Query("category") String category, @Query("size") String size,
                                   @Query("page") String page, @Query("kind") String kind,
                                   @Query("limit") String limit);
}
