/*
 * Sends one GET request to the velneria web service and handles its answer. The path is a method
 * name plus optional slash-separated arguments, and the request carries device, app, OS, language,
 * screen and auth-hash headers. The plist reply is split into a Technik node, wrapped in
 * ServiceMessage, and a Body node. Error code 0 sends Body to a parser chosen by method name. Code
 * 1 triggers a Version request and one retry of the same path, bounded by the static
 * version_count. The static sn caches the device id, which is also kept in default
 * SharedPreferences along with the screen size, stat pages and CSS/help versions.
 */
package com.dorsatix.velneria.core;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Proxy;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import com.dorsatix.velneria.database.IssuesTable;
import com.dorsatix.velneria.database.ThemesTable;
import com.dorsatix.velneria.helper.Help;
import com.dorsatix.velneria.helper.Style;
import com.dorsatix.velneria.parser.GetActiveThemes;
import com.dorsatix.velneria.parser.GetAdvUrls;
import com.dorsatix.velneria.parser.GetCss;
import com.dorsatix.velneria.parser.GetCurrentHashes;
import com.dorsatix.velneria.parser.GetCurrentIssues;
import com.dorsatix.velneria.parser.GetDocForThemeById;
import com.dorsatix.velneria.parser.GetDocsByDocIDList;
import com.dorsatix.velneria.parser.GetDocsByIssue;
import com.dorsatix.velneria.parser.GetDocsByRubric;
import com.dorsatix.velneria.parser.GetEventGallery;
import com.dorsatix.velneria.parser.GetHelp;
import com.dorsatix.velneria.parser.GetNewsAll;
import com.dorsatix.velneria.parser.GetNewsAllList;
import com.dorsatix.velneria.parser.GetPhotoGallery;
import com.dorsatix.velneria.parser.GetRubrics;
import com.dorsatix.velneria.parser.SearchDocs;
import com.dorsatix.velneria.parser.Version;
import com.dorsatix.velneria.plist.PList;
import com.dorsatix.velneria.plist.PListDictionary;
import com.dorsatix.velneria.providers.IssuesProvider;
import com.dorsatix.velneria.providers.ThemesProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.UnknownHostException;
import java.util.Locale;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.HeaderGroup;
import org.apache.http.params.HttpConnectionParams;

public class Request {
	private static final String BASE_URL = "https://feeds.velneria.ru/services/android.svc/";
	private static final String TEST_BASE_URL = "https://feeds.velneria.ru/servicestest/android.svc/";

	/* 0 - переданы корректные данные */
	public static final int PROTOCOL_OK = 0;
	/* 1 - переданы некорректные данные */
	public static final int PROTOCOL_ERROR_AUTH = 1;
	/* 2 - пустой ответ сервера */
	public static final int PROTOCOL_ERROR_INVALID_CAST = 2;
	/* 3 - ошибка при обработке данных */
	public static final int PROTOCOL_ERROR_DATA = 3;
	/* 4 - непонятная ошибка, нужно обратиться в техподдержку */
	public static final int PROTOCOL_ERROR_GENERAL = 4;
	/* Ошибка соединения с сервером */
	public static final int PROTOCOL_ERROR_CONNECTION = 5;
	/* Ошибка передачи данных */
	public static final int PROTOCOL_ERROR_SERVER = 6;
	/* 7 - новая версия приложения */
	public static final int PROTOCOL_NEW_VERSION = 7;
	/* 8 - запрет на дальнейшую работу */
	public static final int PROTOCOL_NEW_VERSION_STOP = 8;

	/* Ключ SharedPreferences для кэширования идентификатора устройства */
	protected static final String PREFS_DEVICE_ID = "serialNumber_id";

