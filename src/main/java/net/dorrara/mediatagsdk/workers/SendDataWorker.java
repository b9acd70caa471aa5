/*
 * WorkManager job that builds one measurement URL from its input data and sends it once. It joins
 * the "url", "staticStringFullInfo" and "mediatag" inputs in that order, appends a seconds
 * timestamp as tsc, and uploads through the shared repository, which must already have been built.
 * An HTTP status below 400 gives success; a higher status, an error or an empty stream gives
 * failure, which WorkManager does not retry.
 */
package net.dorrara.mediatagsdk.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.WorkerParameters;
import androidx.work.rxjava3.RxWorker;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import net.dorrara.mediatagsdk.repo.RepositoryImpl;

public class SendDataWorker extends RxWorker {
    private final String TAG = "SendDataWorker";

    public SendDataWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Single<Result> createWork() {
        Data inputData = getInputData();
        String url = inputData.getString("url");
        String staticInfo = inputData.getString("staticStringFullInfo");
        String mediatag = inputData.getString("mediatag");

        // tsc is whole seconds: a clock reading of 1700000000999 ms becomes 1700000000.
        String urlPath = url + staticInfo + mediatag + "&tsc=" + System.currentTimeMillis() / 1000;

        return RepositoryImpl.instance()
                .uploadData(urlPath)
                .map(response -> {
                    // Codes 100 to 399 count as delivered, so redirects are treated as success.
                    if (response.code() < 400) {
                        return Result.success();
                    } else {
                        return Result.failure();
                    }
                })
                .firstOrError()
                .onErrorReturnItem(Result.failure())
                .observeOn(Schedulers.io());
    }
}
