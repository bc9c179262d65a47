/*
 * Builds the address bar's suggestion list for typed text by merging rows from the browser's
 * history and bookmark tables, a bundled top-sites file, generated address completions, a
 * search-engine entry and remote engine suggestions. query2 is the single entry point: an empty
 * query yields www prefixes, often-visited history, bookmarks and top sites, while other text
 * takes either the local path or the remote-engine path chosen by the data source string. Each
 * step appends SuggestionItem objects to one shared list, and most steps first check that it holds
 * fewer than 20 items. Duplicates are skipped through List.contains, so they depend on
 * SuggestionItem's equals. Two static caches, a weakly held top-sites array and a favicon map
 * keyed by base URL, persist across calls.
 */
package com.mx.garralia;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.mx.garralia.net.HttpClient;
import com.mx.garralia.tablet.R;
import com.mx.calnovan.StringUtils;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the label of the search entry needs the Context; every helper is static and works on the
 * list passed to it.
 */
public class UrlSuggestionProvider implements QueryProvider {

    /**
     * Read only when building the "search for this text" item in query2.
     */
    private Context context;

    public UrlSuggestionProvider(Context context) {
        this.context = context;
    }

    /**
     * Offered as bare titles with no URL when the box is empty, so the user can start typing from
     * a common host prefix.
     */
    private static String[] wwwPrefixes = {"wap.", "3g.", "m.", "www."};
    /**
     * Index 0 is plain http and index 1 is https; the completion code below relies on this order.
     */
    private static String[] protocols = {"http://", "https://"};

