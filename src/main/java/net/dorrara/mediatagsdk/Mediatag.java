/*
 * Queues analytics event strings in memory and sends them one at a time through WorkManager, each
 * together with a static device and configuration query string, while saving unsent events when an
 * activity pauses. A singleton is built with instance(Context), which registers activity lifecycle
 * callbacks and creates the queue; activate then stores the configuration, restores saved events
 * and runs GetInfoWorker, whose completion builds the static string, sets infoReceived, queues a
 * first event and starts the heartbeat timer. Each single-element add or remove on the queue calls
 * onSendData, which sends the head only while the flags infoReceived, sending and paused allow it.
 * A successful send removes the head, and that removal starts the next send.
 */
package net.dorrara.mediatagsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import net.dorrara.mediatagsdk.app.AppCommonConfig;
import net.dorrara.mediatagsdk.app.AppConfig;
import net.dorrara.mediatagsdk.app.AppPreferences;
import net.dorrara.mediatagsdk.models.ListBehaviorHandler;
import net.dorrara.mediatagsdk.net.InetModel;
import net.dorrara.mediatagsdk.net.MSMeterApiWrapper;
import net.dorrara.mediatagsdk.net.MSMeterModule;
import net.dorrara.mediatagsdk.repo.RepositoryImpl;
import net.dorrara.mediatagsdk.workers.GetInfoWorker;
import net.dorrara.mediatagsdk.workers.SendDataWorker;

@SuppressWarnings("WeakerAccess")
public class Mediatag {
    private static final String TAG = Mediatag.class.getSimpleName();
    private static Mediatag instance;
    /**
     * Queue cap: onAddData drops the oldest entry before adding once the size reaches this value.
     */
    private final int MAX_DB_RECORDS_COUNT = 1000;
    /**
     * saveMediatags persists at most this many of the newest entries.
     */
    private final int MAX_SAVE_RECORDS_COUNT = 1000;
    /**
     * Query string shared by every send, rebuilt by concatStaticData under its own monitor and
     * read in onSendData.
     */
    private final StringBuilder staticStringFullInfo = new StringBuilder();
    /**
     * Weak so the singleton does not pin the context; most methods return early once it has been
     * cleared.
     */
    private final WeakReference<Context> applicationContextReference;
    /**
     * Synchronized list built by getCustomList; index 0 is the next event to send, and it stays in
     * the list until its send succeeds.
     */
    private final List<String> mediatags;
    /**
     * Set when GetInfoWorker finishes in any state; no send starts before that.
     */
    private boolean infoReceived = false;
    /**
     * True while a SendDataWorker is in flight, so at most one send runs at a time.
     */
    private boolean sending = false;
    private boolean paused = false;
    private boolean activated = false;
    /**
     * Null while the heartbeat is stopped; startHeartBeat creates it lazily.
     */
    private CountDownTimer timer;
    private final Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;

    public Mediatag(Context applicationContext) {
        this.applicationContextReference = new WeakReference<>(applicationContext.getApplicationContext());

        activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Clears the pause flag first so that the heartbeat added next can start a send
                // through the queue's add hook.
                paused = false;
                addHeartBeat();

                if (activated) startHeartBeat();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Set before saveMediatags so that the heartbeat it adds cannot start a send,
                // since onSendData checks paused.
                paused = true;
                saveMediatags();

                stopHeartBeat();
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };

        // The cast requires the application context to be an Application instance.
        Application app = (Application) applicationContextReference.get();
        app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // Both hooks call onSendData, so removing a sent event chains straight into sending the
        // next head.
        this.mediatags = Collections.synchronizedList(getCustomList(new ListBehaviorHandler() {
            @Override
            public void afterAdded() {
                onSendData();
            }

            @Override
            public void afterDeleted() {
                onSendData();
            }
        }));
    }

    /**
     * Only returns an existing singleton; calling it before instance(Context) throws.
     */
    public static Mediatag instance() {
        if (instance == null) {
            throw new IllegalArgumentException("Can't create instance without context");
        }
        return instance;
    }

    /**
     * The first call creates the singleton; later calls ignore their context argument.
     */
    public static Mediatag instance(Context applicationContext) {
        if (instance == null) {
            instance = new Mediatag(applicationContext.getApplicationContext());
        }
        return instance;
    }

    /**
     * Stops the timer, persists the queue, releases the repository and unregisters the callbacks
     * before dropping the singleton, so the next instance(Context) builds a fresh one. Calling
     * this with no instance throws from instance().
     */
    public static void release() {
        Mediatag.instance().stopHeartBeat();
        Mediatag.instance().saveMediatags();
        RepositoryImpl.release();
        Application app = (Application) Mediatag.instance().applicationContextReference.get();
        if (app != null) app.unregisterActivityLifecycleCallbacks(Mediatag.instance().activityLifecycleCallbacks);
        Mediatag.instance().applicationContextReference.clear();
        Mediatag.instance = null;
    }

    private void onSendData() {
        // Re-posts itself to the main thread, because LiveData.observeForever below must be called
        // there.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::onSendData);
            return;
        }
        if (applicationContextReference.get() == null) return;

        InetModel inetModel = getNetworkState(applicationContextReference.get());
        // A send starts only when all five hold, e.g. after activation with two queued events, no
        // send in flight, a connected network and a resumed activity; otherwise the event waits
        // for the next add or remove.
        if (infoReceived && mediatags.size() > 0 && !sending && inetModel.state && !paused) {
            sending = true;

            Data.Builder sendInput = new Data.Builder();
            sendInput.putString("url", AppCommonConfig.instance().getRootUrl());
            sendInput.putString("staticStringFullInfo", staticStringFullInfo.toString());
            String mediatag = mediatags.get(0);
            sendInput.putString("mediatag", mediatag);

            OneTimeWorkRequest sendRequest = new OneTimeWorkRequest.Builder(SendDataWorker.class)
                    .setInputData(sendInput.build())
                    .addTag("onSendData")
                    .build();

            WorkManager mWorkManager = WorkManager.getInstance(applicationContextReference.get());
            mWorkManager.enqueue(sendRequest);

            LiveData<WorkInfo> workInfoLiveData = mWorkManager.getWorkInfoByIdLiveData(sendRequest.getId());
            // Observer removes itself once the work finishes and resets sending. On success it
            // removes the sent string, which calls onSendData for the new head; on failure or
            // cancellation the event stays queued for the next trigger.
            workInfoLiveData.observeForever(new Observer<WorkInfo>() {
                @Override
                public void onChanged(WorkInfo workInfo) {
                        if (workInfo.getState().isFinished()) {
                            workInfoLiveData.removeObserver(this);
                            sending = false;
                            if (workInfo.getState() == WorkInfo.State.SUCCEEDED) {
                                mediatags.remove(mediatag);
                            }
                        }
                }
            });
        }
    }

    /**
     * Appends a heartbeat so that it is saved too, cancels in-flight sends (their observers then
     * reset sending and keep the event), and stores the newest entries; e.g. with 1005 entries the
     * sublist starts at index 5.
     */
    private void saveMediatags() {
        if (applicationContextReference.get() == null) return;

        addHeartBeat();

        WorkManager.getInstance(applicationContextReference.get()).cancelAllWorkByTag("onSendData");

        AppPreferences.saveArrayList(applicationContextReference.get(), mediatags.subList(Math.max(mediatags.size() - MAX_SAVE_RECORDS_COUNT, 0), mediatags.size()));
    }

    /**
     * Returns without effect if the configuration, cid, tms or context is missing, or if
     * activation already happened. Restored events cannot be sent yet, because infoReceived is
     * still false.
     */
    public void activate(@NonNull MediatagConfiguration mediatagConfiguration) {
        if (mediatagConfiguration == null || mediatagConfiguration.getCid() == null || mediatagConfiguration.getTms() == null || applicationContextReference.get() == null)
            return;
        if (activated) return;

        setConfiguration(AppCommonConfig.instance(), mediatagConfiguration);

        activated = true;

        ArrayList<String> savedEvents = AppPreferences.getArrayList(applicationContextReference.get());
        if (savedEvents != null && savedEvents.size() > 0) {
            Log.i(TAG, "savedEvents size = " + savedEvents.size());
            mediatags.addAll(savedEvents);
        }

        // Session id is generated once and persisted, so later activations reuse it.
        if (AppPreferences.getUUID(applicationContextReference.get()) == null)
            AppPreferences.setUUID(applicationContextReference.get(), UUID.randomUUID().toString());

        // Repository is initialised before GetInfoWorker is enqueued.
        RepositoryImpl.instance(new MSMeterApiWrapper(MSMeterModule.provideMSMeterApiClient()));
        OneTimeWorkRequest getInfoRequest = new OneTimeWorkRequest.Builder(GetInfoWorker.class)
                .build();

        WorkManager mWorkManager = WorkManager.getInstance(applicationContextReference.get());
        mWorkManager.enqueue(getInfoRequest);
        mWorkManager.getWorkInfoByIdLiveData(getInfoRequest.getId())
                .observeForever(workInfo -> {
                    // Any finished state counts, so sending begins even if the info request
                    // failed. The contact event queued here triggers the first send through the
                    // add hook.
                    if (workInfo.getState().isFinished()) {
                        concatStaticData(AppCommonConfig.instance());
                        infoReceived = true;

                        onAddData("&type=" + MediatagEvent.ContactTypes.UNDEFINED.ordinal());

                        startHeartBeat();
                    }
                });
    }

    /**
     * Rebuilds the query from the shared config: uidc is added only when non-zero, and uid and hid
     * only when non-null, so with uidc 0 and uid null the string goes from tms straight to hid or
     * os. The package name is URL-encoded as UTF-8, with the raw name as the catch-branch
     * fallback.
     */
    private void concatStaticData(AppCommonConfig cfg) {
        synchronized (staticStringFullInfo) {
            staticStringFullInfo.setLength(0);
            staticStringFullInfo
                    .append("cid=").append(cfg.getCid())
                    .append("&tms=").append(cfg.getTms())
                    .append((cfg.getUidc() != 0) ? ("&uidc=" + cfg.getUidc()) : "")
                    .append((cfg.getUid() != null) ? ("&uid=" + cfg.getUid()) : "")
                    .append((cfg.getHid() != null) ? ("&hid=" + cfg.getHid()) : "")
                    .append("&os=").append(cfg.deviceOS())
                    .append("&dvn=").append(cfg.deviceBrand())
                    .append("&dvm=").append(cfg.deviceModel())
                    .append("&appv=").append(BuildConfig.VERSION_NAME)
                    .append("&sid=").append(AppPreferences.getUUID(applicationContextReference.get()))
                    .append("&dvi=").append(cfg.getDvi()).append("&typ=2");
            try {
                staticStringFullInfo.append("&appn=").append(URLEncoder.encode(applicationContextReference.get().getPackageName(), StandardCharsets.UTF_8.name()));
            } catch (UnsupportedEncodingException exception) {
                staticStringFullInfo.append("&appn=").append(applicationContextReference.get().getPackageName());
            }
        }
    }

    /**
     * Ignored before activation. Because static data is attached at send time, events that are
     * already queued also carry the new uid.
     */
    public void setUid(String uid) {
        if (activated) {
            AppCommonConfig.instance().setUid(uid);
            concatStaticData(AppCommonConfig.instance());
        }
    }

    public void setHid(String hid) {
        if (activated) {
            AppCommonConfig.instance().setHid(hid);
            concatStaticData(AppCommonConfig.instance());
        }
    }

    /**
     * Copies every configuration field into the shared AppCommonConfig singleton that the rest of
     * this class reads.
     */
    private void setConfiguration(AppCommonConfig appCommonConfig, MediatagConfiguration mediatagConfiguration) {
        appCommonConfig.setCid(mediatagConfiguration.getCid());
        appCommonConfig.setTms(mediatagConfiguration.getTms());
        appCommonConfig.setUid(mediatagConfiguration.getUid());
        appCommonConfig.setUidc(mediatagConfiguration.getUidc());
        appCommonConfig.setHid(mediatagConfiguration.getHid());
        appCommonConfig.setRootUrl(mediatagConfiguration.getRootUrl());
        appCommonConfig.setHeartbeatInterval(mediatagConfiguration.getHeartbeatInterval());
    }

    // List that notifies the handler after each add or remove, so queued events get sent
    @NonNull
    private <E> LinkedList<E> getCustomList(ListBehaviorHandler listBehaviorHandler) {
        // Only the single-element add and remove forms are overridden; remove(Object) notifies
        // even when nothing matched.
        return new LinkedList<E>() {
            @Override
            public boolean add(E e) {
                boolean added = super.add(e);
                listBehaviorHandler.afterAdded();
                return added;
            }

            @Override
            public void add(int index, E element) {
                super.add(index, element);
                listBehaviorHandler.afterAdded();
            }

            @Override
            public E remove(int index) {
                E item = super.remove(index);
                listBehaviorHandler.afterDeleted();
                return item;
            }

            @Override
            public boolean remove(@Nullable Object o) {
                boolean removed = super.remove(o);
                listBehaviorHandler.afterDeleted();
                return removed;
            }
        };
    }

    /**
     * Heartbeat event made of the heartbeat view ordinal and the undefined contact type; onAddData
     * appends the timestamp.
     */
    private void addHeartBeat() {
        onAddData("&view=" +
                MediatagEvent.ViewTypes.HEARTBEAT.ordinal() +
                "&type=" +
                MediatagEvent.ContactTypes.UNDEFINED.ordinal());
    }

    /**
     * Interval is the configured heartbeat in seconds times 1000, e.g. 30 gives a 30000 ms
     * countdown with 15000 ms ticks that do nothing. onFinish adds a heartbeat and restarts the
     * timer, so it repeats. The cancel and start below reset the countdown on every call.
     */
    private void startHeartBeat() {
        if (timer == null) {
            int interval = AppCommonConfig.instance().getHeartbeatInterval() * 1000;

            timer = new CountDownTimer(interval, interval/2) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    addHeartBeat();

                    timer.start();
                }
            };
        }
        timer.cancel();
        timer.start();
    }

    /**
     * Locks the list so the size check, the eviction and the add happen together; both the
     * eviction and the add call onSendData. The timestamp is in whole epoch seconds.
     */
    private void onAddData(String stringEvent) {
        synchronized (mediatags) {
            if (mediatags.size() >= MAX_DB_RECORDS_COUNT) mediatags.remove(0);

            long time = System.currentTimeMillis() / 1000;

            mediatags.add(stringEvent + "&tsu=" + time);
        }
    }

    /**
     * Nulling the timer makes the next start build a new one using the current interval.
     */
    private void stopHeartBeat() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Resolves the known keys only after activation; an unknown key, a null argument or a null
     * value returns the literal string "null", and an unset uidc returns "0".
     */
    public String getAttributeValue(String attributeValue) {
        AppConfig cfg = AppCommonConfig.instance();
        String value = null;

        if (attributeValue != null && activated) {
            switch (attributeValue) {
                case "uidc":
                    value = String.valueOf(cfg.getUidc());
                    break;
                case "uid":
                    value = cfg.getUid();
                    break;
                case "hid":
                    value = cfg.getHid();
                    break;
                case "os":
                    value = cfg.deviceOS();
                    break;
                case "dvn":
                    value = cfg.deviceBrand();
                    break;
                case "dvm":
                    value = cfg.deviceModel();
                    break;
                case "appv":
                    value = BuildConfig.VERSION_NAME;
                    break;
                case "sid":
                    value = AppPreferences.getUUID(applicationContextReference.get());
                    break;
                case "cid":
                    value = cfg.getCid();
                    break;
                case "tms":
                    value = cfg.getTms();
                    break;
                case "appn":
                    value = applicationContextReference.get().getPackageName();
                    break;
            }
        }
        return (value == null) ? "null" : value;
    }

    /**
     * Rejects a null event or a null type; otherwise queues the event's string form and reports
     * true.
     */
    public boolean addEvent(MediatagEvent event) {
        if (event == null || event.type == null) return false;
        onAddData(event.getStringValue());
        return true;
    }

    /**
     * Reports false when there is no context or no active connected network.
     */
    private InetModel getNetworkState(Context context) {
        InetModel inetModel = new InetModel();
        inetModel.state = false;

        if(context != null) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            inetModel.state = activeNetwork != null && activeNetwork.isConnected();
        }
        return inetModel;
    }

    /**
     * Stops the heartbeat only; the paused flag is not changed.
     */
    private void pause() {
        stopHeartBeat();
    }

    /**
     * Starts or restarts the heartbeat timer without checking activation.
     */
    private void resume() {
        startHeartBeat();
    }
}
