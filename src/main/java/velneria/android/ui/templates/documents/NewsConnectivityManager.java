package velneria.android.ui.templates.documents;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import velneria.android.ui.modelmanagers.IPageConnectivity;
import velneria.android.ui.modelmanagers.IPageManager;
import velneria.android.ui.modelmanagers.PageManager;
import velneria.android.ui.modelmanagers.base.FragmentConnectivityManager.UpdateInfo;
import velneria.android.ui.templates.context.IPageConnectivityManager;

/**
 * Фабрика лент новостей: хранит по одному менеджеру ленты на каждую зарегистрированную страницу.
 *
 * список новостей содержит данные без разбиения по страницам (один загруженный список)
 */
public final class NewsConnectivityManager {
    @Nonnull
    public static final String LOG_TAG = NewsConnectivityManager.class.getSimpleName();

    /**
     * Задача периодического обновления ленты
     */
    private static final class RegularUpdateTask extends TimerTask {
        @Nonnull
        private IUpdater mUpdater;

        private RegularUpdateTask(@Nonnull IUpdater updater) {
            mUpdater = updater;
        }

        @Nonnull
        private final Handler mMainThread = new Handler(Looper.getMainLooper());
        private boolean mCancelled;

        /**
         * This runs on the Timer's own background thread and hands update() to the main thread,
         * where the page's receiver and items live; a tick handed on before cancel() is dropped.
         */
        @Override
        public void run() {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    if (!mCancelled) mUpdater.update();
                }
            });
        }

        @Override
        public boolean cancel() {
            mCancelled = true;
            return super.cancel();
        }
    }

    @Nonnull
    private static final String BF_NEWS_LIST = LOG_TAG + ".newsList";
    @Nonnull
    private static final String BF_UPDATE_INFO = LOG_TAG + ".updateInfo";

    @SuppressWarnings("FieldCanBeLocal")
    @Nullable
    private static NewsConnectivityManager mInstance;
    /**
     * This field is filled by member injection, not by the constructor. registerPage hands it to
     * every new page manager, so injection must happen before the first page is registered.
     */
    @Inject
    IPageConnectivity mPageConnectivity;

    private final ArrayMap<String, NewsPageConnectivityManager> mNewsConnectvityManagersForPages = new ArrayMap<>();

    @Nonnull
    private final Activity mActivity;
    private final IPageManager mPageManager;

    private NewsConnectivityManager(@Nonnull Activity activity, @Nonnull IPageManager pageManager) {
        mActivity = activity;
        mPageManager = pageManager;
    }

    @Nonnull
    public static NewsConnectivityManager instance(@Nonnull Activity activity, @Nonnull IPageManager pageManager) {
        if(mInstance == null) {
            mInstance = new NewsConnectivityManager(activity, pageManager);
        }
        return mInstance;
    }

    /**
     * По каждой странице требуется отдельная лента новостей. Этот метод создан для того, что бы "аккумулировать"
     * эти объекты в одном месте
     * @param pageId идентификатор страницы
     * @param state для восстановления состояния после переворота экрана
     * @return менеджер ленты новостей для страницы
     */
    @Nonnull
    public NewsPageConnectivityManager registerPage(int uniquePageId, @Nonnull String pageId, @Nullable Bundle state, int updateDuration){
        NewsPageConnectivityManager result;
        // An existing manager is returned as is, and the passed state, uniquePageId and
        // updateDuration are then ignored.
        if(mNewsConnectvityManagersForPages.containsKey(pageId)) result = mNewsConnectvityManagersForPages.get(pageId);
        else {
            result = new NewsPageConnectivityManager(uniquePageId, pageId, mPageConnectivity, mPageManager, updateDuration);
            // Saved state is applied only to a newly created manager, before any handler can be
            // attached or the manager started.
            if(state != null) {
                result.restoreState(state);
            }
            mNewsConnectvityManagersForPages.put(pageId, result);
        }
        return result;
    }

    public void unregisterPage(@Nonnull String pageId) {
        // reset() clears the data and cancels the timer before removal, so no update task outlives
        // the page.
        mNewsConnectvityManagersForPages.get(pageId).reset();
        mNewsConnectvityManagersForPages.remove(pageId);
    }

    @Nullable
    public NewsPageConnectivityManager findPageConnectivityManager(@Nonnull String pageId) {
        NewsPageConnectivityManager result;
        if(mNewsConnectvityManagersForPages.containsKey(pageId)) result = mNewsConnectvityManagersForPages.get(pageId);
        else result = null;
        return result;
    }

    /**
     * Обработчик обновления ленты новостей.
     */
    public interface INewsUpdatedHandler {
        /**
         * Обработчик добавления новостей в ленту
         *
         * @param newsList непосредственно добавленные новости
         * @param addToEndNotTo (!) если true, новости добавлены в конец списка, иначе в начало
         * @param isFullUpdated признак того, что произошло полное обновление данных (собственно, старых данных и не осталось)
         */
        void onNewsUpdated(@Nonnull List<NewsItem> newsList, boolean addToEndNotTo, boolean isFullUpdated);
    }

    private interface IUpdater {
        void update();
    }

    /**
     * Обработчик полученных из BL данных для реализации одной из функций в UI: "обновление ленты"
     * Заведен в виде отдельного класс, без привязки к активити (Context)
     */
    private static final class NewsDataHandler {
        public static final int MILLIS_IN_SEC = 1000;

        @Nonnull
        private ArrayList<NewsItem> mItems = new ArrayList<>();

        /**
         * Храним не все данные (ссылку на все объекты ответа BL), а только то, что нужно для дальнейшей загрузки
         */
        @Nullable
        private UpdateInfo mUpdateInfo;

        private final long mUpdateDuration;
        @Nullable
        private RegularUpdateTask mUpdateTask;
        @Nullable
        private Timer mUpdateTimer;
        @Nonnull
        private final IUpdater mUpdater;

        @Nullable
        private INewsUpdatedHandler mHandler;

        /**
         * @param updateDuration период обновления ленты в секундах
         * @param updater вызывается при каждом периодическом обновлении
         */
        private NewsDataHandler(long updateDuration, @Nonnull IUpdater updater) {
            // The period arrives in seconds and Timer needs milliseconds, e.g. 60 becomes 60 *
            // 1000 = 60000.
            mUpdateDuration = updateDuration * MILLIS_IN_SEC;
            mUpdater = updater;
        }

        public boolean hasData(){
            return mItems.isEmpty();
        }

        /**
         * @param handler обработчик обновлений ленты
         * @param proceedUnhandledData обработчик сообщает, стоит ли обрабатывать накопленные данные
         *                             (или уже загруженные)
         */
        public void setUpdateHandler(@Nullable INewsUpdatedHandler handler, boolean proceedUnhandledData){
            mHandler = handler;
            // Once a handler is attached, mUpdateInfo is never null. The next handleData then
            // merges through update() instead of taking the first-response branch.
            if(handler != null) {
                if(mUpdateInfo == null) {
                    mUpdateInfo = UpdateInfo.emptyUpdateInfo();
                }
                // The whole current list is replayed to the handler as added at the end, not as a
                // full update.
                if(proceedUnhandledData) {
                    handler.onNewsUpdated(mItems, true, false);
                }
            }
        }

        /**
         * Обработчик загрузки данных
         * Новые (еще не содержащиеся в списке) новости добавляются в конец или в начало общего списка.
         * Если все пришедшие новости новые и загрузка не в конец, список заменяется целиком.
         */
        public void handleData(@Nonnull List<NewsItem> newsItems, @Nonnull UpdateInfo updateInfo){
            boolean addingType;
            // On the very first response the incoming info is taken as is, and the items are
            // treated as added at the start.
            if(mUpdateInfo == null) {
                mUpdateInfo = updateInfo;
                addingType = false;
            } else {
                addingType = mUpdateInfo.update(updateInfo);
            }

            // An item counts as new when no stored item has the same id and uniqueId.
            List<NewsItem> newItems = compareItems(newsItems); // нашли не содержащиеся новости (еще не)

            // ни одна из загруженных новостей не пересекается с имеющимися: обновляем всю коллекцию
            boolean fullyUpdated = !addingType
                    && newItems.size() != 0
                    && newItems.size() == newsItems.size();
            // For example, stored [A, B] and incoming [C, D] not appended gives [C, D] with the
            // info replaced. Incoming [C, A] has only C new, so the list becomes [C, A, B].
            if(fullyUpdated) {
                mUpdateInfo = updateInfo;

                mItems.clear();
            }

            // When addingType, returned by update(), is true, the new items go at the end.
            if(addingType) {
                mItems.addAll(newItems);
            } else {
                // все новые записи добавлем в начало коллекции!
                mItems.addAll(0, newItems);
            }

            // The handler receives only the new items, and that list can be empty when everything
            // was already stored.
            if(mHandler != null) mHandler.onNewsUpdated(newItems, addingType, fullyUpdated);

            // Every successful load makes sure the periodic updates run; this does nothing if they
            // are already running.
            startUpdateTask();
        }

        /**
         * Обработчик пустого BL-response
         */
        public void handleEmptyData(){
            // Empty responses and errors report an empty list as appended, and the stored items
            // and info stay untouched.
            if(mHandler != null) mHandler.onNewsUpdated(new ArrayList<NewsItem>(), true, false);
        }

        /**
         * Обработчик ошибок в автоматически обновляемой ленте:
         * ошибка обрабатывается так же, как пустой ответ
         */
        public void handleError(@Nullable String errorDescription){
            handleEmptyData();
        }

        /**
         * Возвращает новости, которых еще нет в общем списке
         * @param newsItems загруженные новости
         */
        @Nonnull
        private List<NewsItem> compareItems(@Nonnull List<NewsItem> newsItems) {
            // An empty input is returned itself, not a copy. Each lookup scans the whole stored
            // list.
            if(!newsItems.isEmpty()) {
                List<NewsItem> newList = new ArrayList<NewsItem>();
                for (NewsItem newsItem : newsItems) {
                    if (!mItems.contains(newsItem)) newList.add(newsItem);
                }
                newsItems = newList;
            }
            return newsItems;
        }

        @Nonnull
        public UpdateInfo getUpdateInfo() {
            // Never returns null; when nothing is stored it falls back to a fresh empty info
            // without keeping it.
            return mUpdateInfo != null
                    ? mUpdateInfo
                    : UpdateInfo.emptyUpdateInfo();
        }

        public void start() {
            // Periodic updates resume only if something has already been loaded.
            if(!mItems.isEmpty()) startUpdateTask();
        }

        public void stop() {
            stopUpdateTask();
            // After stop, loads still change the list, but no handler is notified.
            mHandler = null;
        }

        public void reset(){
            mItems.clear();
            mUpdateInfo = null;

            // stop() runs after clearing, so reset also detaches the handler.
            stop();
        }

        public void startUpdateTask() {
            // Only one task and timer exist at a time; repeated calls while running do nothing.
            if(mUpdateTask == null) {
                mUpdateTask = new RegularUpdateTask(mUpdater);
                // A new Timer is created each time because a cancelled Timer cannot schedule
                // again.
                mUpdateTimer = new Timer();

                // With delay 0 the first update fires right away, then every mUpdateDuration ms.
                mUpdateTimer.schedule(mUpdateTask, 0, mUpdateDuration);
            }
        }

        public void stopUpdateTask() {
            if(mUpdateTask != null && mUpdateTimer != null) {
                // Cancelling the Timer as well as the task also ends the timer's thread.
                mUpdateTask.cancel();
                mUpdateTimer.cancel();

                mUpdateTask = null;
                mUpdateTimer = null;
            }
        }

        @Nonnull
        public Bundle createStateBundle() {
            Bundle result = new Bundle();
            // The list itself goes into the bundle, not a copy of it.
            result.putParcelableArrayList(BF_NEWS_LIST, mItems);
            if(mUpdateInfo != null) result.putParcelable(BF_UPDATE_INFO, mUpdateInfo);
            return result;
        }

        private void restoreState(@Nonnull Bundle storedState) {
            ArrayList<NewsItem> newsItems = storedState.getParcelableArrayList(BF_NEWS_LIST);
            // Missing keys leave the current values in place. A restored list replaces the mItems
            // object.
            if(newsItems != null) mItems = newsItems;
            UpdateInfo updateInfo = storedState.getParcelable(BF_UPDATE_INFO);
            if(updateInfo != null) mUpdateInfo = updateInfo;
        }
    }

    /**
     * Контроллер ленты новостей для каждой страницы
     */
    public static final class NewsPageConnectivityManager implements IPageConnectivityManager {
        private int mUniquePageId;
        public final String pageId;
        @Nullable
        private NewsReceiver mNewsReceiver;
        private final IPageConnectivity mPageConnectivity;
        private final IPageManager mPageManager;

        /**
         * обработчик, который обеспечивает все обработки полученныхданных
         */
        @Nonnull
        private final NewsDataHandler mNewsDataHandler;

        public void setUniquePageId(int id) {
            mUniquePageId = id;
        }

        public int getUniquePageId() {
            return mUniquePageId;
        }

        public NewsPageConnectivityManager(int uniquePageId, @Nonnull String pageId, IPageConnectivity pageConnectivity, IPageManager pageManager, int updateDuration) {
            mUniquePageId = uniquePageId;
            this.pageId = pageId;

            // Every timer tick becomes an "up" request.
            mNewsDataHandler = new NewsDataHandler(updateDuration, new IUpdater() {
                @Override
                public void update() {
                    requestNewsUp();
                }
            });

            mPageConnectivity = pageConnectivity;

            mPageManager = pageManager;
        }

        /**
         * Пытаемся проанализировать информацию о загрузке и при необходимости совершить обновление
         * соответствующей каждой странице (потому что страниц может быть много)
         *
         * @param updateInfo направление загрузки
         */
        private void reloadNews(@Nonnull UpdateInfo updateInfo) {
            if(UpdateInfo.emptyUpdateInfo().equals(updateInfo) && !mNewsDataHandler.hasData()) // первая (изначальная) загрузка
                return; // новости уже есть, начальная загрузка не нужна

            // Only one request is in flight at a time: while a receiver exists, further reloads
            // are dropped, not queued. The field is cleared by stop() and when the receiver
            // reports it has unsubscribed.
            if(mNewsReceiver == null) {
                // Without a page manager, the id from the empty start page data is used.
                mNewsReceiver = new NewsReceiver(mPageConnectivity, pageId,
                        mPageManager != null ? mPageManager.getPageIncrementalId(mUniquePageId) : PageManager.StartPageData.EMPTY_START_PAGE_DATA.uniquePageId,
                        new NewsReceiver.INewsReceiverHandler() {
                    @Override
                    public void handleNewsLoaded(List<NewsItem> newsItems, UpdateInfo updateInfo) {
                        mNewsDataHandler.handleData(newsItems, updateInfo);
                    }

                    @Override
                    public void handleEmptyListLoaded() {
                        mNewsDataHandler.handleEmptyData();
                    }

                    @Override
                    public void handleError(@Nullable String errorDescription) {
                        mNewsDataHandler.handleError(errorDescription);
                    }

                    @Override
                    public void handleUnsubscribedFromBl() {
                        // Clearing the receiver lets the next reloadNews create a new one.
                        mNewsReceiver = null;
                    }
                }, updateInfo);

                mNewsReceiver.loadData();
            }
        }

        public void requestNewsUp(){
            // Called on the main thread, for periodic updates as well as directly.
            reloadNews(mNewsDataHandler.getUpdateInfo().requestInfoUp());
        }

        public void requestNewsDown(){
            reloadNews(mNewsDataHandler.getUpdateInfo().requestInfoDown());
        }

        @Override
        public void start() {
            // The initial load is requested first. The data handler then starts the timer only if
            // items exist, and the timer's immediate first tick is dropped while that load is
            // still running.
            reloadNews(UpdateInfo.emptyUpdateInfo());

            mNewsDataHandler.start();
        }

        @Override
        public void stop() {
            // The receiver is stopped and dropped before the data handler stops, so the next start
            // creates a fresh receiver.
            if(mNewsReceiver != null) {
                mNewsReceiver.stopLoading();
                mNewsReceiver = null;
            }

            mNewsDataHandler.stop();
        }

        public void startRegularUpdating(){
            mNewsDataHandler.startUpdateTask();
        }

        @Override
        public void reset() {
            mNewsDataHandler.reset();
        }

        public void stopRegularUpdating(){
            mNewsDataHandler.stopUpdateTask();
        }

        /**
         * Устанавливает обработчик и сразу передает ему уже загруженные данные.
         *  См. {@link #setOnNewsLoadedHandler(velneria.android.ui.templates.documents.NewsConnectivityManager.INewsUpdatedHandler, boolean)}
         * @param handler обработчик обновлений ленты
         */
        public void setOnNewsLoadedHandler(@Nullable INewsUpdatedHandler handler) {
            // By default the already loaded items are replayed to the new handler at once.
            setOnNewsLoadedHandler(handler, true);
        }

        public void setOnNewsLoadedHandler(@Nullable INewsUpdatedHandler handler, boolean proceedLoadedData) {
            mNewsDataHandler.setUpdateHandler(handler, proceedLoadedData);
        }

        @Nonnull
        public Bundle createStateBundle() {
            return mNewsDataHandler.createStateBundle();
        }

        public void restoreState(@Nullable Bundle storedState) {
            // A null bundle leaves the current data untouched.
            if(storedState != null) {
                mNewsDataHandler.restoreState(storedState);
            }
        }
    }

}
