/*
 * Runs the app's main screen: a full-screen window whose pager holds a single theme tab, plus the
 * back-press flow that decides how the user leaves. onCreate builds the pager and tabs, saves the
 * applying URI path for a later comparison, and opens the theme gallery when the launch intent
 * asks for a position. A back press may first offer notification access, then asks for permissions
 * through Main2PermissionHelper, whose result callbacks here all lead to handleBackAction.
 * handleBackAction either shows the rate dialog or starts HomeBackActivity for a result, and a
 * matching result code finishes this activity. A result from the theme gallery refreshes the tab's
 * fragment.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.ui.ThemeGalleryActivityCall;
import com.google.android.material.tabs.TabLayout;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import app.ads.AdCache;
import app.common.IntentUtil;
import app.common.PermissionGuideUtil;
import app.common.StartupHooks;
import app.common.ThemesListHelper;
import app.common.UpdateDialogUtils;
import app.config.AdConfig;
import app.config.RemoteConfigManager;
import app.rate.RateDialogFragment;
import app.rate.RateDialogFragment2;
import app.rate.RatePrefs;
import app.themes.ui.ThemeTabsFragment;

public class Main2ActivityCall extends AppCompatActivity {
    Toolbar toolbar;
    /**
     * Each of these flags is set once and never cleared: the Shown flags when showOptionDialog
     * opens a dialog of that type, and the Chosen flags when the user taps its content;
     * onBackPressed reads the second pair.
     */
    private boolean firstDialogShown;
    private boolean secondDialogShown;
    private boolean firstOptionChosen;
    private boolean secondOptionChosen;

    private RateDialogFragment rateDialog;
    private final String adId = "YOUR_AD_ID";
    private final String triggerTag = "trigger_intersititial";
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * Static, so it outlives this activity instance for the rest of the process; tryShowRateDialog
     * sets it to 2 when showing the dialog and refuses to show again while it is 2.
     */
    private static int rateDialogState = 0;
    private final int unusedRequestCode = 0x101;
    private boolean pendingFlag = false;
    /**
     * Links the HomeBackActivity launch in startHomeBackActivity to the result check in
     * onActivityResult.
     */
    private int homeBackRequestCode = 0x88;

    /**
     * Holds the context and pager only through soft references, so tab views can be built only
     * while the context is still reachable.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private SoftReference<Context> contextRef;
        private SoftReference<ViewPager> pagerRef;
        /**
         * This holds only the most recently created fragment and is null until getItem has run.
         */
        ThemeTabsFragment currentFragment;

        public TabPagerAdapter(Context ctx, FragmentManager fm, ViewPager pager) {
            super(fm);
            this.contextRef = new SoftReference<>(ctx);
            this.pagerRef = new SoftReference<>(pager);
        }

        /**
         * Returns null if the context has already been reclaimed; otherwise it inflates a tab view
         * whose selector background is always set and whose icon is set only for the first tab.
         */
        public View createTabView(int index, ViewGroup parent) {
            Context ctx = this.contextRef.get();
            View view = null;
            if (ctx != null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.item_layout_tabview, parent, false);
                ImageView iconView = view.findViewById(R.id.tabview_img);
                view.findViewById(R.id.tab_item_selector_view).setBackgroundResource(R.drawable.ct);
                if (index == 0) {
                    iconView.setBackgroundResource(R.drawable.bp);
                }
            }
            return view;
        }

        @Override
        public int getCount() {
            // A fixed count of one, so the pager and the tab layout each hold exactly one page and
            // one tab.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            currentFragment = new ThemeTabsFragment();
            return currentFragment;
        }

        public ThemeTabsFragment getCurrentFragment() {
            return currentFragment;
        }
    }

    /**
     * Starts from the framework's config_showNavigationBar bool; getIdentifier returns 0 when that
     * resource is absent, which gives false.
     */
    public static boolean hasNavigationBar(Context ctx) {
        Resources res = ctx.getResources();
        int resId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasBar = resId > 0 && res.getBoolean(resId);

        // The emulator property overrides the resource value when set
        try {
            // SystemProperties is reached by reflection, and any failure here keeps the
            // resource-based answer; for example "1" forces false, "0" forces true, and any other
            // value changes nothing.
            Class systemProp = Class.forName("android.os.SystemProperties");
            Method get = systemProp.getMethod("get", String.class);
            String val = (String) get.invoke(systemProp, "qemu.hw.mainkeys");
            if ("1".equals(val)) {
                hasBar = false;
            } else if ("0".equals(val)) {
                hasBar = true;
            }
        } catch (Exception ignored) {
        }
        return hasBar;
    }

    /**
     * Shows the rate dialog only when all the checks below pass, and returns true only if it was
     * shown, so handleBackAction knows whether to go to the home-back screen instead.
     */
    private boolean tryShowRateDialog() {
        AdConfig conf = AdConfig.getInstance();
        int prob = conf.getAdConfigIntOrDefault(this, "rate_rate", 100);
        int interval = conf.getAdConfigInt(this, "rate_again_times");
        int threshold = conf.getAdConfigInt(this, "rate_user");
        // The chance defaults to 100, and with 100 rollChance always passes because nextInt(100)
        // is at most 99.
        boolean allowRate = rollChance(prob);
        String currentConf = BaseApplicationCall.getApplyingUriPath();

        // A zero from the config means unset, so the defaults here apply. With interval 2 and
        // threshold 1, entry counts 1, 3, 6, 9 qualify: 1 equals the threshold, the others are
        // multiples of 3; counts 2, 4 and 5 do not.
        if (interval == 0) interval = 2;
        if (threshold == 0) threshold = 1;
        int enterCount = RatePrefs.getEnterCount(getApplicationContext());
        boolean rateDialogCanUse = RatePrefs.canUse(getApplicationContext());
        // Compares the path saved in onCreate with the current one; a null current path counts as
        // changed because String.equals returns false for null.
        boolean isConfigChanged = !this.cachedConfig.equals(currentConf);

        if (rateDialogCanUse && allowRate && rateDialogState != 2 && isConfigChanged &&
                enterCount >= threshold && (enterCount == threshold || enterCount % (interval + 1) == 0)) {

            if (rateDialog == null) {
                initRateDialog();
            }

            // Runs queued fragment transactions first so isAdded reflects any show still pending,
            // which keeps the same fragment from being added twice.
            getSupportFragmentManager().executePendingTransactions();
            if (!rateDialog.isAdded()) {
                // The state is set before show, so a later call in this process sees 2 even before
                // the dialog appears.
                rateDialogState = 2;
                rateDialog.show(getSupportFragmentManager(),
                        RateDialogFragment.class.getName());
                return true;
            }
        }
        return false;
    }

    /**
     * Only the rate action turns the dialog off for good through RatePrefs; the feedback and close
     * actions just dismiss it, so RatePrefs.canUse is not changed by them.
     */
    private void initRateDialog() {
        rateDialog = new RateDialogFragment();
        rateDialog.setOnRateDialogFragmentClickListener(new RateDialogFragment.RateDialogListener() {
            @Override
            public void onRate() {
                RatePrefs.setCanUse(getApplicationContext(), false);
                IntentUtil.openAppStore(Main2ActivityCall.this, getPackageName(), "");
                rateDialog.dismiss();
            }

            @Override
            public void onSuggest() {
                IntentUtil.sendFeedbackEmail(Main2ActivityCall.this,
                        new String[]{"feedback@example.com"}, "color phone feedback");
                rateDialog.dismissAllowingStateLoss();
            }

            @Override
            public void onClose() {
                rateDialog.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getStringExtra("new_intent_action");

        if ("go_button_style_page".equals(action)) {
            if (viewPager != null) {
                viewPager.setCurrentItem(1);
            }
        } else if ("jump_diversion_position".equals(action)) {
            int pos = intent.getIntExtra("position_diversion_jump_to", -1);
            if (pos != -1) {
                openThemeGallery(pos);
            }
        }
    }

    /**
     * Opens the notification-listener settings screen from the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK because that context is not an activity. If no activity handles the
     * action, it names the system settings component directly; failures there are only printed.
     */
    private void openNotificationSettings() {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplicationCall.getAppContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(new ComponentName("com.android.settings",
                        "com.android.settings.Settings$NotificationAccessSettingsActivity"));
                intent.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                BaseApplicationCall.getAppContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The guide activity starts 500 ms later whether or not a settings screen opened; new
        // Handler() binds to the calling thread's looper, here the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Main2ActivityCall.this, PermissionGuideActivityCall.class);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * Opens the app's settings page, then starts the permission guide 200 ms later.
     */
    private void showPermissionGuide() {
        PermissionGuideUtil.openAppSettings(BaseApplicationCall.getAppContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Main2ActivityCall.this, PermissionGuideActivityCall.class);
                startActivity(intent);
            }
        }, 200);
    }

    /**
     * Does nothing when the index is out of range, and any exception is swallowed, so a bad
     * position simply opens nothing.
     */
    private void openThemeGallery(int initialIndex) {
        try {
            List<ThemesBeanCall> themesList = ThemesListHelper.getInstance(this).getThemes();
            if (initialIndex >= 0 && initialIndex < themesList.size()) {
                ThemesBeanCall selected = themesList.get(initialIndex);
                // Passes up to seven themes around the chosen one; indexOf then finds where the
                // chosen theme sits in that shorter list, so the gallery opens on it.
                ArrayList<ThemesBeanCall> sublist = ThemeGalleryActivityCall.getCenteredSublist(
                        themesList, initialIndex, 7);
                int displayIndex = sublist.indexOf(selected);
                Intent intent = new Intent(Main2ActivityCall.this, ThemeGalleryActivityCall.class);
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("theme_beans_extra", sublist);
                bundle.putInt("main_theme_show_index", displayIndex);
                intent.putExtra("intent_bundle", bundle);
                intent.putExtra("form", "result_page");
                // Request code 35 is the one onActivityResult checks to refresh the tab fragment.
                startActivityForResult(intent, 35);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Set in onCreate to the applying URI path, with empty or null stored as "", and read by
     * tryShowRateDialog.
     */
    private String cachedConfig = "";

    /**
     * The secure setting lists enabled listener components as one string, or null when none; a
     * substring check for the package name counts as enabled.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = BaseApplicationCall.getAppContext().getPackageName();
        String listeners = Settings.Secure.getString(
                BaseApplicationCall.getAppContext().getContentResolver(),
                "enabled_notification_listeners");
        return listeners != null && listeners.contains(pkgName);
    }

    private void handleBackAction() {
        if (!tryShowRateDialog()) {
            goToHomeBack();
        }
    }

    /**
     * The Shown flag is set before the dialog appears, so a repeat back press does not open the
     * same dialog again.
     */
    public void showOptionDialog(final int optionType) {
        if (optionType == 0) {
            firstDialogShown = true;
        } else if (optionType == 1) {
            secondDialogShown = true;
        }

        final Dialog dialog = new Dialog(this, R.style.theme_enable_accessibility);
        View dialogView = View.inflate(this, R.layout.item_appwall_download, null);
        // A tap anywhere on the dialog's content runs the action for its type, records the choice,
        // and cancels the dialog; touches outside the dialog are ignored.
        dialogView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionType == 0) {
                    showPermissionGuide();
                    firstOptionChosen = true;
                } else if (optionType == 1) {
                    openNotificationSettings();
                    secondOptionChosen = true;
                }
                dialog.cancel();
            }
        });
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns true with chance prob out of 100; for example, 30 passes for draws 0 to 29. Values
     * of 100 or more always pass, and 0 or less never does.
     */
    public boolean rollChance(int prob) {
        return new Random().nextInt(100) < prob;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores any request code other than the two handled here.
        if (requestCode == homeBackRequestCode) {
            // The home-back screen can end this activity by returning resultCode, and any other
            // result keeps it open.
            if (resultCode == HomeBackActivity.resultCode) {
                finish();
            }
        } else if (requestCode == 35 && resultCode == RESULT_OK) {
            // The fragment is null until the adapter has built one, so the refresh is skipped in
            // that case.
            if (pagerAdapter.getCurrentFragment() != null) {
                pagerAdapter.getCurrentFragment().refreshCurrentFragment();
            }
        }
    }

    private boolean backPressedOnce = false;

    /**
     * super.onBackPressed is never called, so back never closes this screen directly; it closes
     * only through the home-back result in onActivityResult.
     */
    @Override
    public void onBackPressed() {
        // Ask for notification access first; while that dialog is up nothing else happens
        boolean skipCheck = false;
        // On the first press while access is off, the dialog opens and skipCheck makes this press
        // do nothing more.
        if (!secondDialogShown && !isNotificationListenerEnabled()) {
            skipCheck = true;
            showOptionDialog(1);
        }

        // Taken when the notification dialog never opened or the user chose its action. The first
        // such press asks for permissions; later presses go straight to handleBackAction.
        if (!secondDialogShown || secondOptionChosen) {
            if (!backPressedOnce) {
                backPressedOnce = true;
                // Android O and later get the basic permission request; older versions get the
                // full one.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Main2PermissionHelper.requestBasicPermissions(this);
                } else {
                    Main2PermissionHelper.requestFullPermissions(this);
                }
            } else {
                handleBackAction();
            }
        } else if (!skipCheck) {
            if (!backPressedOnce) {
                backPressedOnce = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Main2PermissionHelper.requestBasicPermissions(this);
                } else {
                    Main2PermissionHelper.requestFullPermissions(this);
                }
            } else {
                handleBackAction();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main_2_calls_sfy);
        getWindow().setBackgroundDrawable(null);

        // Errors from remote config setup are ignored so the screen still opens.
        try {
            RemoteConfigManager.getInstance(this).init(this);
        } catch (Throwable ignored) {
        }

        // Reapplies immersive mode on every system UI visibility change, so bars that reappear are
        // hidden again.
        if (hasNavigationBar(this)) {
            setImmersiveMode(getWindow());
            getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
                    new android.view.View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    setImmersiveMode(getWindow());
                }
            });
        }

        // Saved once per creation, so the rate dialog can later tell whether the applying path has
        // changed since this screen opened.
        cachedConfig = BaseApplicationCall.getApplyingUriPath();
        if (TextUtils.isEmpty(cachedConfig)) {
            cachedConfig = "";
        }

        toolbar = findViewById(R.id.main_tb);
        setSupportActionBar(toolbar);
        initAds();
        UpdateDialogUtils.incrementInAppCount(this);

        findViewById(R.id.set_iv).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2ActivityCall.this, SettingActivityCall.class));
            }
        });

        viewPager = findViewById(R.id.main_vp);
        tabLayout = findViewById(R.id.tablayout);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
        });

        // The adapter must be set before setupWithViewPager so tabs are created from its count;
        // custom views are added afterwards, because that setup builds the tabs again.
        pagerAdapter = new TabPagerAdapter(this, getSupportFragmentManager(), viewPager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_item_selector_view).setVisibility(View.VISIBLE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                tab.getCustomView().findViewById(R.id.tab_item_selector_view).setVisibility(View.INVISIBLE);
            }
        });

        // Gives each tab the inflated view whose selector the tab listener shows and hides.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(pagerAdapter.createTabView(i, tabLayout));
        }

        UpdateDialogUtils.showUpdateDialog(this);

        // Same jump handling as onNewIntent, applied to the intent that launched the activity.
        String action = getIntent().getStringExtra("new_intent_action");
        if ("jump_diversion_position".equals(action)) {
            int pos = getIntent().getIntExtra("position_diversion_jump_to", -1);
            if (pos != -1) {
                openThemeGallery(pos);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StartupHooks.shutdown(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Main2PermissionHelper.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StartupHooks.shutdown(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DialogFragment dialog = (DialogFragment)
                getSupportFragmentManager().findFragmentByTag(RateDialogFragment2.class.getName());
        if (dialog != null) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Asks the shared AdCache to load its next item with the application.
     */
    private void initAds() {
        AdCache.getInstance().loadNext(getApplication());
    }

    private void startHomeBackActivity() {
        startActivityForResult(
                new Intent(Main2ActivityCall.this, HomeBackActivity.class),
                homeBackRequestCode);
    }

    /**
     * Writes one fixed flag value to the decor view; it is called from onCreate and again from
     * each visibility change.
     */
    public void setImmersiveMode(Window window) {
        window.getDecorView().setSystemUiVisibility(5894);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Each permission outcome below, granted, denied or never-ask-again, for basic or full, leads
     * to the same handleBackAction, so the result does not change how the screen exits.
     */
    public void onFullPermissionsGranted() {
        handleBackAction();
    }

    public void onBasicPermissionsGranted() {
        handleBackAction();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public void onBasicPermissionsDenied() {
        handleBackAction();
    }

    public void onFullPermissionsDenied() {
        handleBackAction();
    }

    public void onBasicPermissionsNeverAskAgain() {
        handleBackAction();
    }

    public void onFullPermissionsNeverAskAgain() {
        handleBackAction();
    }

    /**
     * Starts HomeBackActivity for a result; onActivityResult then finishes this screen only if
     * that result code matches.
     */
    public void goToHomeBack() {
        startHomeBackActivity();
    }
}