	/* Методы для работы с данными */
	public static final String METHOD_VERSION = "Version";
	public static final String METHOD_GET_PHOTO_GALLERY = "GetPhotoGallery";
	public static final String METHOD_GET_HELP = "GetHelp";
	public static final String METHOD_GET_RUBRICS = "GetRubrics";
	public static final String METHOD_GET_CSS = "GetCss";
	public static final String METHOD_GET_ADV_URLS = "GetAdvUrls";
	public static final String METHOD_GET_CURRENT_ISSUES = "GetCurrentIssues";
	public static final String METHOD_GET_DOCS_BY_ISSUE = "GetDocsByIssue";
	public static final String METHOD_GET_ACTIVE_THEMES = "GetActiveThemes";
	public static final String METHOD_GET_CURRENT_HASHES = "GetCurrentHashes";
	public static final String METHOD_GET_DOCS_BY_RUBRIC = "GetDocsByRubric";
	public static final String METHOD_GET_NEWS_ALL = "GetNewsAll";
	public static final String METHOD_GET_NEWS_ALL_LIST = "GetNewsAllList";
	public static final String METHOD_GET_DOC_FOR_THEME_BY_ID = "GetDocsForTheme";
	public static final String METHOD_GET_DOCS_BY_DOC_ID_LIST = "GetDocsByDocIDList";
	public static final String METHOD_SEARCH_DOCS = "SearchDocs";
	public static final String METHOD_GET_EVENT_GALLERY = "GetEventGallery";

	/* Параметры для статистики */
	public static final String STAT_PAGE_RUBRIC = "stat_page_rubric";
	public static final String STAT_PAGE_ISSUES = "stat_page_issues";
	public static final String STAT_PAGE_PHOTO = "stat_page_photo";
	public static final String STAT_PAGE_NEWS = "stat_page_news";
	public static final String STAT_PAGE_SEARCH = "stat_page_search";

	/* Заголовки для вэб-сервиса */
	private static final String HEADER_DEVICE_ID = "deviceid";
	public static final String HEADER_AUTH_HASH = "hash";
	private static final String HEADER_PROGRAM_VERSION = "pversion";
	private static final String HEADER_OS_NAME = "osname";
	private static final String HEADER_OS_VERSION = "osversion";
	private static final String HEADER_DEVICE_TYPE = "dtype";
	private static final String HEADER_LANGUAGE = "langv";
	private static final String HEADER_SCREEN_SIZE = "screen";
	private static final String HEADER_DENSITY = "density";

	/* Общие для всех запросов идентификаторы */
	private static final String ELEMENT_ROOT = "VelneriaInfo";
	private static final String ELEMENT_TECHNIK = "Technik";
	private static final String ELEMENT_BODY = "Body";

	/**
	 * Shared by all instances and nested calls. It bounds re-auth retries: a first AUTH error sets
	 * it to 1, and if the retried request also gets AUTH it goes to 2. A third AUTH then fails the
	 * "< 2" check, resets it to 0 and returns 1, so at most two nested Version+retry rounds run.
	 */
	private static int version_count = 0;// Счетчик количества запросов версии

	/* Заголовки запроса */
	private HeaderGroup headers;

	/* Дополнительная функция, метод */
	private String method;
	private Context context;

	/* Идентификатор устройства */
	protected static String sn;

	/* Служебные параметры, содержатся в каждом запросе */
	ServiceMessage errors;

	/* Данные ответа от сервера */
	private PListDictionary technikNode;
	/**
	 * Either a dictionary or an array depending on the method; each parser in parse() receives it
	 * as a plain Object.
	 */
	private Object bodyNode;

	SharedPreferences settings;

	/**
	 * Builds the URL path, e.g. ("GetDocsByIssue", "12") gives "GetDocsByIssue/12". parse() reads
	 * the value back as split[1].
	 */
	public Request(Context context, String method, String value) {
		String group = method + "/" + value;
		this.context = context;
		this.method = group;
	}

	/**
	 * Appends each element after a slash, e.g. {"a","b"} gives "M/a/b". An empty array leaves just
	 * the method name.
	 */
	public Request(Context context, String method, String[] value) {
		String group = method;
		for (int i = 0; i < value.length; i++)
			group += "/" + value[i];
		this.context = context;
		this.method = group;
	}

	/**
	 * The string is used verbatim as the path, so downloader() also passes a full "method/args"
	 * path here when retrying.
	 */
	public Request(Context context, String method) {
		this.context = context;
		this.method = method;
	}

