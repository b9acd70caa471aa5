/*
 * Serves the app's data requests in process: start registers one receiver, onReceive queues each
 * request on a single worker thread, answer parses it into a builder of the matching Types
 * message, work fills it, mostly through fromServer, which queries the server or a cache file and
 * merges the JSON by field name, and answer broadcasts the result. Requests share state through
 * the "bl" preferences (device settings, push token, download percents), the mFetched copies that
 * favoritesAddDel saves, mSettings and files in the cache directory. Issue downloads run on a
 * second thread so ordinary replies are not held up.
 */
package velneria.android.ui.connectivitylayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import velneria.android.ui.R;

/**
 * The business logic (BL) that answers Connectivity's requests: one receiver for every
 * "ConnectivityDownModel..." action, one worker thread. Each reply is the request message itself,
 * so its RequestHeader and request fields come back as sent, with the payload filled and a
 * ResponseHeader set; it goes out on "ConnectivityUpModel..." (plus the url for pictures, the
 * node id or "null" for issue downloads). Events (cancel, shown, stat) get no reply.
 *
 * The server API: GET {velneria.v3.baseUrl}{Model}?{request fields} answers the model's fields as
 * JSON (the Types field names); an error answers {"technik":{"errors":[{"ID","message"}]}}. Network
 * answers are kept in the cache directory and answer the requests that ask for the cache.
 * An issue download fetches the issue node's pages and pictures into the cache on a thread of its
 * own; its percent per node is kept in the preferences (none = not downloaded, -1 to the UI), and a
 * completed one is told to the app as a BL message (kom_gcmReceiver_action_fromBl).
 * A banner's html is written to a file in the cache directory, whose path the reply carries.
 */
public class BusinessLogic extends BroadcastReceiver {

    private static final String TAG = "BusinessLogic";
    /**
     * A request arrives on DOWN plus the model name, e.g. ConnectivityDownModelNews, and its reply
     * leaves on UP plus the same name.
     */
    private static final String DOWN = "ConnectivityDownModel";
    private static final String UP = "ConnectivityUpModel";
    private static final String DEFAULT_BASE_URL = "https://feeds.newsapp.example/v3/";
    /**
     * Every action registered in start; each name must match a nested Types class named Model plus
     * that name with a static parseFrom, or answer drops the request.
     */
    private static final List<String> MODELS = java.util.Arrays.asList("Init", "Settings", "Rubricator",
            "Materials", "News", "Document", "Search", "Picture", "Videos", "Galleries", "Gallery", "OneVideo",
            "Audio", "Publishing", "DownloadIssues", "Buy", "Restore", "Subscriptions", "FavoritesAddDel",
            "FavoritesList", "CacheControl", "AdForView", "Banner", "APNToken", "SplashScreen", "Radio",
            "Cancel", "NewsShown", "StatEvent", "DocShown");
    /**
     * Models answered without a broadcast: their work still runs, but its outcome and errors are
     * never sent.
     */
    private static final List<String> EVENTS = java.util.Arrays.asList("Cancel", "NewsShown", "StatEvent", "DocShown");
    /** errorCode of a reply the BL could not fill from the server or the cache. */
    private static final int NO_CONNECTION = 1;
    /**
     * Set when a request asks for the cache and no cached answer or picture exists.
     */
    private static final int NO_CACHE = 2;
    /**
     * Set for any failure other than BlException or IOException, such as JSON of the wrong shape.
     */
    private static final int BAD_ANSWER = 3;
    /**
     * Set when a favourite is added before its item was fetched by this receiver.
     */
    private static final int NOT_LOADED = 4;

    /**
     * The registered receiver; each call to start replaces it.
     */
    private static BusinessLogic sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;
    /**
     * Runs answer for each request one at a time, in arrival order.
     */
    private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
    /**
     * Runs issue downloads one after another, apart from mWorker, so replies keep coming while a
     * download fetches pages and pictures.
     */
    private final ExecutorService mDownloader = Executors.newSingleThreadExecutor();
    /**
     * Preferences key prefix: DOWNLOAD plus a node id holds that node's download percent, and the
     * key's presence means the download was started.
     */
    private static final String DOWNLOAD = "download:";
    /** The last copy of each document, video, audio and gallery fetched, for the favourites. */
    private final Map<String, Message> mFetched = new HashMap<>();
    /** The server's settings last answered, for the publishings' names. */
    private volatile Types.Settings mSettings;

