/*
 * Sends measurement URLs through the API client held by a wrapper, kept as one process-wide
 * instance. The instance must first be built with instance(wrapper); the no-argument instance()
 * only returns it, and release() clears it so the next instance(wrapper) builds a new one.
 */
package net.dorrara.mediatagsdk.repo;

import io.reactivex.rxjava3.core.Observable;

import net.dorrara.mediatagsdk.net.MSMeterApiWrapper;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class RepositoryImpl implements Repository {

    private final MSMeterApiWrapper msMeterApiWrapper;
    private static Repository instance;

    public static Repository instance() {
        if (instance == null) {
            // Thrown whenever no instance has been built yet, including after release().
            throw new IllegalArgumentException("Can't create instance without context");
        } else {
            return instance;
        }
    }

    public static Repository instance(MSMeterApiWrapper msMeterApiWrapper) {
        if (instance == null) {
            // While an instance exists, a call with a different wrapper still returns the old one.
            instance = new RepositoryImpl(msMeterApiWrapper);
        }
        return instance;
    }

    public static void release() {
        instance = null;
    }


    public RepositoryImpl(
            MSMeterApiWrapper msMeterApiWrapper
    ) {
        this.msMeterApiWrapper = msMeterApiWrapper;
    }

    @Override
    public Observable<Response<ResponseBody>> uploadData(String urlPath) {
        // The client is fetched from the wrapper on every upload; flatMap(Observable::just)
        // re-emits each response unchanged.
        return msMeterApiWrapper.client()
                .sendData(urlPath)
                .flatMap(Observable::just);
    }
}
