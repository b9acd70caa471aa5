/*
 * Keeps Mediatag state in one private SharedPreferences file. The pending event list is stored as
 * a JSON array string under "mediatags", and the session id is stored as a plain string under
 * "uuid". Both writes use apply, which updates memory at once and writes to disk in the
 * background.
 */
package net.dorrara.mediatagsdk.app;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Сохранённые между запусками события и идентификатор сессии
 */
public class AppPreferences {
    private static final String PREFERENCES = "net.dorrara.mediatagsdk";
    private static final String MEDIATAGS_KEY = "mediatags";
    private static final String UUID_KEY = "uuid";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void saveArrayList(Context context, List<String> list) {
        JSONArray array = new JSONArray();
        // Locking on the list keeps the copy consistent only against other code that also
        // synchronizes on the same list while changing it.
        synchronized (list) {
            for (String item : list) array.put(item);
        }
        preferences(context).edit().putString(MEDIATAGS_KEY, array.toString()).apply();
    }

    // null, если ничего не сохранено
    public static ArrayList<String> getArrayList(Context context) {
        String json = preferences(context).getString(MEDIATAGS_KEY, null);
        // Null here means nothing was ever saved. The catch below also returns null, so a caller
        // cannot tell a missing list from an unreadable one.
        if (json == null) return null;
        ArrayList<String> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            // For example, the stored text ["a","b"] comes back as a two-item list in the same
            // order.
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    public static String getUUID(Context context) {
        return preferences(context).getString(UUID_KEY, null);
    }

    public static void setUUID(Context context, String uuid) {
        preferences(context).edit().putString(UUID_KEY, uuid).apply();
    }
}
