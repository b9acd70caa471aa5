/*
 * Runs a keyword search through BackgroundService and shows the results stored locally. onResume
 * turns the checkboxes saved by SearchSettingsView into comma-separated issue and rubric id lists
 * and a day depth. A tap on the search button builds a five-part request name from the words, the
 * date range and those lists. The service is bound on the first search, and later searches reuse
 * its messenger. A reply with a matching name requeries the cursor over search-flagged articles
 * and shows the list, and image replies update rows that still carry the image's tag.
 */
package com.dorsatix.velneria;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorsatix.velneria.adapter.NewsAdapter;
import com.dorsatix.velneria.core.BackgroundService;
import com.dorsatix.velneria.database.ArticlesTable;
import com.dorsatix.velneria.database.DatabaseHelper;
import com.dorsatix.velneria.database.ImagesTable;
import com.dorsatix.velneria.database.TopicsTable;
import com.dorsatix.velneria.helper.DateTimeHelper;
import com.dorsatix.velneria.helper.ImageDownloaderScroller;
import com.dorsatix.velneria.helper.ToastHelper;
import com.dorsatix.velneria.providers.ArticlesProvider;
import com.dorsatix.velneria.providers.IssuesProvider;
import com.dorsatix.velneria.providers.TopicsProvider;
import com.dorsatix.velneria.uielements.TitledListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class SearchView extends TitledListActivity implements View.OnClickListener {
    private ImageButton mBtnSearch;
    private EditText mEdit;
    /**
     * Slot 0 is the query with spaces as %20, 1 and 2 are the from and to dates, 3 is the issue
     * ids and 4 the rubric ids. sendRequest and the reply check build the name from these same
     * slots.
     */
    private String searchWords[] = new String[5];
    private String selectArticles;
    private String selectRubrics;
    private int depth;
    private Cursor mCursor;
    private String query;
    private NewsAdapter mAdapter;

    private static final int MENU_SETTINGS = Menu.FIRST;

    /**
     * Fallback ids, used by getInt only when the provider returns no rows; they pair by position
     * with the default titles from resources.
     */
    private static final Integer isSusesId[] = new Integer[]{1, 2, 3, 84, 14, 17};
    private static final Integer rubricsId[] = new Integer[]{2, 4, 5, 6, 7, 8, 9};

    /**
     * Joins the image table twice: images1 gives the article thumbnail as url1, and images2,
     * reached through the topics row of the article's rubric, gives that rubric's big image as
     * url2. LEFT JOINs keep articles that have no picture or rubric. Only rows with the search
     * flag 1 are returned, ordered by search index.
     */
    public String getSelectSQLRequest() {
        StringBuilder request = new StringBuilder("SELECT ");
        request.append(ArticlesTable.tableName).append(".")
                .append(ArticlesTable.rowId).append(", ")
                .append(ArticlesTable.rowRubricId).append(", ")
                .append(ArticlesTable.rowIsReview).append(", ")
                .append(ArticlesTable.rowPicThumbnail).append(", ")
                .append(ArticlesTable.rowDate).append(", ")
                .append(ArticlesTable.rowSubtitle).append(", ")
                .append(ArticlesTable.rowTitle).append(", ")
                .append(ArticlesTable.rowFullText).append(", ")
                .append(ArticlesTable.rowIsFavouritesItem).append(", ")
                .append(ArticlesTable.rowIsIssueItem).append(", images1.")
                .append(ImagesTable.rowUrl).append(" AS url1, ")
                .append(TopicsTable.rowImgBig).append(", images2.")
                .append(ImagesTable.rowUrl).append(" AS url2 FROM ")
                .append(ArticlesTable.tableName).append(" LEFT JOIN ")
                .append(ImagesTable.tableName).append(" AS images1 ON ")
                .append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowPicThumbnail).append(" = images1._id")
                .append(" LEFT JOIN ").append(TopicsTable.tableName)
                .append(" ON ").append(ArticlesTable.tableName).append(".").append(ArticlesTable.rowRubricId)
                .append(" = ").append(TopicsTable.tableName).append(".").append(TopicsTable.rowId)
                .append(" LEFT JOIN ").append(ImagesTable.tableName)
                .append(" AS images2 ON ").append(TopicsTable.tableName).append(".").append(TopicsTable.rowImgBig)
                .append(" = images2._id")
                .append(" WHERE ").append(ArticlesTable.rowIsSearchItem).append(" = 1")
                .append(" ORDER BY ").append(ArticlesTable.rowIsSearchIndex).append(" ASC");
        return request.toString();
    }

    private Messenger mMessenger;
    /**
     * True once bindService succeeded; onDestroy unbinds only in that case.
     */
    private boolean mBound;
    final Messenger mMessengerInstance = new Messenger(new IncomingHandler());

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName,
                                       IBinder iBinder) {
            // The scroll listener and the first request both need the service messenger; the
            // search that caused the binding is sent from here.
            mMessenger = new Messenger(iBinder);
            getListView().setOnScrollListener(new ImageDownloaderScroller(mMessengerInstance, mMessenger));
            sendRequest();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
        }
    };

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case -1:
                    Log.d("KOMM", "IN PROGRESS");
                    break;
                case 0:
                    Log.d("KOMM", "OK");
                    // The reply must echo the name built from the current searchWords; replies
                    // with any other name are only logged.
                    if (msg.getData().getString("request_name").equals("SearchDocs/" + searchWords[0] + "/" + searchWords[1] + "/" + searchWords[2] + "/" + searchWords[3] + "/" + searchWords[4])) {
                        hideProgress();
                        getListView().setVisibility(View.VISIBLE);
                        // Reloads the search-flagged rows before the count is used for the
                        // no-results toast and the title.
                        mCursor.requery();
                        if (mCursor.getCount() == 0) {
                            ToastHelper.showToast(SearchView.this, R.string.toast_no_founds);
                        }
                        mAdapter.notifyDataSetChanged();
                        setTitle(getString(R.string.title_search, mCursor.getCount()));

                        // After one second the list jumps to its first row, so a new result set
                        // starts at the top.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getListView().setSelection(0);
                            }
                        }, 1000);
                    } else {
                        Log.d("KOMM", "DOWNLOADED");
                    }
                    break;
                case -2:
                    // Загруженная картинка: тег вида "имя_файла|..."
                    String request_name = msg.getData().getString("request_name");
                    // The tag has the form "file|..."; the part before the first '|' is the file
                    // name under Velneria_cache on external storage. Only a view still in the
                    // list with that tag is updated.
                    if (request_name != null && findViewById(android.R.id.list).findViewWithTag(request_name) != null) {
                        ImageView image = (ImageView) findViewById(android.R.id.list).findViewWithTag(request_name);
                        // A tag without '|' is used whole as the file name.
                        File file = new File(Environment.getExternalStorageDirectory(), "Velneria_cache/" + request_name.split("\\|")[0]);
                        image.setImageURI(Uri.parse(file.toString()));
                    }
                    break;
                // ToastHelper.showRequestError receives the code itself; codes other than -2, -1,
                // 0, 5 and 6 only hide the progress indicator.
                case 6:
                case 5:
                    hideProgress();
                    ToastHelper.showRequestError(SearchView.this, msg.what);
                    break;
                default:
                    hideProgress();
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.list_search);

        findViews();
        // Holds the DatabaseHelper class lock while opening the cursor and attaching the adapter.
        // The list stays hidden until the first matching reply.
        synchronized (DatabaseHelper.class) {
            mCursor = managedQuery(Uri.withAppendedPath(ArticlesProvider.CONTENT_URI, "raw"), null, getSelectSQLRequest(), null, null);
            mAdapter = new NewsAdapter(this, mCursor, true);

            getListView().setAdapter(mAdapter);
            getListView().setVisibility(View.GONE);
        }
        showKeyboard();
    }

    /**
     * From Honeycomb on, cursors are not registered with the activity, so the cursor from
     * managedQuery stays open until onDestroy closes it. Build.VERSION.SDK is the API level as a
     * string, so it is parsed first.
     */
    public void startManagingCursor (Cursor c) {
        if(Integer.valueOf(Build.VERSION.SDK) < Build.VERSION_CODES.HONEYCOMB)
            super.startManagingCursor(c);
    }

    private void findViews() {
        mBtnSearch = (ImageButton) findViewById(R.id.search_button);
        mEdit = (EditText) findViewById(R.id.search_request);

        mBtnSearch.setOnClickListener(this);
    }


    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.restartInput(mEdit);

        // The soft keyboard is forced open unless the configuration reports hardKeyboardHidden as
        // YES.
        final Configuration config = getResources().getConfiguration();
        if (config.hardKeyboardHidden != Configuration.KEYBOARDHIDDEN_YES)
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEdit.getWindowToken(), 0);
    }

    /**
     * With depth 1 the from date is now minus 86,400,000 ms, one day back. The request goes out
     * only when the trimmed text and the issue list are non-empty; an empty rubric list is still
     * sent.
     */
    private void updateSearchList() {
        searchWords[0] = mEdit.getText().toString().trim();
        searchWords[1] = DateTimeHelper.getSearchString(new Date(System.currentTimeMillis() - 1000L * 60 * 60 * 24 * depth));//Задаёться глубина поиска в настройках поиска по умолчанию depth=1;
        searchWords[2] = DateTimeHelper.getSearchString(new Date());
        searchWords[3] = selectArticles;
        searchWords[4] = selectRubrics;

        if (!searchWords[0].equals("") && !searchWords[3].equals("")) {
            // Only spaces are escaped; other characters go into the slash-separated name as typed.
            searchWords[0] = searchWords[0].replace(" ", "%20");
            Log.i("searchWords1 = ", searchWords[1]);
            getListView().setVisibility(View.GONE);

            if (mMessenger == null) {
                mBound = getApplicationContext().bindService(new Intent(this, BackgroundService.class), mConnection, BIND_AUTO_CREATE);
            } else {
                sendRequest();
            }
        }
    }

    /**
     * Collects the name column of every row, or returns def when there are none. The cursor ends
     * past its last row; getInt moves it back to the first row itself.
     */
    private CharSequence[] getStr(Cursor c, CharSequence[] def) {
        CharSequence[] str;

        String names;
        ArrayList<String> str1 = new ArrayList<String>();

        //Получим из базы заголовки и добавим в массив
        if (c.moveToFirst()) {
            do {
                names = c.getString(c.getColumnIndex(TopicsTable.rowName));
                str1.add(names);
            } while (c.moveToNext());
        }

        if (str1.size() > 0) {
            str = str1.toArray(new String[str1.size()]);
        } else {
            str = def; //Здесь установка текста по умолчанию
        }
        return str;
    }

    /**
     * Same walk over the id column, so for a non-empty cursor the titles and ids come from the
     * same rows and line up by index.
     */
    private Integer[] getInt(Cursor c, Integer[] def) {
        Integer[] str;

        Integer id;
        ArrayList<Integer> idArray = new ArrayList<Integer>();

        //Получим из базы идентификаторы и добавим в массив
        if (c.moveToFirst()) {
            do {
                id = c.getInt(c.getColumnIndex(TopicsTable.rowId));
                idArray.add(id);
            } while (c.moveToNext());
        }

        if (idArray.size() > 0) {
            str = idArray.toArray(new Integer[idArray.size()]);
        } else {
            str = def; //Здесь установка идентификаторов по умолчанию
        }
        return str;
    }

    private void readPreference() {
        //Получим наименования настроек
        SharedPreferences myPrefs = getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE);
        Cursor c = managedQuery(Uri.parse("content://com.ipspirates.velneria.issues"), null, IssuesProvider.getSelectSQLRequest(), null, null);

        Integer articlesId[] = getIntegerFromPref(myPrefs, getStr(c, getResources().getTextArray(R.array.search_key_pref_articles)), getInt(c, isSusesId));
        c.close();
        c = managedQuery(Uri.parse("content://com.ipspirates.velneria.topics"), null, TopicsProvider.getSelectSQLRequest(), null, null);
        Integer rubricsId2[] = getIntegerFromPref(myPrefs, getStr(c, getResources().getTextArray(R.array.search_key_pref_rubric)), getInt(c, rubricsId));

        c.close();

        selectArticles = arrayToStr(articlesId);
        selectRubrics = arrayToStr(rubricsId2);
        depth = Integer.parseInt(myPrefs.getString("search_depth", "1"));

        Log.i("selectArticle", selectArticles);
        Log.i("selectRubrics", selectRubrics);
        Log.i("depth", String.valueOf(depth));
    }

    /**
     * Keeps ids[i] for each names[i] that is checked or was never saved. Names and ids pair by
     * index, so ids must be at least as long as names. For example, names A, B, C with B unchecked
     * and ids 2, 4, 5 give [2, 5].
     */
    private Integer[] getIntegerFromPref(SharedPreferences pref, CharSequence[] names, Integer[] ids) {
        ArrayList<Integer> list = new ArrayList<Integer>(7);
        for (int i = 0; i < names.length; i++) {
            if (pref.getBoolean(names[i].toString(), true)) {
                list.add(ids[i]);
            }
        }
        return list.toArray(new Integer[list.size()]);
    }

    //функция преобразования массива в подобие строки
    private String arrayToStr(Integer[] arr) {
        if (arr.length != 0) {
            StringBuilder buf = new StringBuilder();
            for (int i : arr) {
                buf.append(i).append(",");
            }
            buf.deleteCharAt(buf.length() - 1);
            return buf.toString();
        }
        return "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preferences are read again on every resume, so changes made in SearchSettingsView apply
        // on return.
        ClientState.setTypePageStat(ClientState.TypeActivityPage.Search);
        //Получим данные из настройки
        readPreference();

        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.requery();
        }
    }

    @Override
    protected void onDestroy() {
        if (mBound) {
            getApplicationContext().unbindService(mConnection);
            mBound = false;
        }
        // Closed here because startManagingCursor does not register it from Honeycomb on.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // добавляем кнопки в меню
        menu.add(0, MENU_SETTINGS, 0, R.string.search_preferences).setIcon(R.drawable.menu_search_prefs);
        return (super.onCreateOptionsMenu(menu));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_SETTINGS:
                hideKeyboard();
                startActivity(new Intent(this, SearchSettingsView.class));
                break;
        }
        return (super.onOptionsItemSelected(item));
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        super.onListItemClick(lv, v, position, id);
        // Passes the row id as a string together with the result cursor.
        Utils.launchDoc(this, String.valueOf(id), mCursor);
        mAdapter.refreshBanner(false);
    }

    /**
     * Called only once mMessenger is set, either from onServiceConnected or from the non-null
     * branch of updateSearchList. If the send fails, no reply will come, so the list is shown
     * again with an error toast.
     */
    private void sendRequest() {
        showProgress();
        getListView().setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        bundle.putString("request_name", "SearchDocs/" + searchWords[0] + "/" + searchWords[1] + "/" + searchWords[2] + "/" + searchWords[3] + "/" + searchWords[4]);
        Message newMessage = Message.obtain(null, 0, 0, 0);
        newMessage.setData(bundle);
        newMessage.replyTo = mMessengerInstance;
        try {
            mMessenger.send(newMessage);
        } catch (RemoteException e) {
            hideProgress();
            getListView().setVisibility(View.VISIBLE);
            ToastHelper.showToast(this, R.string.error_unknown);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search_button:
                // Only the raw text is checked here; text of only spaces passes and is then
                // stopped after trimming in updateSearchList.
                if (!mEdit.getText().toString().equals("")) {
                    hideKeyboard();
                    updateSearchList();
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter exists only after onCreate, so the call is skipped before then.
        if (mAdapter != null) mAdapter.changeBanner();
    }
}