    /**
     * Returns a raw List of SuggestionItem whose order is the display order, so the order of the
     * steps below decides ranking. For example, often-visited history matches come before top
     * sites, which come before rarely visited history.
     */
    @Override
    public final List query2(String dataSource, String queryString) {
        // A null query is treated as empty, so it takes the default branch and later string calls
        // never see null.
        if (queryString == null) {
            queryString = "";
        }

        List list = new ArrayList();

        // The empty case ignores dataSource, so both the history source and the search-engine
        // source return the same default list.
        if (TextUtils.isEmpty(queryString)) {
            // 搜索框内无字符时的默认输出

            addDefaultSuggestions(list);
            addTopSiteSuggestions(list, "");
        } else {
            if (dataSource.equals("content://mx.history")) {
                // freq=true restricts this first pass to pages visited more than 5 times, so
                // frequent pages rank above everything else.
                addHistorySuggestions(list, queryString, true);
                addTopSiteSuggestions(list, queryString);

                // Bookmarks whose URL starts with the text, or has it right after the scheme or
                // after a dot, follow the top sites.
                if (list.size() < 20) {
                    SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getUserDatabase();
                    Cursor cursor = db.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION,
                            "type=0 AND ( url LIKE ? OR url LIKE ? OR url LIKE ? ) ",
                            buildLikePatterns(queryString), null, null, bookmarkOrder);
                    addBookmarkItems(list, cursor, queryString);
                }

                // Text that already looks like a URL gets no search entry; anything else gets one
                // that opens the current engine's results page.
                if (!TextUtils.isEmpty(queryString) && !StringUtils.URL_PATTERN.matcher(queryString).matches()) {
                    SuggestionItem item = new SuggestionItem();
                    item.title = queryString;
                    item.subtitle = context.getString(R.string.search_suggestion);
                    item.url = SearchEngineManager.getInstance().buildSearchUrl(item.title);
                    item.iconResId = R.drawable.addr_btn_search;

                    item.query = queryString;

                    // With more than 3 items the search entry is inserted at index 2 so it shows
                    // third. For example, a list of 5 becomes 6 with the old items 2 to 4 shifted
                    // down; otherwise it goes at the end.
                    if (list.size() > 3) {
                        list.add(2, item);
                    } else {
                        list.add(item);
                    }
                }

                // Second history pass with visits <= 5, the complement of the first pass, so no
                // row is queried twice by these two calls.
                addHistorySuggestions(list, queryString, false);

                // Address completions built from the typed text itself, added only while the list
                // has room.
                if (list.size() < 20) {
                    final String lowerQToken = queryString.toLowerCase();
                    if (lowerQToken.matches("h|ht|htt|http(s)?(:|:/|://)?")) {
                        if (!(lowerQToken.startsWith("https"))) {
                            addUrlSuggestion(list, protocols[0], queryString);
                        }
                        addUrlSuggestion(list, protocols[1], queryString);
                    } else {

                        String domainToken = lowerQToken;
                        String protocol = protocols[0];

                        if (lowerQToken.startsWith(protocol) || lowerQToken.startsWith(protocols[1])) {
                            int length = lowerQToken.indexOf("://") + 3;
                            domainToken = lowerQToken.substring(length);
                            protocol = lowerQToken;
                        } else {
                            protocol = protocol + lowerQToken;
                        }

                        // The token must start with a letter or digit and hold only letters,
                        // digits, '_', '-' and '.', so text with spaces or '/' gets no completion.
                        // The next test passes only when the token contains none of ".com", ".cn",
                        // ".info", ".org", ".net" or '/'.
                        if (domainToken.matches("[0-9A-Za-z][0-9A-Za-z_\\-\\.]*")) {
                            // 域名规范
                            if (domainToken.matches("^((?!(\\.com\\.?|\\.cn\\.?|\\.info\\.?|\\.org\\.?|\\.net\\.?|/)).)*$")) {
                                // 无后缀的
                                if (domainToken.endsWith(".c")) {
                                    addUrlSuggestion(list, protocol + "om", queryString);

                                    if (isChinaRegion()) {
                                        addUrlSuggestion(list, protocol + "n", queryString);
                                        addUrlSuggestion(list, protocol + "om.cn", queryString);
                                    }
                                } else if (domainToken.endsWith(".co")) {
                                    // "foo.co" completes to "foo.com", plus "foo.com.cn" in the
                                    // China region.
                                    addUrlSuggestion(list, protocol + "m", queryString);

                                    if (isChinaRegion()) {
                                        addUrlSuggestion(list, protocol + "m.cn", queryString);
                                    }
                                } else if (domainToken.endsWith(".i")) {
                                    // ".i" and ".o" are completed to ".info" and ".org" only
                                    // outside the China region.
                                    if (!isChinaRegion()) {
                                        addUrlSuggestion(list, protocol + "nfo", queryString);
                                    }
                                } else if (domainToken.endsWith(".o")) {
                                    if (!isChinaRegion()) {
                                        addUrlSuggestion(list, protocol + "rg", queryString);
                                    }
                                } else if (domainToken.endsWith(".n")) {
                                    // ".n" becomes ".net" in every region.
                                    addUrlSuggestion(list, protocol + "et", queryString);
                                } else if (!domainToken.equals("www.")) {
                                    if (domainToken.matches("^[0-9a-z].*")) {
                                        if (protocol.endsWith(".")) {
                                            protocol = protocol.substring(0, protocol.length() - 1);
                                        }
                                        addUrlSuggestion(list, protocol + ".com", queryString);
                                        addUrlSuggestion(list, protocol + ".net", queryString);

                                        if (isChinaRegion()) {
                                            addUrlSuggestion(list, protocol + ".cn", queryString);
                                            addUrlSuggestion(list, protocol + ".com.cn", queryString);
                                        } else {
                                            addUrlSuggestion(list, protocol + ".info", queryString);
                                            addUrlSuggestion(list, protocol + ".org", queryString);
                                        }
                                    }
                                }
                            } else {
                                // 有后缀的
                                if (domainToken.matches(".*(\\.com)(\\.?)$") &&
                                        domainToken.indexOf('/') == -1 &&
                                        isChinaRegion()) {
                                    String prefix = protocol.endsWith(".") ? protocol.substring(0, protocol.length() - 1) : protocol;
                                    addUrlSuggestion(list, prefix + ".cn", queryString);
                                }
                            }
                        }
                    }
                }

                // Substring matches on the title or the URL catch pages that the prefix-style
                // patterns above missed, most visited first. Rows already listed are skipped by
                // addHistoryItems.
                if (list.size() < 20) {
                    SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getUserDatabase();
                    String[] whereArgs = new String[] {
                        "%" + queryString + "%",
                        "%" + queryString + "%"
                    };
                    Cursor cursor = db.query("history", DownloadProjection.HISTORY_PROJECTION,
                            "title LIKE ? OR url LIKE ? ", whereArgs, null, null, "visits DESC, last_visit DESC");
                    addHistoryItems(list, cursor, queryString);
                }

                // Same substring search over bookmarks, with type=0 as in every bookmark query
                // here.
                if (list.size() < 20) {
                    SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getUserDatabase();
                    Cursor cursor = db.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, "type=0 AND ( title LIKE ? OR url LIKE ? ) ",
                            new String[]{"%" + queryString + "%", "%" + queryString + "%"}, null, null, bookmarkOrder);
                    addBookmarkItems(list, cursor, queryString);
                }
            }

