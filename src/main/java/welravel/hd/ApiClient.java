/*
 * Builds one Retrofit instance for BASE_URL, with OkHttp timeouts of 5 s to connect and 10 s to
 * read and Gson converting JSON bodies; later calls return that same instance.
 */
package welravel.hd;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static Retrofit retrofit;
    // The system property wallpaper.api points the app at another server, such as the stand-in.
    public static final String BASE_URL = System.getProperty("wallpaper.api", "http://wallpapers.example/scripts/");

    public static Retrofit getClient() {
        // The first call fixes the client; BASE_URL is read once when the class loads, so changing
        // the property afterwards has no effect.
        if (retrofit == null) {
            OkHttpClient.Builder httpClient = new OkHttpClient().newBuilder();
            httpClient.readTimeout(10, TimeUnit.SECONDS);
            httpClient.connectTimeout(5, TimeUnit.SECONDS);
            OkHttpClient client = httpClient.build();

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
