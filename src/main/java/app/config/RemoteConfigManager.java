/*
 * Pulls values from Firebase Remote Config and copies them into the local stores that AdConfig
 * reads, so later ad and update decisions use the latest remote settings. init must be called
 * first. It builds the shared FirebaseRemoteConfig client with a two-hour minimum fetch interval,
 * then starts a fetchAndActivate task tied to the given activity. When that task completes,
 * whether it succeeded or not, applyRemoteValues reads each known key as a string and saves every
 * non-empty one under the same name. Most go into sp_ad_config through AdConfig.saveAdConfig, ad
 * ids go through saveAdId, and new_version_warm goes into sp_update. The single instance keeps the
 * context from its first creation and uses it for every write.
 */
package app.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class RemoteConfigManager {


    /**
     * Only the first call's context is stored, and it is used for every later save; the context
     * passed on any later call is ignored.
     */
    public static RemoteConfigManager getInstance(Context context) {
        if (instance == null) {
            // 使用双重检查锁定创建单例
            synchronized (RemoteConfigManager.class) {
                if (instance == null) {
                    instance = new RemoteConfigManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Leaves context null. AdConfig.saveAdConfig and saveAdId skip their writes when context is
     * null, so most values applied through such an instance are not saved.
     */
    public RemoteConfigManager() {}

    public RemoteConfigManager(Context context) {
        this.context = context;
    }

    static RemoteConfigManager instance;

    /**
     * Assigned only by initFirebaseConfig, which must run before fetchRemoteConfig or
     * applyRemoteValues use it.
     */
    private com.google.firebase.remoteconfig.FirebaseRemoteConfig firebaseConfig;

    Context context;

    private void initFirebaseConfig() {
        firebaseConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
        // 设置配置获取间隔
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(2 * 60 * 60)
                .build();
        // 2 * 60 * 60 = 7200 seconds, so a fetch within two hours of the last successful one is
        // answered from cached values rather than from the server.
        firebaseConfig.setConfigSettingsAsync(configSettings);
    }

    public void fetchRemoteConfig(Activity activity) {
        // If init was not used and firebaseConfig is still null, the resulting
        // NullPointerException is caught and printed here, and no values are applied.
        try {
            // Passing the activity scopes the listener to it. The Tasks API removes
            // activity-scoped listeners when the activity stops, so if it stops before the fetch
            // finishes, applyRemoteValues is not called for this fetch.
            firebaseConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    if (task.isSuccessful()) {
                        // true when this call activated newly fetched values, false when they were
                        // already active; the value is only logged.
                        boolean activated = task.getResult();
                        Log.d("xxy", "FirebaseConfig params updated: " + activated);
                    } else {
                        // Even on failure, applyRemoteValues still runs below and copies whatever
                        // values are currently active.
                        Log.d("xxy", "FirebaseConfig params not updated: ");
                    }
                    // 获取远程参数值
                    applyRemoteValues();
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Copies each known key from the active remote values into local storage under the same key
     * name, one key at a time. getString returns an empty string for a key with no remote or
     * default value, and every empty result is skipped, so a key missing remotely leaves the
     * previously saved local value unchanged. Values are saved as raw text, and parsing happens
     * later in AdConfig.
     */
    private void applyRemoteValues() {
        String is_show_loading = firebaseConfig.getString("is_show_loading");
        if (is_show_loading != null && !is_show_loading.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"is_show_loading",is_show_loading);
        }

        // timeout_seconds and the mask_time keys below are stored unparsed. A non-numeric remote
        // value is still saved, and it falls back to a default only when AdConfig parses it.
        String timeout_seconds = firebaseConfig.getString("timeout_seconds");
        if (timeout_seconds != null && !timeout_seconds.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"timeout_seconds",timeout_seconds);

        }
        String b_interstitial_mask_time = firebaseConfig.getString("b_interstitial_mask_time");
        if (b_interstitial_mask_time != null && !b_interstitial_mask_time.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"b_interstitial_mask_time",b_interstitial_mask_time);

        }
        String launch_inter2_mask_time = firebaseConfig.getString("launch_inter2_mask_time");
        if (launch_inter2_mask_time != null && !launch_inter2_mask_time.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"launch_inter2_mask_time",launch_inter2_mask_time);

        }
        String cl_interstitial_mask_time = firebaseConfig.getString("cl_interstitial_mask_time");
        if (cl_interstitial_mask_time != null && !cl_interstitial_mask_time.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"cl_interstitial_mask_time",cl_interstitial_mask_time);

        }
        String t_interstitial_mask_time = firebaseConfig.getString("t_interstitial_mask_time");
        if (t_interstitial_mask_time != null && !t_interstitial_mask_time.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"t_interstitial_mask_time",t_interstitial_mask_time);

        }
        String download_inter2_mask_time = firebaseConfig.getString("download_inter2_mask_time");
        if (download_inter2_mask_time != null && !download_inter2_mask_time.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"download_inter2_mask_time",download_inter2_mask_time);

        }
        String l_interstitial_mask_time = firebaseConfig.getString("l_interstitial_mask_time");
        if (l_interstitial_mask_time != null && !l_interstitial_mask_time.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"l_interstitial_mask_time",l_interstitial_mask_time);

        }
        String mask_first_click_close = firebaseConfig.getString("mask_first_click_close");
        if (mask_first_click_close != null && !mask_first_click_close.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"mask_first_click_close",mask_first_click_close);

        }
        // The result_show, inter2 and ad_show values are saved as text. If one is read through
        // AdConfig.shouldShowAd, a stored 130 means a 30% chance, 100 means always and 0 means
        // never.
        String outcall_result_show = firebaseConfig.getString("outcall_result_show");
        if (outcall_result_show != null && !outcall_result_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"outcall_result_show",outcall_result_show);

        }
        String incall_result_show = firebaseConfig.getString("incall_result_show");
        if (incall_result_show != null && !incall_result_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"incall_result_show",incall_result_show);

        }
        String launch_inter2 = firebaseConfig.getString("launch_inter2");
        if (launch_inter2 != null && !launch_inter2.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"launch_inter2",launch_inter2);

        }
        String back_inter2 = firebaseConfig.getString("back_inter2");
        if (back_inter2 != null && !back_inter2.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"back_inter2",back_inter2);

        }
        String download_inter2 = firebaseConfig.getString("download_inter2");
        if (download_inter2 != null && !download_inter2.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"download_inter2",download_inter2);

        }
        // button_theme_fbid is saved the same way as the numeric keys around it; saveAdConfig does
        // not tell text from numbers.
        String button_theme_fbid = firebaseConfig.getString("button_theme_fbid");
        if (button_theme_fbid != null && !button_theme_fbid.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"button_theme_fbid",button_theme_fbid);

        }
        String callbutton_theme_ad_interval = firebaseConfig.getString("callbutton_theme_ad_interval");
        if (callbutton_theme_ad_interval != null && !callbutton_theme_ad_interval.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"callbutton_theme_ad_interval",callbutton_theme_ad_interval);

        }
        String callbutton_theme_ad_start_index = firebaseConfig.getString("callbutton_theme_ad_start_index");
        if (callbutton_theme_ad_start_index != null && !callbutton_theme_ad_start_index.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"callbutton_theme_ad_start_index",callbutton_theme_ad_start_index);

        }
        String launch_ad_show = firebaseConfig.getString("launch_ad_show");
        if (launch_ad_show != null && !launch_ad_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"launch_ad_show",launch_ad_show);

        }
        String exit_ad_show = firebaseConfig.getString("exit_ad_show");
        if (exit_ad_show != null && !exit_ad_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"exit_ad_show",exit_ad_show);

        }
        String detial_ad_show = firebaseConfig.getString("detial_ad_show");
        if (detial_ad_show != null && !detial_ad_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"detial_ad_show",detial_ad_show);

        }
        String trigger_ad_show = firebaseConfig.getString("trigger_ad_show");
        if (trigger_ad_show != null && !trigger_ad_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"trigger_ad_show",trigger_ad_show);

        }
        String download_ad_show = firebaseConfig.getString("download_ad_show");
        if (download_ad_show != null && !download_ad_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"download_ad_show",download_ad_show);

        }

        String trigger_use_unity_admob = firebaseConfig.getString("trigger_use_unity_admob");
        if (trigger_use_unity_admob != null && !trigger_use_unity_admob.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"trigger_use_unity_admob",trigger_use_unity_admob);
        }
        String detial_native_ad_show = firebaseConfig.getString("detial_native_ad_show");
        if (detial_native_ad_show != null && !detial_native_ad_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"detial_native_ad_show",detial_native_ad_show);

        }
        String setting_ad_show = firebaseConfig.getString("setting_ad_show");
        if (setting_ad_show != null && !setting_ad_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"setting_ad_show",setting_ad_show);

        }
        String is_recommend_app = firebaseConfig.getString("is_recommend_app");
        // TextUtils.isEmpty applies the same null-or-empty test as the explicit checks above, so
        // these keys are filtered the same way.
        if (!TextUtils.isEmpty(is_recommend_app)){
            AdConfig.getInstance().saveAdConfig(context,"is_recommend_app",is_recommend_app);
        }
        // The rate keys also go into the ad config group, so they are read back through AdConfig
        // like the ad keys.
        String rate_rate = firebaseConfig.getString("rate_rate");
        if (!TextUtils.isEmpty(rate_rate)){
            AdConfig.getInstance().saveAdConfig(context,"rate_rate",rate_rate);
        }
        String rate_user = firebaseConfig.getString("rate_user");
        if (!TextUtils.isEmpty(rate_user)){
            AdConfig.getInstance().saveAdConfig(context,"rate_user",rate_user);
        }
        String rate_again_times = firebaseConfig.getString("rate_again_times");
        if (!TextUtils.isEmpty(rate_again_times)){
            AdConfig.getInstance().saveAdConfig(context,"rate_again_times",rate_again_times);
        }

        String back_ad_show = firebaseConfig.getString("back_ad_show");
        if (back_ad_show != null && !back_ad_show.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"back_ad_show",back_ad_show);

        }

        String click_ad_times = firebaseConfig.getString("click_ad_times");
        if (click_ad_times != null && !click_ad_times.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"click_ad_times",click_ad_times);

        }

        String detail_fb_native_show = firebaseConfig.getString("detail_fb_native_show");
        if (!TextUtils.isEmpty(detail_fb_native_show)){
            AdConfig.getInstance().saveAdConfig(context,"detail_fb_native_show",detail_fb_native_show);
        }

        String apply_ad_show = firebaseConfig.getString("apply_ad_show");
        if (!TextUtils.isEmpty(apply_ad_show)){
            AdConfig.getInstance().saveAdConfig(context,"apply_ad_show",apply_ad_show);
        }

        String detail_ad_sleep_hours = firebaseConfig.getString("detail_ad_sleep_hours");
        if (!TextUtils.isEmpty(detail_ad_sleep_hours)){
            AdConfig.getInstance().saveAdConfig(context,"detail_ad_sleep_hours",detail_ad_sleep_hours);
        }

        // new_version_warm goes through saveUpdateValue into the sp_update group, not
        // sp_ad_config. That is where AdConfig.getNewVersionWarm reads it and parses it to an int,
        // with 0 when it does not parse.
        String new_version_warm = firebaseConfig.getString("new_version_warm");
        if (!TextUtils.isEmpty(new_version_warm)){
            AdConfig.getInstance().saveUpdateValue(context,"new_version_warm",new_version_warm);
        }

        // The admob id keys use saveAdId, which writes to the same sp_ad_config group as
        // saveAdConfig, so they are read back by these same key names.
        String back_admob_id_olduser = firebaseConfig.getString("back_admob_id_olduser");
        if (back_admob_id_olduser != null && !back_admob_id_olduser.isEmpty()) {
            AdConfig.getInstance().saveAdId(context,"back_admob_id_olduser",back_admob_id_olduser);

        }
        String back_admob_id_newuser = firebaseConfig.getString("back_admob_id_newuser");
        if (back_admob_id_newuser != null && !back_admob_id_newuser.isEmpty()) {
            AdConfig.getInstance().saveAdId(context,"back_admob_id_newuser",back_admob_id_newuser);

        }
        String click_admob_id_newuser = firebaseConfig.getString("click_admob_id_newuser");
        if (click_admob_id_newuser != null && !click_admob_id_newuser.isEmpty()) {
            AdConfig.getInstance().saveAdId(context,"click_admob_id_newuser",click_admob_id_newuser);

        }
        String click_admob_id_olduser = firebaseConfig.getString("click_admob_id_olduser");
        if (click_admob_id_olduser != null && !click_admob_id_olduser.isEmpty()) {
            AdConfig.getInstance().saveAdId(context,"click_admob_id_olduser",click_admob_id_olduser);

        }
        String detail_admob_native_id = firebaseConfig.getString("detail_admob_native_id");
        if (detail_admob_native_id != null && !detail_admob_native_id.isEmpty()) {
            AdConfig.getInstance().saveAdId(context,"detail_admob_native_id",detail_admob_native_id);

        }
        String setting_admob_native_id = firebaseConfig.getString("setting_admob_native_id");
        if (setting_admob_native_id != null && !setting_admob_native_id.isEmpty()) {
            AdConfig.getInstance().saveAdId(context,"setting_admob_native_id",setting_admob_native_id);

        }

        // The last two keys follow the ordinary saveAdConfig path.
        String click_ad_show_control_2024 = firebaseConfig.getString("click_ad_show_control_2024");
        if (click_ad_show_control_2024 != null && !click_ad_show_control_2024.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"click_ad_show_control_2024",click_ad_show_control_2024);

        }
        String download_ad_show_control_2024 = firebaseConfig.getString("download_ad_show_control_2024");
        if (download_ad_show_control_2024 != null && !download_ad_show_control_2024.isEmpty()) {
            AdConfig.getInstance().saveAdConfig(context,"download_ad_show_control_2024",download_ad_show_control_2024);

        }

    }


    /**
     * Order matters: initFirebaseConfig assigns firebaseConfig before fetchRemoteConfig uses it.
     * Calling init again resets the client from FirebaseRemoteConfig.getInstance() and starts
     * another fetch, which the minimum interval may answer from cache.
     */
    public void init(Activity activity){
        initFirebaseConfig();
        fetchRemoteConfig(activity);
    }
}
