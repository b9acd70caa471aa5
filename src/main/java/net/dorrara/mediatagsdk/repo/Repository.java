/*
 * Abstraction for uploading one measurement URL and observing its HTTP response.
 */
package net.dorrara.mediatagsdk.repo;

import io.reactivex.rxjava3.core.Observable;

import okhttp3.ResponseBody;

import retrofit2.Response;

public interface Repository {

    Observable<Response<ResponseBody>> uploadData(String urlPath);
}
