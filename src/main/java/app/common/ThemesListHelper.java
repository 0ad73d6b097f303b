/*
 * Builds the theme catalogue from two hard-coded built-in themes, an extra list, and one group
 * parsed from a remote JSON feed. load() seeds the built-ins, then either fetches the feed or
 * parses the copy kept in PrefUtils. requestRemote runs the OkHttp request. Its callback validates
 * the reply, parses it, tells listeners, and stores the JSON with a timestamp that expires after a
 * day. A failed request is retried once, then the cached JSON is used. getThemes and
 * getThemeGroups assemble fresh lists from snapshots of the shared state on each call.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemeGroup;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bumptech.glide.Glide;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ThemesListHelper {
    private static ThemesListHelper instance;

    /**
     * Copy-on-write lists, because the OkHttp callback thread clears and refills them while other
     * threads iterate over them.
     */
    private List<ThemesBeanCall> builtinThemes = new CopyOnWriteArrayList<>();
    private List<ThemesBeanCall> downloadedThemes = new CopyOnWriteArrayList<>();
    private List<ThemesBeanCall> extraThemes = new CopyOnWriteArrayList<>();
    private List<ThemesBeanCall> outsideThemes = new CopyOnWriteArrayList<>();

    private List<ThemeGroup> themeGroups = new CopyOnWriteArrayList<>();
    private OkHttpClient httpClient = new OkHttpClient();
    /**
     * Built once in the constructor and reused for every request and for the cloned retry.
     */
    private final Request themesRequest = new Request.Builder()
            .url(BaseApplicationCall.getGroupVideoUrl())
            .build();

    private boolean debugLog = false;
    private Context context;
    /**
     * needsLoad reports it as a reason to load, and getThemes resets it to false.
     */
    boolean dirty;
    private String jsonCacheKey = "theme_style_json";
    private String loadTimeKey = "theme_style_loadtime";
    /**
     * Set in requestRemote and cleared by listenerProxy. It is volatile so a value written on the
     * network thread is seen by the next caller.
     */
    private volatile boolean loading = false;

    private List<ThemesListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Each completion path reports through this proxy, which clears loading before fanning out, so
     * a listener may start a new request from inside its callback. onFinished means themes were
     * parsed; onLoaded(hasNet) means no usable data was found.
     */
    private ThemesListener listenerProxy = new ThemesListener() {
        @Override
        public void onLoaded(boolean hasNet) {
            loading = false;
            for (ThemesListener l : listeners) {
                l.onLoaded(hasNet);
            }
        }

        @Override
        public void onFinished() {
            loading = false;
            for (ThemesListener l : listeners) {
                l.onFinished();
            }
        }
    };

    /**
     * Clears first so repeated load() calls don't duplicate entries. "Love" then "Marquee" take
     * positions 0 and 1 of getThemes.
     */
    private void addBuiltinThemes() {
        builtinThemes.clear();
        ThemesBeanCall theme2 = new ThemesBeanCall();
        theme2.setVideo_url(ThemePaths.video1Path);
        theme2.setBig_image_url(ThemePaths.bg1Path);
        theme2.setSmall_image_url(ThemePaths.bg1ItemPath);
        theme2.setType(1);
        theme2.setItem_name("Love");
        builtinThemes.add(theme2);

        ThemesBeanCall theme1 = new ThemesBeanCall();
        theme1.setVideo_url(ThemePaths.video2Path);
        theme1.setBig_image_url(ThemePaths.bg2Path);
        theme1.setSmall_image_url(ThemePaths.bg2ItemPath);
        theme1.setType(1);
        theme1.setItem_name("Marquee");
        builtinThemes.add(theme1);

    }

    /**
     * Parse errors are swallowed. Because parseThemes empties the groups before parsing, a failure
     * there leaves no remote group at all.
     */
    private void loadFromCache() {
        String cacheJson = PrefUtils.getString(jsonCacheKey);
        if (!TextUtils.isEmpty(cacheJson)) {
            try {
                parseThemes(cacheJson);
            } catch (Exception e) {
            }
        }
    }

    private void saveToCache(String json) {
        PrefUtils.putString(jsonCacheKey, json);
        // isCacheExpired measures against the timestamp written here.
        PrefUtils.putLong(loadTimeKey, System.currentTimeMillis());
    }

    private ThemesListHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first call's context is used; later arguments are ignored.
     */
    public static ThemesListHelper getInstance(Context context) {
        synchronized (ThemesListHelper.class) {
            if (instance == null) {
                instance = new ThemesListHelper(context);
            }
        }
        return instance;
    }

    /**
     * Rebuilds the state from one JSON reply. Old groups and outside themes are cleared, and every
     * parsed theme goes into a single new group. Themes whose is_outside is 1 are also listed in
     * outsideThemes, with their big outside image preloaded through Glide. A group is added even
     * when nothing parsed, and needsLoad treats that empty group as still needing a load.
     */
    private void parseThemes(String json) {
        if (themeGroups != null) {
            for (ThemeGroup group : themeGroups) {
                if (group != null) group.clearThemes();
            }
            themeGroups.clear();
        }
        outsideThemes.clear();

        List<ThemesBeanCall> themes = new ArrayList<>();
        JSONObject result = JSON.parseObject(json);
        // A missing status makes unboxing throw. loadFromCache catches that, and the network path
        // only gets here after isValidResponse saw status 1.
        int status = result.getInteger("status");
        if (status != 0) {
            JSONArray array = result.getJSONArray("data");
            // Only the first entry of "data" is read, and its "conf" array holds the themes.
            // Without either, the group stays empty.
            JSONArray conf = array == null || array.isEmpty() ? null : array.getJSONObject(0).getJSONArray("conf");
            for (int i = 0; conf != null && i < conf.size(); i++) {
                ThemesBeanCall theme = ThemesBeanCall.fromJson(conf.getJSONObject(i));
                if (theme != null) {
                    themes.add(theme);
                    if (theme.getIs_outside() == 1) {
                        outsideThemes.add(theme);
                        Glide.with(context).load( theme.getBig_out_img()).preload();
                    }
                }
            }
        }
        ThemeGroup newThemes = new ThemeGroup();
        newThemes.setThemes(themes);

        themeGroups.add(newThemes);
    }

    public boolean isCacheExpired() {
        long now = System.currentTimeMillis();
        long loadTime = PrefUtils.getLongWithDefault(loadTimeKey,0);
        // 24 * 60 * 60000 = 86,400,000 ms, one day. With no saved time, the default 0 makes the
        // cache count as expired, e.g. on first launch. A clock moved back gives a negative
        // difference and keeps the cache fresh.
        return now - loadTime >= 24 * 60 * 60000L;
    }

    /**
     * The order is built-in, extra, then the first remote group only; further groups are left out.
     * indexOfTheme counts positions in this order.
     */
    public List<ThemesBeanCall> getThemes() {
        // 合并内置主题和下载的主题
        List<ThemesBeanCall> allThemes = new ArrayList<>(builtinThemes);
        allThemes.addAll(extraThemes);
        // Reading the list clears the dirty flag that needsLoad reports.
        dirty = false;
        // A snapshot, since the HTTP callback may clear the groups meanwhile.
        List<ThemeGroup> themeGroups = new ArrayList<>(this.themeGroups);
        if (themeGroups.size() > 0) {
            ThemeGroup localNewThemes = themeGroups.get(0);
            List<ThemesBeanCall> newThemes = localNewThemes.getThemes();
            if (newThemes.size() > 0) {
                allThemes.addAll(newThemes);
            }
        }
        return allThemes;

    }

    /**
     * The first remote group is merged into a RECOMMEND group after the built-in and extra themes,
     * and other groups are copied under their own titles. New group objects are returned, so
     * changing them leaves the stored groups alone, but the theme objects are shared.
     */
    public List<ThemeGroup> getThemeGroups() {
        ThemeGroup recommended;
        List<ThemeGroup> groups = new ArrayList<>();
        recommended = new ThemeGroup("RECOMMEND");
        recommended.getThemes().addAll(builtinThemes);
        recommended.getThemes().addAll(extraThemes);
        List<ThemeGroup> themeGroups = new ArrayList<>(this.themeGroups);
        if (themeGroups.size() == 0) {
            groups.add(recommended);
        } else {
            for (int i = 0; i < themeGroups.size(); i++) {
                ThemeGroup group = themeGroups.get(i);
                if (i == 0) {
                    recommended.getThemes().addAll(group.getThemes());
                    groups.add(recommended);
                } else {
                    ThemeGroup g = new ThemeGroup(group.getTitle());
                    g.getThemes().addAll(group.getThemes());
                    groups.add(g);
                }
            }
        }
        return groups;
    }

    /**
     * Returns the position of the first theme with exactly that name in getThemes order, e.g.
     * "Marquee" is 1 when there are no extra themes. Returns -1 when nothing matches or any lookup
     * throws, such as on a theme without a name.
     */
    public int indexOfTheme(String themeName) {
        try {
            List<ThemesBeanCall> themes = getThemes();
            for (ThemesBeanCall theme : themes) {
                if (theme.getItem_name().equals(themeName)) {
                    return themes.indexOf(theme);
                }
            }
        } catch (Exception e) {
        }
        return -1;
    }

    /**
     * Offline it returns true only when dirty is set.
     */
    public boolean needsLoad() {
        if (dirty) return true;
        if (NetworkUtils.isNetworkAvailable(context)) {
            if (themeGroups.size() < 1) {
                return true;
            }
            // true as soon as one group is still empty
            for (ThemeGroup group : themeGroups) {
                if (group.getThemes().size() == 0) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * An expired cache with network available goes to the server. In every other case, including
     * expired and offline, the cached JSON is parsed synchronously and no listener is notified.
     */
    public void load() {
        // 初始化内置主题
        addBuiltinThemes();

        initHeaders();

        initTimers();

        if (isCacheExpired()) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                requestRemote();
            } else {
                loadFromCache();
            }
        } else {
            loadFromCache();
        }

    }

    /**
     * synchronized so the check and set of loading happen as one step; a call made while a request
     * is out returns at once without notifying anyone. On the cache paths, listeners hear
     * onFinished on the calling thread; on the network path, they hear from OkHttp's callback
     * thread.
     */
    public synchronized void requestRemote() {
        if (loading) return;
        loading = true;
        if (!isCacheExpired()) {
            loadFromCache();
            listenerProxy.onFinished();
        } else {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
            if (!isNetworkAvailable) {
                loadFromCache();
                listenerProxy.onFinished();
            } else {
                if (this.httpClient != null && this.themesRequest != null) {
                    ThemesResponseCallback tracker = new ThemesResponseCallback(true);
                    this.httpClient.newCall(this.themesRequest).enqueue(tracker);
                }
            }
        }
    }

    /**
     * The listener is added before the request, so it also receives the synchronous onFinished of
     * the cache paths. It stays registered until removeListener.
     */
    public void loadThemes(ThemesListener listener) {
        if (listener != null) addListener(listener);
        requestRemote();
    }

    private void initHeaders() {
    }

    private void initTimers() {
    }

    private String readCachedJson() {
        return PrefUtils.getString(jsonCacheKey);
    }

    /**
     * The first attempt is created with canRetry true and its retry with false, so the feed is
     * requested at most twice per requestRemote.
     */
    private class ThemesResponseCallback implements Callback {
        private boolean canRetry;

        public ThemesResponseCallback(boolean retry) {
            this.canRetry = retry;
        }

        private boolean isValidResponse(String jsonResponse) {
            if (jsonResponse == null || jsonResponse.isEmpty()) {
                return false;
            }
            try {
                JSONObject json = JSON.parseObject(jsonResponse);
                // Only status exactly 1 is accepted. A body that is not a JSON object, or that
                // lacks status, is rejected.
                if (!json.containsKey("status") || json.getIntValue("status") != 1) {
                    return false;
                }
                json.clear();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        /**
         * Retries only on the first attempt and only while online; otherwise it falls back to the
         * cache.
         */
        private void retryOrFallback(Call call, boolean retry) {
            boolean isNetworkAvailable = NetworkUtils.isNetworkAvailable(context);
            if (retry && isNetworkAvailable) {
                retryRequest(call);
            } else {
                fallbackToCache(isNetworkAvailable);
            }
        }

        /**
         * The cached JSON must pass the same status check. If it fails, onLoaded carries whether
         * the network was up, which separates an offline failure from a bad server reply.
         */
        private void fallbackToCache(boolean isNetworkAvailable) {
            String cachedJson = readCachedJson();
            if (isValidResponse(cachedJson)) {
                parseThemes(cachedJson);
                if (listenerProxy != null) {
                    listenerProxy.onFinished();
                }
            } else {
                if (listenerProxy != null) {
                    listenerProxy.onLoaded(isNetworkAvailable);
                }
            }
        }

        private void retryRequest(Call call) {
            if (NetworkUtils.isNetworkAvailable(context)) {
                // An OkHttp Call can run only once, so the retry enqueues a clone, and the clone's
                // callback has canRetry false.
                call.clone().enqueue(new ThemesResponseCallback(false));
            } else {
                if (listenerProxy != null) {
                    listenerProxy.onLoaded(false);
                }
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response != null && response.isSuccessful()) {
                if (debugLog) {
                    Log.i("ThemesListHelper", "isRetry>>>>>>>>>>>" + !canRetry);
                    Log.i("ThemesListHelper", "onResponse:>>>>>>>>>>>>>>>>1 " + response.code());
                }
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    // string() reads the whole body into memory and closes it.
                    String jsonResponse = responseBody.string();
                    if (isValidResponse(jsonResponse)) {
                        // Listeners are told before saveToCache runs, so during their callbacks
                        // the stored JSON and timestamp are still the previous ones.
                        parseThemes(jsonResponse);
                        if (listenerProxy != null) {
                            listenerProxy.onFinished();
                        }
                        saveToCache(jsonResponse);
                    } else {
                        if (debugLog) {
                            Log.i("ThemesListHelper", "string format error >>>>>>>>>>>>" + jsonResponse);
                            Log.i("ThemesListHelper", "string format error <<<<<<<<<<<<" + jsonResponse);
                        }
                        retryOrFallback(call, canRetry);
                    }
                } else {
                    retryOrFallback(call, canRetry);
                }

            } else {
                if (debugLog) {
                    if (response != null) {
                        Log.i("ThemesListHelper", "onResponse:>>>>>>>>>>>>>>>>2 " + response.code());
                    } else {
                        Log.i("ThemesListHelper", "onResponse:>>>>>>>>>>>>>>>>2 response==null");
                    }
                }
                // Closed so the underlying connection is released before the retry or fallback.
                if (response != null) response.close();
                retryOrFallback(call, canRetry);
            }
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (debugLog) {
                Log.i("ThemesListHelper", "isRetry>>>>>>>>>>>" + !canRetry);
                Log.i("ThemesListHelper", "onFail:>>>>>>>>>>>>>>>> " + e.getMessage());
            }
            retryOrFallback(call, canRetry);
        }
    }

    public interface ThemesListener {
        void onLoaded(boolean hasNet);

        void onFinished();
    }

    public void removeListener(ThemesListener ThemesListener) {
        listeners.remove(ThemesListener);
    }

    public void addListener(ThemesListener ThemesListener) {
        listeners.add(ThemesListener);
    }

    /**
     * The live list that parseThemes clears and refills, not a copy.
     */
    public List<ThemesBeanCall> getOutsideThemes() {
        return outsideThemes;
    }

    public boolean isLoading() {
        return loading;
    }
}