    private BusinessLogic(Context context) {
        mContext = context;
        // Everything kept across launches (settings, token, download percents) lives in this
        // private "bl" preferences file.
        mPrefs = context.getSharedPreferences("bl", Context.MODE_PRIVATE);
    }

    /** Registers the BL for every request action; it replaces the BL an earlier Application started. */
    public static synchronized void start(Context context) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // A second start unregisters the earlier receiver so each request is answered once;
        // shutdown lets tasks already queued finish but accepts no new ones.
        if (sInstance != null) {
            manager.unregisterReceiver(sInstance);
            sInstance.mWorker.shutdown();
            sInstance.mDownloader.shutdown();
        }
        // The application context lives as long as this static receiver, so no activity is held.
        sInstance = new BusinessLogic(context.getApplicationContext());
        IntentFilter filter = new IntentFilter();
        // One action per model, events included.
        for (String model : MODELS) {
            filter.addAction(DOWN + model);
        }
        manager.registerReceiver(sInstance, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The model name is what follows the prefix, e.g. ConnectivityDownModelNews gives News.
        final String model = intent.getAction().substring(DOWN.length());
        final byte[] data = intent.getByteArrayExtra("data");
        // onReceive runs on the main thread, so it only takes the request bytes and queues the
        // work.
        mWorker.execute(new Runnable() {
            @Override
            public void run() {
                answer(model, data);
            }
        });
    }