	/**
	 * Null until downloader() has received a Technik node and built the ServiceMessage.
	 */
	public ServiceMessage getTechnik() {
		return errors;
	}

	/* Запрос к серверу */
	public int downloader() {
		// Reads the hash stored under the same key as the header name; "0" is sent when none is
		// stored yet.
		settings = PreferenceManager.getDefaultSharedPreferences(context);
		String hash = settings.getString(Request.HEADER_AUTH_HASH, "0");
		// Only the first segment picks the parser; the full path with its arguments stays in
		// this.method for the URL and for split[1] in parse().
		String[] split = method.split("/");
		String currentMethod = split[0];

		int ret = PROTOCOL_OK;

		/* Заголовки */
		headers = new HeaderGroup();
		headers.addHeader(new BasicHeader(HEADER_DEVICE_ID,
				getDeviceId(context)));
		try {
			// Reads the versionName of the fixed package name; the catch below falls back to
			// "1.0".
			headers.addHeader(new BasicHeader(
					HEADER_PROGRAM_VERSION,
					context.getPackageManager().getPackageInfo(
							"com.dorsatix.velneria",
							PackageManager.GET_META_DATA).versionName));
		} catch (PackageManager.NameNotFoundException e) {
			/*
			 * При ошибке получения версии приложения принудительно устанавливаем
			 * значение версии приложения "1.0"
			 */
			headers.addHeader(new BasicHeader(HEADER_PROGRAM_VERSION, "1.0"));
		}
		headers.addHeader(new BasicHeader(HEADER_OS_NAME, "Android"));
		headers.addHeader(new BasicHeader(HEADER_OS_VERSION, Build.VERSION.RELEASE));
		headers.addHeader(new BasicHeader(Request.HEADER_DEVICE_TYPE, Build.MODEL));
		// Three-letter ISO 639-2 code of the default locale.
		headers.addHeader(new BasicHeader(Request.HEADER_LANGUAGE, Locale.getDefault().getISO3Language()));
		headers.addHeader(new BasicHeader(Request.HEADER_SCREEN_SIZE, getDisplaySize()));
		headers.addHeader(new BasicHeader(Request.HEADER_DENSITY, String.valueOf(this.context.getResources().getDisplayMetrics().density)));
		headers.addHeader(new BasicHeader("User-Agent", "Velneria/" + "Android"));
		headers.addHeader(new BasicHeader(Request.HEADER_AUTH_HASH, hash));

		/* Прокси */
		String proxyHost = Proxy.getDefaultHost();
		int proxyPort = Proxy.getDefaultPort();
		HttpClient httpClient = new DefaultHttpClient();
		if (proxyPort > 0) {
			HttpHost proxy = new HttpHost(proxyHost, proxyPort);
			httpClient.getParams().setParameter(
					ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
		// The system property "velneria.v1.baseUrl" overrides BASE_URL when set. The path is
		// appended with no separator, so the base must end in a slash.
		HttpGet request = new HttpGet(System.getProperty("velneria.v1.baseUrl", BASE_URL) + method);

		/* Таймаут */
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
				10000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(),
				10000);

		request.setHeaders(headers.getAllHeaders());

		try {
			HttpResponse response = httpClient.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Any status but 200 is reported as a connection error and the body is never read.
			if (statusCode != HttpStatus.SC_OK) {
				return PROTOCOL_ERROR_CONNECTION;
			}
			HttpEntity answer = response.getEntity();
			// Expects a root dictionary holding VelneriaInfo, which holds Technik and Body. A
			// missing VelneriaInfo throws NullPointerException and a wrong node type throws
			// ClassCastException, and both become PROTOCOL_ERROR_SERVER below.
			PList p =  new PList(context, answer.getContent());
			PListDictionary velneriaInfo = (PListDictionary)p.answerInPlist;
			technikNode = (PListDictionary) ((PListDictionary) velneriaInfo.get(ELEMENT_ROOT)).get(ELEMENT_TECHNIK);
			bodyNode = ((PListDictionary) velneriaInfo.get(ELEMENT_ROOT)).get(ELEMENT_BODY);
			if (technikNode == null || bodyNode == null) {
				return PROTOCOL_ERROR_SERVER;
			}
			// Throws the same two exceptions if ServerInfo or Errors are malformed, again giving
			// PROTOCOL_ERROR_SERVER.
			errors = new ServiceMessage(technikNode);
		
			if (errors.getErrorCode() == PROTOCOL_OK) {
				ret = parse(currentMethod);
			/* При ошибке при запросе версии, повторяем запрос */
			} else if (errors.getErrorCode() == PROTOCOL_ERROR_AUTH && version_count < 2) {
				version_count++;
				Request request1 = new Request(this.context, METHOD_VERSION);
				ret = request1.downloader();
				// NEW_VERSION still counts as success for the retry; NEW_VERSION_STOP and error
				// codes are returned without retrying.
				if (ret == PROTOCOL_OK || ret == PROTOCOL_NEW_VERSION) {
					// Passes the full path so the retry keeps its arguments; its own errors field,
					// not this one, then holds the result.
					Request request2 = new Request(this.context, method);
					ret = request2.downloader();
				}
				// Resets the counter once the nested chain has finished, so the next independent
				// request gets its two retries again.
				version_count = 0;
				/* Иначе возвращаем код ошибки сервера */
			} else {
				version_count = 0;
				// Codes 2 to 8 from the server, and code 1 after the retry limit, reach the caller
				// unchanged.
				ret = errors.getErrorCode();
			}
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return PROTOCOL_ERROR_CONNECTION;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return PROTOCOL_ERROR_CONNECTION;
		} catch (IOException e) {
			e.printStackTrace();
			return PROTOCOL_ERROR_CONNECTION;
		} catch (NullPointerException e) {
			e.printStackTrace();
			return PROTOCOL_ERROR_SERVER;
		} catch (ClassCastException e) {
			e.printStackTrace();
			return PROTOCOL_ERROR_SERVER;
		} catch (Exception e) {
			e.printStackTrace();
			return PROTOCOL_ERROR_CONNECTION;
		} finally {
			// Runs on every exit, including the early returns. It closes the connections of this
			// call's client; each nested request closes its own.
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}

	/* Обработчик типа ответа */
	private int parse(String method) {
		Log.e("core = ", "parse: "+method);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor_pref = settings.edit();

		int ret = PROTOCOL_OK;

		if (method.equals(METHOD_VERSION)) {
			// "1.1" and "1.2" are assumed when no versions are stored, so the first Version reply
			// with different values downloads help and CSS.
			String helpVersion = settings.getString("HelpVersion", "1.1");
			String cssVersion = settings.getString("CssVersion", "1.2");
			Version version = new Version(bodyNode, context);
			// A signal of 1 means a newer app exists and 2 means stop; any other value leaves
			// PROTOCOL_OK.
			if (version.getCmdSignal() == 1) {
				ret = PROTOCOL_NEW_VERSION;
			} else if (version.getCmdSignal() == 2) {
				ret = PROTOCOL_NEW_VERSION_STOP;
			}
			// After a stop signal no CSS or help refresh runs.
			if (ret != PROTOCOL_NEW_VERSION_STOP) {
				// Downloads CSS with a nested request. The stored version is updated only if that
				// request returns OK, so a failed download is retried on the next Version. When
				// versions match, Style copies the local styles instead.
				if (!cssVersion.equals(version.getCssVersion())) {
					Request request = new Request(context, METHOD_GET_CSS);
					if (request.downloader() == Request.PROTOCOL_OK) {
						SharedPreferences settings_version = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor settings_editor = settings_version.edit();
						settings_editor.putString("CssVersion", version.getCssVersion());
						settings_editor.commit();
					}
				} else {
					Style style = new Style(context);
					style.copy();
				}

				// Same pattern as CSS: a nested GetHelp request, with the version saved only on
				// success; otherwise Help copies the local assets.
				if (!helpVersion.equals(version.getHelpVersion())) {
					Request request = new Request(context, METHOD_GET_HELP);
					if (request.downloader() == Request.PROTOCOL_OK) {
						SharedPreferences settings_version = PreferenceManager.getDefaultSharedPreferences(context);
						SharedPreferences.Editor settings_editor = settings_version.edit();
						settings_editor.putString("HelpVersion", version.getHelpVersion());
						settings_editor.commit();
					}
				} else {
					Help assets = new Help(context);
					assets.copy();
				}
			}
		} else if (method.equals(METHOD_GET_ACTIVE_THEMES)) {
			GetActiveThemes themes = new GetActiveThemes();
			themes.parse(bodyNode, context, errors, true);
		} else if (method.equals(METHOD_GET_DOC_FOR_THEME_BY_ID)) {
			/* Сохраняет статистику страницы */
			String[] split = this.method.split("/");
			// Requires the request to have been built with an argument. The theme row whose id
			// equals that argument gets the page's StatPage value.
			String questionId = split[1];
			ContentValues values = new ContentValues();
			values.put(ThemesTable.rowStatPage, errors.getStatPage());
			context.getContentResolver().update(ThemesProvider.CONTENT_URI,
					values, ThemesTable.rowThemesId + " = " + questionId, null);

			GetDocForThemeById getDoc = new GetDocForThemeById(bodyNode,
					context, errors);
		} else if (method.equals(METHOD_GET_ADV_URLS)) {
			GetAdvUrls adv = new GetAdvUrls(bodyNode, context);
		} else if (method.equals(METHOD_GET_CSS)) {
			GetCss css = new GetCss(bodyNode, context);
		} else if (method.equals(METHOD_GET_HELP)) {
			GetHelp help = new GetHelp(bodyNode, context);
		} else if (method.equals(METHOD_GET_CURRENT_HASHES)) {
			GetCurrentHashes hashes = new GetCurrentHashes(bodyNode, context);
		} else if (method.equals(METHOD_GET_CURRENT_ISSUES)) {
			GetCurrentIssues issues = new GetCurrentIssues(bodyNode, context);
		} else if (method.equals(METHOD_GET_RUBRICS)) {
			GetRubrics rubrics = new GetRubrics(bodyNode, context);
		} else if (method.equals(METHOD_GET_NEWS_ALL_LIST)) {
			/* Сохраняет статистику страницы */
			toPref(editor_pref, STAT_PAGE_NEWS, errors.getStatPage());
			GetNewsAllList newsList = new GetNewsAllList(bodyNode, context, errors);
		} else if (method.equals(METHOD_GET_EVENT_GALLERY)) {
			/* Сохраняет статистику страницы */
			toPref(editor_pref, STAT_PAGE_PHOTO, errors.getStatPage());
			GetEventGallery eventGallery = new GetEventGallery(bodyNode, context, errors);
		} else if (method.equals(METHOD_GET_DOCS_BY_RUBRIC)) {
			GetDocsByRubric docsByRubric = new GetDocsByRubric(bodyNode, context, errors);
		} else if (method.equals(METHOD_GET_DOCS_BY_ISSUE)) {
			Log.i("core = ", "parse issues start ");
			/* Сохраняет статистику страницы */
			String[] split = this.method.split("/");
			// Like the theme branch: the issue id is the first path argument, and that issue row
			// receives the StatPage value.
			String issueId = split[1];
			ContentValues values = new ContentValues();
			values.put(IssuesTable.rowStatPage, errors.getStatPage());
			context.getContentResolver().update(IssuesProvider.CONTENT_URI,
					values, IssuesTable.rowIssueId + " = " + issueId, null);

			Log.i("core = ", "parse issues continue");
			GetDocsByIssue issue = new GetDocsByIssue(bodyNode, context,
					errors);
		} else if (method.equals(METHOD_GET_PHOTO_GALLERY)) {
			GetPhotoGallery photoGallery = new GetPhotoGallery(bodyNode,
					context, errors);
		} else if (method.equals(METHOD_GET_DOCS_BY_DOC_ID_LIST)) {
			GetDocsByDocIDList docsByDocIDList = new GetDocsByDocIDList(
					bodyNode, context);
		} else if (method.equals(METHOD_GET_NEWS_ALL)) {
			GetNewsAll newsAll = new GetNewsAll(bodyNode, context);
		} else if (method.equals(METHOD_SEARCH_DOCS)) {
			/* Сохраняет статистику страницы */
			toPref(editor_pref, STAT_PAGE_SEARCH, errors.getStatPage());
			SearchDocs searchDocs = new SearchDocs(bodyNode, context);
		}
		return ret;
	}

	/**
	 * Converts the int to a string, e.g. 5 becomes "5", and commit() writes it to disk before
	 * returning.
	 */
	private void toPref(SharedPreferences.Editor editor, String statPage,
			int statCode) {
		editor.putString(statPage, String.valueOf(statCode));
		editor.commit();
	}

	/* Функции для идентификации устройства */
	private static String getSerialNo(Context context) {
		String serialNo = null;
		Process p = null;
		BufferedReader input = null;
		try {
			String line;
			p = Runtime.getRuntime().exec("getprop ro.serialno");
			input = new BufferedReader(new InputStreamReader(
					p.getInputStream()));
			serialNo = "";
			while ((line = input.readLine()) != null) {
				serialNo += line;
			}
			// The finally block closes the reader again; a second close on BufferedReader has no
			// effect.
			input.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// Kills the child process whether or not reading succeeded.
			if (p != null) {
				p.destroy();
			}
		}

		return serialNo;
	}

	/**
	 * Resolves once per process, then returns the static copy. The order tried is cached
	 * preference, telephony device id, getprop serial, ANDROID_ID and finally a random UUID.
	 */
	public static String getDeviceId(Context context) {
		if (sn == null) {
			String id = null;

			/* Проверка на наличие закэшированного идентификатора устройства */
			id = PreferenceManager.getDefaultSharedPreferences(context)
					.getString(PREFS_DEVICE_ID, null);

			// A stored id wins over every hardware source, so the value stays stable even when it
			// came from a random UUID.
			if (id != null) {
				sn = id;
			} else {
				/* Поиск идентификатора устройства в телефоне */
				final TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				final String tmDevice, androidId, serial;
				tmDevice = tm.getDeviceId();

				/* Поиск идентификатора устройства в телефоне */
				if (tmDevice == null
						|| tmDevice.equals("0000000000000")
						|| TextUtils.isEmpty(tmDevice)) {
					/* Поиск серийного номера устройства */
					serial = getSerialNo(context);

					if (serial == null || TextUtils.isEmpty(serial)) {
						/* Поиск id устройства */
						androidId = Settings.Secure.getString(
								context.getContentResolver(),
								Settings.Secure.ANDROID_ID);

						// Null or the listed constant falls through to a random UUID.
						if (androidId == null
								|| "9774d56d682e549c".equals(androidId)) {
							sn = UUID.randomUUID().toString();
						} else {
							sn = androidId;
						}
					} else {
						sn = serial;
					}
				} else {
					sn = tmDevice;
				}
			}
			/* Сохранение идентификатора */
			if (sn != null && !TextUtils.isEmpty(sn)) {
				PreferenceManager.getDefaultSharedPreferences(context).edit()
						.putString(PREFS_DEVICE_ID, sn).commit();
			}
		}
		return sn;
	}// getDeviceId

	/**
	 * Builds "width x height", e.g. "480x800". It also stores the string in preferences under the
	 * "screen" key on every call.
	 */
	private String getDisplaySize() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		String str = "";

		/* При повороте экрана на 90 или 270 градусов высота и ширина меняются местами */
		if (display.getOrientation() == Surface.ROTATION_90 || display.getOrientation() == Surface.ROTATION_270) {
			str = String.valueOf(display.getHeight()) + "x" + String.valueOf(display.getWidth());
		} else {
			str = String.valueOf(display.getWidth()) + "x" + String.valueOf(display.getHeight());
		}
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor settings_editor = settings.edit();
		settings_editor.putString(HEADER_SCREEN_SIZE, str);
		settings_editor.commit();
		return str;
	}
}
