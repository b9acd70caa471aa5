package net.dorrara.mediatagsdk.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * Gathers the advertising ids (GAID, AppSetID, OAID) that AppCommonConfig sends in dvi. They come
 * from Google's and Huawei's ad services, which this build has none of, so the ids stay unset and
 * dvi carries empty slots. Any finished state lets Mediatag start sending.
 */
public class GetInfoWorker extends Worker {

    public GetInfoWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success();
    }
}
