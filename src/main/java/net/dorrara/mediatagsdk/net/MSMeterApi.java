/*
 * Retrofit interface that issues a GET to the URL given at each call and emits the whole HTTP
 * response.
 */
package net.dorrara.mediatagsdk.net;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface MSMeterApi {

    String BASE_URL = "https://ms-counter.ru/e/";

    @GET
    Observable<Response<ResponseBody>> sendData(@Url String urlPath);
}