            // The engine is picked by a substring of its URL template. A template matching none of
            // the three adds nothing, and the list from this branch then holds only remote items.
            if (dataSource.equals("content://suggestion.searchengine")) {
                String searchUrl = SearchEngineManager.getInstance().searchUrlTemplate;

                if (searchUrl.contains("google")) {
                    addGoogleSuggestions(list, queryString);
                } else if (searchUrl.contains("baidu")) {
                    addBaiduSuggestions(list, queryString);
                } else if (searchUrl.contains("yandex.ru")) {
                    addYandexSuggestions(list, queryString);
                }
            }
        }

        return list;
    }

    /**
     * The completed address serves as both the title and the URL, with no subtitle or icon. The
     * 20-item cap is not checked here, so callers check it before a batch of completions.
     */
    private static void addUrlSuggestion(List list, String url, String key) {
        SuggestionItem item = new SuggestionItem();
        item.title = url;
        item.query = key;
        item.url = url;

        if (list.contains(item)) {
            return;
        }

        list.add(item);
    }

    /**
     * Compares the configured country code with "cn", ignoring case.
     */
    private static boolean isChinaRegion() {
        return AppConfig.getInstance().getCountry().equalsIgnoreCase("cn");
    }

    /**
     * Turns history rows into items with the URL as subtitle and target. getColumnIndexOrThrow
     * needs title, url and favicon in the projection. The loop checks the 20 cap only after each
     * advance, so the first row is always read and callers check the size beforehand. A duplicate
     * row 'continue's into the update expression, so it never ends the loop. The cursor is closed
     * in finally even when a column lookup throws.
     */
    private static void addHistoryItems(List list, Cursor cursor, String originalKey) {
        if (cursor != null) {
            try {
                int titleIndex = cursor.getColumnIndexOrThrow("title");
                int urlIndex = cursor.getColumnIndexOrThrow("url");
                int faviconIndex = cursor.getColumnIndexOrThrow("favicon");

                for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext() && list.size() < 20) {
                    SuggestionItem item = new SuggestionItem();
                    item.title = cursor.getString(titleIndex);
                    item.subtitle = cursor.getString(urlIndex);
                    item.url = item.subtitle;
                    item.query = originalKey;

                    if (list.contains(item)) {
                        continue;
                    }

                    byte[] favicon = cursor.getBlob(faviconIndex);
                    if (favicon != null) {
                        // A stored favicon blob is decoded as the icon; rows without one get the
                        // history category icon.
                        item.withBitmap(BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
                    } else {
                        item.withIconResource(R.drawable.addr_search_category_history);
                    }

                    list.add(item);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Same loop and cap rules as addHistoryItems, but rows without a favicon get the bookmark
     * category icon.
     */
    private static void addBookmarkItems(List list, Cursor cursor, String originalKey) {
        if (cursor != null) {
            try {
                int titleIndex = cursor.getColumnIndexOrThrow("title");
                int urlIndex = cursor.getColumnIndexOrThrow("url");
                int faviconIndex = cursor.getColumnIndexOrThrow("favicon");

                for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext() && list.size() < 20) {
                    SuggestionItem item = new SuggestionItem();
                    item.title = cursor.getString(titleIndex);
                    item.subtitle = cursor.getString(urlIndex);
                    item.url = item.subtitle;
                    item.query = originalKey;

                    if (list.contains(item)) {
                        continue;
                    }

                    byte[] favicon = cursor.getBlob(faviconIndex);
                    if (favicon != null) {
                        item.withBitmap(BitmapFactory.decodeByteArray(favicon, 0, favicon.length));
                    } else {
                        item.withIconResource(R.drawable.addr_search_category_bookmark);
                    }

                    list.add(item);
                }
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * The four prefix items are added without a cap check; the list is empty when query2 calls
     * this, so they always fit.
     */
    private static void addDefaultSuggestions(List list) {
        if (list.size() >= 20) {
            return;
        }

        for (int i = 0; i < wwwPrefixes.length; i++) {
            SuggestionItem item = new SuggestionItem();
            item.query = null;
            item.title = wwwPrefixes[i];
            list.add(item);
        }

        if (list.size() < 20) {
            SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getUserDatabase();
            // Only pages visited more than 3 times are shown before any text is typed.
            Cursor cursor = db.query("history", DownloadProjection.HISTORY_PROJECTION, "visits > 3 ", null, null, null, "visits DESC, last_visit DESC");
            addHistoryItems(list, cursor, null);

            if (list.size() < 20) {
                // All type=0 bookmarks fill the rest, in whatever order SQLite returns, since
                // bookmarkOrder is null.
                cursor = db.query("bookmark", DownloadProjection.BOOKMARK_PROJECTION, "type=0", null, null, null, bookmarkOrder);
                addBookmarkItems(list, cursor, null);
            }
        }
    }

    /**
     * freq splits history at 5 visits (more than 5 against 5 or fewer), so query2 can rank
     * frequent pages above top sites and rare ones below the search entry.
     */
    private static void addHistorySuggestions(List list, String queryString, boolean freq) {
        if (list.size() >= 20) {
            return;
        }

        SQLiteDatabase db = BrowserDatabaseHelper.getInstance().getUserDatabase();
        Cursor cursor = db.query("history", DownloadProjection.HISTORY_PROJECTION,
                freq ?
                        "visits > 5 AND (url LIKE ? OR url LIKE ? OR url LIKE ? )" :
                        "visits <= 5 AND (url LIKE ? OR url LIKE ? OR url LIKE ? )",
                buildLikePatterns(queryString), null, null, "visits DESC, last_visit DESC");
        addHistoryItems(list, cursor, queryString);
    }

    /**
     * Holds the parsed top-sites array weakly. After garbage collection, the next call reparses
     * the file.
     */
    private static WeakReference topSitesRef;

    /**
     * A failed load leaves the reference unset, so every later call tries the file again. With an
     * empty query, both matchers accept every entry because any string starts with "", so the
     * default list shows top sites up to the cap.
     */
    private static void addTopSiteSuggestions(List list, String queryString) {
        if (list.size() >= 20) {
            return;
        }

        ResourceInfo[] topsites = null;
        if (topSitesRef != null) {
            topsites = (ResourceInfo[]) topSitesRef.get();
        }

        if (topsites == null) {
            topsites = loadTopSites();
            if (topsites != null) {
                topSitesRef = new WeakReference(topsites);
            }
        }

        if (topsites != null) {
            matchTopSitesByUrl(list, topsites, queryString);
            matchTopSitesByKeyword(list, topsites, queryString);
        }
    }

    private static void matchTopSitesByUrl(List list, ResourceInfo[] topsites, String queryString) {
        for (int i = 0; i < topsites.length && list.size() < 20; i++) {
            ResourceInfo info = topsites[i];
            if (info == null || info.url == null)
                continue;

            // 只匹配域名开头地址
            if (info.url.startsWith(queryString) ||
                    info.url.contains("://" + queryString) ||
                    info.url.contains("." + queryString)) {
                addTopSite(list, info, queryString);
            }
        }
    }

    /**
     * Keywords were lowercased at load and the query is lowercased here, so "MAP" matches the
     * keyword "maps". The break adds a site at most once per pass, and addTopSite drops sites the
     * URL pass already added.
     */
    private static void matchTopSitesByKeyword(List list, ResourceInfo[] topsites, String queryString) {
        String lowerQueryString = queryString.toLowerCase();
        for (int i = 0; i < topsites.length && list.size() < 20; i++) {
            ResourceInfo info = topsites[i];
            if (info == null || info.keywords == null)
                continue;

            for (String str : info.keywords) {
                if (TextUtils.isEmpty(str))
                    continue;

                if (str.startsWith(lowerQueryString)) {
                    addTopSite(list, info, queryString);
                    break;
                }
            }
        }
    }

    /**
     * Each top site shows its title with its URL as subtitle. The matchers' loop conditions
     * enforce the 20 cap.
     */
    private static void addTopSite(List list, ResourceInfo info, String queryString) {
        SuggestionItem item = new SuggestionItem();
        item.title = info.title;
        item.subtitle = info.url;
        item.url = info.url;
        item.query = queryString;


        if (list.contains(item)) {
            return;
        }

        list.add(item);
    }

    /**
     * A null orderBy leaves bookmark row order to SQLite.
     */
    private static final String bookmarkOrder = null;

    /**
     * For "map", the patterns are "map%", "%://map%" and "%.map%". They match URLs that begin with
     * the text, have it right after the scheme, or have it after any dot, as with a subdomain.
     */
    private static String[] buildLikePatterns(String queryString) {
        return new String[] {
                queryString + "%",     // url LIKE ? | http/https
                "%://" + queryString + "%", // url LIKE ? | www
                "%." + queryString + "%" // url LIKE ? | .
        };
    }

    /**
     * Fetches and adds Google completions, each opening a Google search for the suggested phrase,
     * all sharing one favicon.
     */
    private static void addGoogleSuggestions(List list, String queryString) {
        if (list.size() >= 20) {
            return;
        }

        // Used only to fetch the favicon.
        final String GOOGLE_BASE = "https://www.google.com.hk";
        final String GOOGLE_SUGGEST_URL_PATH = "https://www.google.com.hk/complete/search?hl={lang}&client=android&q={searchTerms}";
        // "%s" is filled with String.replace, not String.format, so only this literal token is
        // substituted.
        final String GOOGLE_SUGGEST_QUERY_PATH = "https://www.google.com/search?client=YOUR_GOOGLE_CLIENT_ID&channel=t8&q=%s";

        String url = null;
        try {
            // URLEncoder produces form encoding, so a space in the query is sent as "+".
            url = GOOGLE_SUGGEST_URL_PATH.replace("{searchTerms}", URLEncoder.encode(queryString, "UTF-8"));
            url = url.replace("{lang}", AppConfig.getSystemLanguage());
        } catch (UnsupportedEncodingException e) {
            return;
        }

        HttpClient client = new HttpClient();
        String suggestion = null;
        try {
            suggestion = client.fetchString(url);
        } catch (ClientProtocolException e) {
            // no suggestions
        } catch (IOException e) {
            // no suggestions
        } catch (Exception e) {
            // Protocol and I/O failures just mean no suggestions. Any other exception becomes an
            // IllegalStateException that leaves query2 when primaryFlag is set; otherwise it is
            // printed and the method adds nothing.
            if (AppConfig.getInstance().primaryFlag) {
                throw new IllegalStateException("UrlSuggestionProvider error");
            } else {
                e.printStackTrace();
            }
        }

        if (suggestion != null) {
            try {
                JSONArray root = new JSONArray(suggestion);
                // Expects a top-level array whose second element is the array of phrases, for
                // example ["abc",["abc news","abc tv"]]. Anything else throws JSONException, and
                // items already added stay in the list.
                JSONArray sugg = root.getJSONArray(1);

                // Fetched once per call, before the loop; getFavicon's cache usually spares the
                // network.
                final Bitmap icon = getFavicon(GOOGLE_BASE);
                for (int i = 0; i < sugg.length() && list.size() < 20; i ++) {
                    SuggestionItem item = new SuggestionItem();
                    item.title = sugg.getString(i);
                    item.subtitle = "Google \"" + item.title + "\"";
                    item.query = queryString;
                    try {
                        item.url = GOOGLE_SUGGEST_QUERY_PATH.replace("%s", URLEncoder.encode(item.title, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        continue;
                    }
                    item.withBitmap(icon);
                    list.add(item);
                }
            } catch (JSONException e) {
                // malformed response, keep what was collected
            }
        }
    }

    /**
     * Fetches Baidu completions. The current time in milliseconds goes into the request's t
     * parameter, and only protocol and I/O failures are caught here.
     */
    private static void addBaiduSuggestions(List list, String queryString) {
        if (list.size() >= 20) {
            return;
        }

        final String BAIDU_SUGGEST_URL_PATH = "https://suggestion.baidu.com/su?wd={searchTerms}&t={time}&ie=utf-8";
        final String BAIDU_QUERY_PATH = "https://wap.baidu.com/s?from=YOUR_BAIDU_FROM_ID&word=%s";

        String url = null;
        try {
            url = BAIDU_SUGGEST_URL_PATH.replace("{searchTerms}", URLEncoder.encode(queryString, "UTF-8"));
            url = url.replace("{time}", Long.toString(System.currentTimeMillis()));
        } catch (UnsupportedEncodingException e) {
            return;
        }

        HttpClient client = new HttpClient();
        String suggestion = null;
        try {
            suggestion = client.fetchString(url);
        } catch (ClientProtocolException e) {
            // no suggestions
        } catch (IOException e) {
            // no suggestions
        }

        if (suggestion != null) {
            // The JSON object is cut out from the first '{' to the last '}', so surrounding
            // wrapper text is ignored. For example, cb({"s":["a","b"]}); yields {"s":["a","b"]}.
            // If either brace is missing, nothing is added.
            int indexStart = suggestion.indexOf('{');
            int indexEnd = suggestion.lastIndexOf('}');
            if (indexStart >= 0 && indexEnd >= 0) {
                try {
                    JSONObject root = new JSONObject(suggestion.substring(indexStart, indexEnd + 1));
                    // Phrases are read from the "s" array of that object.
                    JSONArray sugg = root.getJSONArray("s");
                    final Bitmap icon = getFavicon("http://www.baidu.com");
                    for (int i = 0; i < sugg.length() && list.size() < 20; i ++) {
                        SuggestionItem item = new SuggestionItem();
                        item.title = sugg.getString(i);
                        item.subtitle = "Baidu \"" + item.title + "\"";
                        item.query = queryString;
                        try {
                            item.url = BAIDU_QUERY_PATH.replace("%s", URLEncoder.encode(item.title, "UTF-8"));
                        } catch (UnsupportedEncodingException e) {
                            continue;
                        }
                        item.withBitmap(icon);
                        list.add(item);
                    }
                } catch (JSONException e) {
                    // malformed response, keep what was collected
                }
            }
        }
    }

    /**
     * Fetches up to the requested ten Yandex completions; the response has the same two-element
     * array shape as Google's.
     */
    private static void addYandexSuggestions(List list, String queryString) {
        if (list.size() >= 20) {
            return;
        }

        final String YANDEX_SUGGEST_URL_PATH = "https://suggest.yandex.ru/suggest?part={query}&n=10&nav=yes&mob=1&partner=YOUR_YANDEX_PARTNER_ID";
        final String YANDEX_QUERY_PATH = "https://yandex.ru/touchsearch?clid=YOUR_YANDEX_CLID&text=%s";

        String fullQuery = null;
        try {
            fullQuery = YANDEX_SUGGEST_URL_PATH.replace("{query}", URLEncoder.encode(queryString, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Unlike the other engines, an encoding failure here is only printed and the fetch
            // still runs with fullQuery left null.
            e.printStackTrace();
        }

        HttpClient client = new HttpClient();
        String response = null;
        try {
            response = client.fetchString(fullQuery);
        } catch (ClientProtocolException e) {
            // no suggestions
        } catch (IOException e) {
            // no suggestions
        }

        if (response != null) {
            try {
                JSONArray root = new JSONArray(response);
                JSONArray sugg = root.getJSONArray(1);
                final Bitmap icon = getFavicon("http://yandex.ru/");
                for (int i = 0; i < sugg.length() && list.size() < 20; i ++) {
                    SuggestionItem item = new SuggestionItem();
                    item.title = sugg.getString(i);
                    // The subtitle prefix is the engine's name in Russian, followed by the phrase
                    // in quotes.
                    item.subtitle = "Яндекс \"" + item.title + "\"";
                    item.query = queryString;
                    try {
                        item.url = YANDEX_QUERY_PATH.replace("%s", URLEncoder.encode(item.title, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        continue;
                    }
                    item.withBitmap(icon);
                    list.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One top-sites entry. Any field is null when its key was absent, and keywords are stored
     * lowercase.
     */
    private static class ResourceInfo {
        String title;
        String url;
        String[] keywords;
    }

    /**
     * Reads the top-sites file from the resource path and parses an object holding a "topsites"
     * array of objects with optional title, url and keywords. It returns null when the file is
     * missing, empty or not valid JSON, or lacks the "topsites" key.
     */
    private static final ResourceInfo[] loadTopSites() {
        ResourceManager.getInstance();
        String resourcePath = ResourceManager.getResourcePath("topsites");

        String json = readFile(resourcePath);
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject root = new JSONObject(json);
                if (root.has("topsites")) {
                    JSONArray array = root.getJSONArray("topsites");
                    // The array has one slot per JSON element; an element that fails to parse
                    // leaves a null slot, which both matchers skip.
                    ResourceInfo[] topsites = new ResourceInfo[array.length()];
                    for (int i = 0; i < array.length(); i ++) {
                        try {
                            ResourceInfo info = new ResourceInfo();
                            JSONObject child = array.getJSONObject(i);
                            if (child.has("title")) {
                                info.title = child.getString("title");
                            }

                            if (child.has("keywords")) {
                                String keywords = child.getString("keywords");
                                if (!TextUtils.isEmpty(keywords)) {
                                    // Keywords are one string split on ';' after lowercasing, so
                                    // "Map;Nav" becomes ["map", "nav"].
                                    info.keywords = keywords.toLowerCase().split(";");
                                }
                            }

                            if (child.has("url")) {
                                info.url = child.getString("url");
                            }

                            topsites[i] = info;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    return topsites;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads a whole file in 1024-char chunks through FileReader, which uses the platform default
     * charset. Returns null for a null path or a missing or unreadable file, and ret is set only
     * after the loop ends, so partial content is never returned.
     */
    private static final String readFile(String filePath) {
        String ret = null;

        if (filePath != null) {
            StringBuffer buf = new StringBuffer();
            FileReader reader = null;
            try {
                char[] tempbuffer = new char[1024];

                reader = new FileReader(filePath);
                int count;
                while ((count = reader.read(tempbuffer)) != -1) {
                    buf.append(tempbuffer, 0, count);
                }
                ret = buf.toString();
            } catch (FileNotFoundException e) {
                // no topsites file, return null
            } catch (IOException e) {
                // unreadable topsites file, return null
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // ignore close failure
                    }
                }
            }
        }
        return ret;
    }


    /**
     * Decoded favicons keyed by base URL, created on first use. WeakHashMap holds its keys weakly,
     * so entries can vanish once a key string is no longer referenced elsewhere.
     */
    private static WeakHashMap faviconCache;

    /**
     * Fetches baseUrl + "/favicon.ico" on a cache miss. The result can be null, and callers pass
     * it to withBitmap unchanged.
     */
    private static Bitmap getFavicon(String baseUrl) {
        if (faviconCache == null) {
            faviconCache = new WeakHashMap(1);
        }

        Bitmap bm = (Bitmap) faviconCache.get(baseUrl);
        if (bm == null) {
            HttpClient client = new HttpClient();
            byte[] icon = null;
            String favicon = baseUrl + "/favicon.ico";

            try {
                icon = client.fetchBytes(favicon);
            } catch (ClientProtocolException e) {
                // no icon
            } catch (IOException e) {
                // no icon
            }

            // A failed fetch stores nothing. A failed decode stores a null value, which get
            // reports as a miss, so the next call fetches again.
            if (icon != null) {
                bm = BitmapFactory.decodeByteArray(icon, 0, icon.length);
                faviconCache.put(baseUrl, bm);
            }

            // The returned value is whatever the cache now holds for this key.
            bm = (Bitmap) faviconCache.get(baseUrl);
        }

        return bm;
    }

    /**
     * One line of the address bar's suggestion list (UrlSuggestionAdapter)
     */
    public static class UrlSuggestion extends MxSearchSuggestionProvider.SuggestionResult {
        public String textLine1;
        public String textLine2;
        public String queryString;
        public String url;
        /**
         * Held weakly, so get() can return null once the bitmap has been collected; readers must
         * fall back to iconResId.
         */
        public WeakReference<Bitmap> icon;
        public int iconResId;
    }
}