    private void answer(String model, byte[] data) {
        Message.Builder reply;
        try {
            // Reflection finds the request class by name, e.g. News gives Types$ModelNews, and
            // parses the bytes; the parsed request becomes the reply builder, which is why its
            // fields come back as sent.
            reply = ((Message) Class.forName(Types.class.getName() + "$Model" + model)
                    .getMethod("parseFrom", byte[].class).invoke(null, (Object) data)).toBuilder();
        } catch (Exception e) {
            // A request that can't be parsed, or whose model has no class, gets no reply at all,
            // so its sender hears nothing.
            Log.e(TAG, "bad request " + model, e);
            return;
        }
        // Code 0 with an empty description is a success.
        int code = 0;
        String description = "";
        try {
            // work may fill part of the builder before failing; that partial content is still sent
            // along with the error code.
            work(model, reply);
        } catch (BlException e) {
            code = e.code;
            description = e.getMessage();
        } catch (IOException e) {
            // Connection errors, timeouts and cache file read errors all arrive here as
            // IOException and are reported as no connection.
            code = NO_CONNECTION;
            description = "Нет связи с сервером: " + e.getMessage();
        } catch (Exception e) {
            code = BAD_ANSWER;
            description = "Неверный ответ сервера: " + e;
        }
        // Events stop here, after their work, so a failure in one is never seen by the app.
        if (EVENTS.contains(model)) {
            return;
        }
        // The outcome goes into the reply's field named responseHeader, found by name because the
        // builder's type is known only at run time.
        Descriptors.FieldDescriptor header = reply.getDescriptorForType().findFieldByName("responseHeader");
        reply.setField(header, Types.ResponseHeader.newBuilder().setErrorCode(code).setErrorDescription(description).build());
        // The suffix lets a listener wait for its own reply: each picture URL, or each issue node,
        // gets a distinct action, e.g. ConnectivityUpModelPicture followed by the URL.
        String suffix = "";
        if (reply instanceof Types.ModelPicture.Builder) {
            suffix = ((Types.ModelPicture.Builder) reply).getURL();
        } else if (reply instanceof Types.ModelDownloadIssues.Builder) {
            Types.ModelDownloadIssues.Builder issues = (Types.ModelDownloadIssues.Builder) reply;
            suffix = issues.hasNodeId() ? issues.getNodeId() : "null";
        }
        Intent intent = new Intent(UP + model + suffix);
        intent.putExtra("data", reply.build().toByteArray());
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Chooses the handler by model name; each cast matches the class answer parsed for that name,
     * and models without a case are filled from the server or the cache alone.
     */
    private void work(String model, Message.Builder reply) throws IOException, JSONException, BlException {
        switch (model) {
            case "Settings":
                settings((Types.ModelSettings.Builder) reply);
                break;
            case "Picture":
                picture((Types.ModelPicture.Builder) reply);
                break;
            case "FavoritesAddDel":
                favoritesAddDel((Types.ModelFavoritesAddDel.Builder) reply);
                break;
            case "FavoritesList":
                favoritesList((Types.ModelFavoritesList.Builder) reply);
                break;
            case "CacheControl":
                cacheControl((Types.ModelCacheControl.Builder) reply);
                break;
            case "APNToken":
                Types.ModelAPNToken.Builder token = (Types.ModelAPNToken.Builder) reply;
                // An empty token means the caller only asks for the token kept so far.
                if (!token.getToken().isEmpty()) {
                    fromServer(model, reply); // a new token goes on to the server, and is kept once it has it
                    // Reached only when fromServer returned, so a token the server rejected is not
                    // kept.
                    mPrefs.edit().putString("token", token.getToken()).putString("tokenVersion", token.getVersion()).apply();
                }
                // The reply always carries the kept token and version, whether or not a new one
                // was sent.
                token.setToken(mPrefs.getString("token", "")).setVersion(mPrefs.getString("tokenVersion", ""));
                break;
            case "Document":
                Types.ModelDocument.Builder document = (Types.ModelDocument.Builder) reply;
                fromServer(model, reply);
                // The copy kept here is what favoritesAddDel later saves, found under the kind
                // plus the id.
                keep("Document" + document.getDocumentId(), document.getDocument());
                // A document counts as a favourite whether it was saved as a document or as news.
                document.setInFavorites(isFavorite(Types.FavoriteType.DocumentFavoriteType, "" + document.getDocumentId())
                        || isFavorite(Types.FavoriteType.NewsFavoriteType, "" + document.getDocumentId()));
                break;
            case "Gallery":
                Types.ModelGallery.Builder gallery = (Types.ModelGallery.Builder) reply;
                fromServer(model, reply);
                keep("Gallery" + gallery.getGalleryId(), gallery.getGallery());
                gallery.setInFavorites(isFavorite(Types.FavoriteType.GalleryFavoriteType, "" + gallery.getGalleryId()));
                break;
            case "OneVideo":
                Types.ModelOneVideo.Builder video = (Types.ModelOneVideo.Builder) reply;
                fromServer(model, reply);
                keep("Video" + video.getVideoId(), video.getVideo());
                video.setInFavorites(isFavorite(Types.FavoriteType.VideoFavoriteType, video.getVideoId()));
                break;
            case "Publishing":
                fromServer(model, reply);
                for (Types.Issue.Builder issue : ((Types.ModelPublishing.Builder) reply).getIssuesBuilder().getIssuesBuilderList()) {
                    // Each issue's percent comes from its download record when one exists;
                    // otherwise the server's value stays as the default.
                    issue.setDownloadPercent(mPrefs.getInt(DOWNLOAD + issue.getNode().getId(), issue.getDownloadPercent()));
                }
                break;
            case "Materials":
                Types.ModelMaterials.Builder materials = (Types.ModelMaterials.Builder) reply;
                fromServer(model, reply);
                // Only a node whose download was started gets a percent on its documents; for
                // others the server's value stays.
                if (mPrefs.contains(DOWNLOAD + materials.getNodeID())) {
                    materials.getDocumentsBuilder().setDownloadPercent(mPrefs.getInt(DOWNLOAD + materials.getNodeID(), 0));
                }
                break;
            case "DownloadIssues":
                downloadIssues((Types.ModelDownloadIssues.Builder) reply);
                break;
            case "Banner":
                Types.ModelBanner.Builder banner = (Types.ModelBanner.Builder) reply;
                fromServer(model, reply);
                // The html text in the reply is replaced by the path of a file holding it.
                banner.setHtml(htmlFile(banner.getHtml()));
                break;
            case "AdForView":
                Types.ModelAdForView.Builder ad = (Types.ModelAdForView.Builder) reply;
                fromServer(model, reply);
                // Only items carrying a banner have html to move into a file; news items pass
                // unchanged.
                for (Types.BannerOrNews.Builder item : ad.getItemsBuilderList()) {
                    if (item.hasBanner()) {
                        item.getBannerBuilder().setHtml(htmlFile(item.getBanner().getHtml()));
                    }
                }
                if (ad.hasFullScreenBanner()) {
                    ad.getFullScreenBannerBuilder().setHtml(htmlFile(ad.getFullScreenBanner().getHtml()));
                }
                break;
            case "Audio":
                Types.ModelAudio.Builder audio = (Types.ModelAudio.Builder) reply;
                fromServer(model, reply);
                keep("Audio" + audio.getAudioId(), audio.getAudio());
                audio.setInFavorites(isFavorite(Types.FavoriteType.AudioFavoriteType, "" + audio.getAudioId()));
                break;
            default:
                // Models with no extra handling, events included, are answered by fromServer
                // alone.
                fromServer(model, reply);
        }
    }

    /**
     * Settings kept on the device (region, font size, UI type; the app's version and a user id of
     * this installation) with the server's settings for the region.
     */
    private void settings(Types.ModelSettings.Builder reply) throws IOException, JSONException, BlException {
        // With saveData the request's region, font size and UI type become the stored ones;
        // otherwise the stored values answer.
        if (reply.getSaveData()) {
            mPrefs.edit().putInt("regionId", reply.getRegionId()).putInt("docFontSize", reply.getDocFontSize().getNumber())
                    .putInt("androidType", reply.getAndroidType().getNumber()).apply();
        }
        // The user id is made once per installation and kept in the preferences, so later launches
        // send the same id.
        if (!mPrefs.contains("userId")) {
            mPrefs.edit().putString("userId", UUID.randomUUID().toString()).apply();
        }
        // Stored values overwrite the request's before fromServer, so the server is queried with
        // them; values never saved fall back to region 0, the Standard font size and the unknown
        // UI type.
        reply.setRegionId(mPrefs.getInt("regionId", 0))
                .setDocFontSize(Types.DocFontSize.valueOf(mPrefs.getInt("docFontSize", Types.DocFontSize.Standard.getNumber())))
                .setAndroidType(Types.AndroidType.valueOf(mPrefs.getInt("androidType", Types.AndroidType.AndroidTypeUnknown.getNumber())))
                .setUserId(mPrefs.getString("userId", ""));
        try {
            reply.setAppVersion(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            reply.setAppVersion("");
        }
        fromServer("Settings", reply);
        // The server's settings are kept after the merge, for the publishing names in download
        // notifications, which download reads on the other thread.
        mSettings = reply.getServerSettings();
    }

    /** The server's answer to the request's fields, or the cached one when the request asks for the cache. */
    private void fromServer(String model, Message.Builder reply) throws IOException, JSONException, BlException {
        // The path is the model name plus a query of every set scalar field, e.g. a field page set
        // to 2 and an enum kind set to Top give News?page=2&kind=Top; a repeated field adds one
        // pair per value.
        StringBuilder path = new StringBuilder(model);
        char separator = '?';
        for (Map.Entry<Descriptors.FieldDescriptor, Object> field : reply.getAllFields().entrySet()) {
            // Message fields, the request header among them, stay out of the query, so a cache
            // request and a network request name the same cache file.
            if (field.getKey().getJavaType() == Descriptors.FieldDescriptor.JavaType.MESSAGE) {
                continue;
            }
            List<?> values = field.getKey().isRepeated() ? (List<?>) field.getValue() : Collections.singletonList(field.getValue());
            for (Object value : values) {
                // Enums go by their value name and other values by their text, each URL-encoded as
                // UTF-8.
                String text = value instanceof Descriptors.EnumValueDescriptor
                        ? ((Descriptors.EnumValueDescriptor) value).getName() : String.valueOf(value);
                path.append(separator).append(field.getKey().getName()).append('=').append(URLEncoder.encode(text, "UTF-8"));
                separator = '&';
            }
        }
        // Each distinct path maps to one file in cache/bl, so the same request always finds the
        // same file.
        File cached = cacheFile("bl", path.toString());
        Descriptors.FieldDescriptor header = reply.getDescriptorForType().findFieldByName("requestHeader");
        String body;
        // Models without a requestHeader field always go to the network.
        if (header != null && ((Types.RequestHeader) reply.getField(header)).getFromCache()) {
            if (!cached.isFile()) {
                throw new BlException(NO_CACHE, "Нет сохранённых данных");
            }
            body = new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8);
        } else {
            // The configured base URL plus the path forms the request, e.g. the base followed by
            // News?page=2.
            HttpURLConnection connection = open(baseUrl() + path);
            int status = connection.getResponseCode();
            // Error statuses deliver their body on the error stream.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // A missing stream gives an empty body, which then fails as JSON and is reported as a
            // bad answer.
            body = in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
            if (status >= 400) {
                // The first listed error becomes the reply's code and description; a body of
                // another shape throws JSONException and becomes a bad answer.
                JSONObject error = new JSONObject(body).getJSONObject("technik").getJSONArray("errors").getJSONObject(0);
                throw new BlException(error.getInt("ID"), error.getString("message"));
            }
            // Only successful answers are written, so the cache never holds an error body.
            write(cached, body.getBytes(StandardCharsets.UTF_8));
        }
        // Merging into the request builder leaves every field the JSON lacks as the caller sent
        // it.
        merge(new JSONObject(body), reply);
    }

    /** Downloads the picture into the cache directory once and answers its path. */
    private void picture(Types.ModelPicture.Builder reply) throws IOException, BlException {
        // One file per URL in cache/pictures; once it exists it answers every later request
        // without the network.
        File file = cacheFile("pictures", reply.getURL());
        if (!file.isFile()) {
            if (reply.getRequestHeader().getFromCache()) {
                throw new BlException(NO_CACHE, "Нет сохранённой картинки");
            }
            HttpURLConnection connection = open(reply.getURL());
            // Any status but 200 fails with the HTTP status itself as the error code, e.g. 404.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                InputStream error = connection.getErrorStream();
                if (error != null) {
                    error.close();
                }
                connection.disconnect();
                throw new BlException(connection.getResponseCode(), "Картинка не загружена");
            }
            byte[] bytes = readAll(connection.getInputStream());
            file.getParentFile().mkdirs();
            // The bytes go to a temporary .part file in the same folder and are renamed into
            // place, so isFile never finds a half-written picture.
            File part = File.createTempFile(file.getName(), ".part", file.getParentFile());
            try {
                write(part, bytes);
                if (!part.renameTo(file)) {
                    throw new IOException("Картинка не сохранена");
                }
            } finally {
                // After a successful rename the .part name no longer exists; after a failed one
                // this removes the leftover.
                part.delete();
            }
        }
        reply.setPicturePath(file.getAbsolutePath());
    }

