/*
 * Builds a Retrofit implementation of MSMeterApi at MSMeterApi.BASE_URL, so API methods can return
 * RxJava 3 types. Each call creates a new OkHttpClient and a new Retrofit instance.
 */
package net.dorrara.mediatagsdk.net;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class MSMeterModule {

    public static MSMeterApi provideMSMeterApiClient() {
        return new Retrofit.Builder()
                .baseUrl(MSMeterApi.BASE_URL)
                .client(new OkHttpClient())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(MSMeterApi.class);
    }
}