    /** A nodeId starts its download once; the reply holds that node's percent, or every node's without one. */
    private void downloadIssues(Types.ModelDownloadIssues.Builder reply) {
        final String node = reply.getNodeId();
        // Writing 0 before queueing marks the node as started, so a repeated request for it
        // doesn't queue a second download.
        if (!node.isEmpty() && !mPrefs.contains(DOWNLOAD + node)) {
            mPrefs.edit().putInt(DOWNLOAD + node, 0).apply();
            mDownloader.execute(new Runnable() {
                @Override
                public void run() {
                    download(node);
                }
            });
        }
        // With a node id only that node's record is listed, with none every record under the
        // prefix; a node whose download failed has no record and is left out.
        for (Map.Entry<String, ?> entry : mPrefs.getAll().entrySet()) {
            if (entry.getKey().startsWith(DOWNLOAD) && (node.isEmpty() || entry.getKey().equals(DOWNLOAD + node))) {
                // Every DOWNLOAD key is written with putInt, so the value is an Integer.
                reply.addDownloadStatus(Types.IssueDownload.newBuilder().setNodeId(entry.getKey().substring(DOWNLOAD.length()))
                        .setPercentDownloaded((Integer) entry.getValue()));
            }
        }
    }

    /** The node's pages (half the percent), then their pictures; a failure forgets the download. */
    private void download(String node) {
        try {
            // Each thumbnail URL is collected once, in the order first seen.
            List<String> pictures = new java.util.ArrayList<>();
            // The first page's grouped documents, whose issue number and publishing id the
            // notification uses.
            Types.GroupedDocuments issue = null;
            Types.ModelMaterials.Builder page = Types.ModelMaterials.newBuilder().setNodeID(node);
            // pages counts only for the percent; the loop ends on an error answer from the server
            // or an empty page.
            for (int pages = 1; ; pages++) {
                try {
                    // fromServer also caches each page as an ordinary Materials answer; an
                    // IOException here leaves the loop and ends the whole download.
                    fromServer("Materials", page);
                } catch (BlException e) {
                    break; // past the last page
                }
                List<Types.ShortDocumentItem> documents = page.getDocuments().getShortDocumentsList();
                if (documents.isEmpty()) {
                    break;
                }
                if (issue == null) {
                    issue = page.getDocuments();
                }
                for (Types.ShortDocumentItem document : documents) {
                    for (String url : new String[] {document.getThumbnail1X1(), document.getThumbnail2X1(), document.getThumbnail2X2()}) {
                        if (!url.isEmpty() && !pictures.contains(url)) {
                            pictures.add(url);
                        }
                    }
                }
                // The page phase climbs toward 50 without reaching it: after page 1, 50 - 50/2 =
                // 25; page 2, 50 - 16 = 34; page 3, 50 - 12 = 38.
                mPrefs.edit().putInt(DOWNLOAD + node, 50 - 50 / (pages + 1)).apply();
                Types.ShortDocumentItem last = documents.get(documents.size() - 1);
                // The next page asks for documents before the last one's date and id, continuing
                // from where this page ended.
                page = Types.ModelMaterials.newBuilder().setNodeID(node).setBeforeDateUnixTime(last.getPubDateUnixTime()).setBeforeDocumentId(last.getId());
            }
            for (int i = 0; i < pictures.size(); i++) {
                // A picture that fails throws out of the loop and ends the whole download.
                picture(Types.ModelPicture.newBuilder().setURL(pictures.get(i)));
                // The picture phase covers 50 to 99: with 4 pictures the steps are 62, 74, 86 and
                // 99; 100 is written only once all are stored.
                mPrefs.edit().putInt(DOWNLOAD + node, 50 + 49 * (i + 1) / pictures.size()).apply();
            }
            mPrefs.edit().putInt(DOWNLOAD + node, 100).apply();
            // The notification goes out only after 100 is stored.
            downloaded(node, issue);
        } catch (Exception e) {
            Log.e(TAG, "download of " + node, e);
            // Removing the record marks the node as not downloaded, so a later DownloadIssues
            // request for it starts over.
            mPrefs.edit().remove(DOWNLOAD + node).apply();
        }
    }

    /** Tells the app (BlMessagesBroadcastReceiver) that the issue is ready; its notification opens the issue. */
    private void downloaded(String node, Types.GroupedDocuments issue) {
        // Without a first page the issue number is empty.
        String number = issue == null ? "" : issue.getIssueNumber();
        String publishing = "";
        // The publishing's name is found only if Settings was answered earlier; otherwise the
        // title holds just the number sign and the number.
        if (mSettings != null && issue != null) {
            for (Types.Publishing p : mSettings.getPublishingsList()) {
                if (p.getId() == issue.getPublishingId()) {
                    publishing = p.getName() + " ";
                }
            }
        }
        String title = publishing + "№ " + number;
        // message_id is the issue id or 0, and custom_link opens the node's documents titled by
        // the issue number.
        Intent intent = new Intent(mContext.getString(R.string.kom_gcmReceiver_action_fromBl))
                .putExtra("message_id", issue == null ? 0 : issue.getIssueId())
                .putExtra("content_title", title)
                .putExtra("content_text", "Номер загружен, его можно читать без сети")
                .putExtra("custom_link", "node://" + node + "?template=documents&name=" + Uri.encode("№ " + number));
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /** The banner's html in a file of the cache directory (written once per content), or "" for none. */
    private String htmlFile(String html) throws IOException {
        // An empty banner html stays empty rather than becoming a file path.
        if (html.isEmpty()) {
            return "";
        }
        // The file is named by the html itself, so a repeated banner reuses one file and changed
        // html gets a new one.
        File file = cacheFile("banners", html);
        if (!file.isFile()) {
            write(file, html.getBytes(StandardCharsets.UTF_8));
        }
        return file.getAbsolutePath();
    }

    private void keep(String key, Message message) {
        // Access to the map goes through this lock, here and in favoritesAddDel.
        synchronized (mFetched) {
            mFetched.put(key, message);
        }
    }

    /**
     * Favourites live in the files directory, not the cache, so clearing the cache keeps them;
     * type 3, id 12, subId 0 gives the name 3_12_0.
     */
    private File favorite(Types.FavoriteType type, String id, int subId) {
        return new File(new File(mContext.getFilesDir(), "favorites"), type.getNumber() + "_" + id + "_" + subId);
    }

    private boolean isFavorite(Types.FavoriteType type, String id) {
        String[] names = new File(mContext.getFilesDir(), "favorites").list();
        if (names != null) {
            for (String name : names) {
                // The trailing underscore keeps id 12 from matching a file of id 123; any subId
                // counts.
                if (name.startsWith(type.getNumber() + "_" + id + "_")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Adds the last fetched copy of the item to the favourites, or removes the item. */
    private void favoritesAddDel(Types.ModelFavoritesAddDel.Builder reply) throws IOException, BlException {
        Types.FavoriteItem item = reply.getItem();
        File file = favorite(item.getType(), item.getId(), item.getSubId());
        if (!reply.getAdd()) {
            // Removing needs no fetched copy, and deleting a file that doesn't exist is ignored.
            file.delete();
            // The favourites list names the item alone (subId 0): the photos kept of it go too.
            String[] names = item.getSubId() == 0 ? file.getParentFile().list() : null;
            for (int i = 0; names != null && i < names.length; i++) {
                if (names[i].startsWith(item.getType().getNumber() + "_" + item.getId() + "_")) {
                    new File(file.getParentFile(), names[i]).delete();
                }
            }
            return;
        }
        String kind;
        // News favourites use the Document key, since Document requests keep their copy under
        // Document plus the id.
        switch (item.getType()) {
            case GalleryFavoriteType: kind = "Gallery"; break;
            case VideoFavoriteType: kind = "Video"; break;
            case AudioFavoriteType: kind = "Audio"; break;
            default: kind = "Document";
        }
        Message fetched;
        synchronized (mFetched) {
            // The copy exists only in memory and only if the item was fetched since this receiver
            // was created.
            fetched = mFetched.get(kind + item.getId());
        }
        if (fetched == null) {
            throw new BlException(NOT_LOADED, "Материал не загружен");
        }
        // The saved bytes are the serialized message, which favoritesList parses back according to
        // the type in the name.
        write(file, fetched.toByteArray());
    }

    private void favoritesList(Types.ModelFavoritesList.Builder reply) throws IOException {
        // No favourites directory yet means an empty list.
        File[] files = new File(mContext.getFilesDir(), "favorites").listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // The name splits into type number, id and subId; the limit of 3 keeps any further
            // underscores in the last part.
            String[] name = file.getName().split("_", 3);
            byte[] bytes = Files.readAllBytes(file.toPath());
            switch (Types.FavoriteType.valueOf(Integer.parseInt(name[0]))) {
                case DocumentFavoriteType:
                    reply.addDocuments(Types.DocumentFav.newBuilder().setTheDocument(Types.Document.parseFrom(bytes)));
                    break;
                case NewsFavoriteType:
                    reply.addNews(Types.NewsFav.newBuilder().setTheNews(Types.Document.parseFrom(bytes)));
                    break;
                case VideoFavoriteType:
                    reply.addVideos(Types.VideoFav.newBuilder().setTheVideo(Types.Video.parseFrom(bytes)));
                    break;
                case AudioFavoriteType:
                    reply.addAudios(Types.AudioFav.newBuilder().setTheAudio(Types.Audio.parseFrom(bytes)));
                    break;
                case GalleryFavoriteType:
                    Types.Gallery gallery = Types.Gallery.parseFrom(bytes);
                    // For a gallery the subId names a photo, and that photo's URL becomes the
                    // favourite's picture.
                    Types.GalleryFav.Builder fav = Types.GalleryFav.newBuilder().setTheGallery(gallery).setSubId(name[2]);
                    for (Types.Photo photo : gallery.getGallery().getPhotosList()) {
                        if (String.valueOf(photo.getId()).equals(name[2])) {
                            fav.setPictureURL(photo.getUrl());
                        }
                    }
                    reply.addGalleries(fav);
                    break;
            }
        }
    }

    /** Size of the cache in MB, after clearing it or the favourites when asked. */
    private void cacheControl(Types.ModelCacheControl.Builder reply) {
        // Clearing comes first, so the size answered is what remains.
        if (reply.getClearCache()) {
            delete(mContext.getCacheDir());
        }
        if (reply.getClearFavorites()) {
            delete(new File(mContext.getFilesDir(), "favorites"));
        }
        // Whole megabytes, truncated: 1.5 MB of files answers 1.
        reply.setCacheSizeMb((int) (size(mContext.getCacheDir()) / (1024 * 1024)));
    }

    /**
     * Sums file lengths under the directory recursively; directories add nothing themselves.
     */
    private static long size(File file) {
        File[] children = file.listFiles();
        long size = file.isFile() ? file.length() : 0;
        for (int i = 0; children != null && i < children.length; i++) {
            size += size(children[i]);
        }
        return size;
    }

    /**
     * Empties the directory recursively but keeps the directory itself.
     */
    private static void delete(File dir) {
        File[] children = dir.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            // Children are emptied first because a directory is deleted only when empty.
            delete(children[i]);
            children[i].delete();
        }
    }

    /** Sets each field the JSON object names (Types field names) on the builder. */
    private static void merge(JSONObject json, Message.Builder builder) throws JSONException {
        // JSON keys with no field of that name are skipped.
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Descriptors.FieldDescriptor field = builder.getDescriptorForType().findFieldByName(key);
            if (field == null) {
                continue;
            }
            if (field.isRepeated()) {
                // A repeated field is replaced rather than appended to, so the server's list is
                // the whole list.
                builder.clearField(field);
                JSONArray array = json.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    builder.addRepeatedField(field, value(array.get(i), field, builder));
                }
            } else {
                builder.setField(field, value(json.get(key), field, builder));
            }
        }
    }

    /**
     * Converts one JSON value to the field's Java type: an object is merged into a new builder of
     * the field's message type, an enum is looked up by value name, numbers are narrowed to int or
     * long and booleans pass as they are.
     */
    private static Object value(Object json, Descriptors.FieldDescriptor field, Message.Builder parent) throws JSONException {
        switch (field.getJavaType()) {
            case MESSAGE:
                Message.Builder builder = parent.newBuilderForField(field);
                merge((JSONObject) json, builder);
                return builder.build();
            case ENUM:
                return field.getEnumType().findValueByName(json.toString());
            case INT:
                return ((Number) json).intValue();
            case LONG:
                return ((Number) json).longValue();
            case BOOLEAN:
                return json;
            default:
                // Strings and every other type take the JSON value's text.
                return json.toString();
        }
    }

    private static String baseUrl() {
        // A system property can point the receiver at another server; otherwise the default base
        // URL is used.
        return System.getProperty("velneria.v3.baseUrl", DEFAULT_BASE_URL);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // 15 seconds to connect and 30 to read before an IOException, which answer reports as no
        // connection.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        return connection;
    }

    private File cacheFile(String folder, String key) {
        // The same key always gives the same name-based UUID, a valid file name whatever
        // characters the key holds.
        return new File(new File(mContext.getCacheDir(), folder), UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream; the finally closes the stream either way.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void write(File file, byte[] bytes) throws IOException {
        // Creates missing folders; an existing file is overwritten.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    /** A reply's error: its code and description go into the ResponseHeader. */
    private static class BlException extends Exception {
        /**
         * The code put into the ResponseHeader: the server's ID for a server error, the HTTP
         * status for a picture, or one of the constants above.
         */
        final int code;

        BlException(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
