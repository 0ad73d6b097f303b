/*
 * Shows the grid of call themes and routes the user to the theme gallery, the rate dialog and
 * system permission screens. initView hands this activity to the presenter as its ThemeListView,
 * and the list adapter arrives through setAdapter, where a theme click opens the gallery either
 * directly or after a storage permission step. The gallery is started with request code 1, and
 * onActivityResult scrolls the grid to the theme it returns. Back presses first offer guide
 * dialogs for a missing phone/contacts permission and for notification listener access. Each
 * dialog appears at most once per activity instance, opens a settings page, and then places
 * PermissionGuideActivityCall on top.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.ui.ThemeGalleryActivityCall;

import java.util.ArrayList;

import adapter.ThemeAdapter;
import app.common.CallHelper;
import util.ScreenUtil;
import app.common.IntentUtil;
import app.common.PermissionGuideUtil;
import app.common.ShareUtil;
import app.common.UpdateDialogUtils;
import app.rate.RateDialogFragment2;
import app.rate.RatePrefs;
import theme.preview.ThemeActivityListener;
import theme.preview.ThemeListPresenter;
import theme.preview.ThemeListView;

public class MainActivityCall extends BaseActivityCall<MainActivityCall, ThemeListPresenter> implements ThemeListView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.main_recycle)
    RecyclerView mainRecycle;
    @BindView(R.id.iv_ad)
    ImageView iv_ad;

    private final int initialMode = 1;
    /**
     * Created lazily by initRateDialog the first time initView decides to offer the dialog.
     */
    private RateDialogFragment2 rateDialog;

    /**
     * Set when a guide dialog is shown or tapped, and read only in onBackPressed, which uses them
     * to offer each dialog at most once and to decide when to call exitApp.
     */
    private boolean notificationDialogShown;
    private boolean firstPermissionShown;
    private boolean firstPermissionClicked;
    private boolean notificationClicked;
    private boolean pendingFlag = false;
    private int defaultCount = 136;

    /**
     * Builds the rate dialog and wires its three buttons, but does not show it. Every button ends
     * with rateDialog.dismiss().
     */
    private void initRateDialog() {
        rateDialog = new RateDialogFragment2();
        rateDialog.setOnRateDialogFragmentClickListener(new RateDialogFragment2.RateDialogListener() {
            @Override
            public void onRate() {
                // Turning canUse off makes the check in initView fail from then on, so the dialog
                // is not offered again once the user has chosen to rate.
                RatePrefs.setCanUse(getApplicationContext(), false);
                IntentUtil.openAppStore(MainActivityCall.this, getPackageName(), "");
                rateDialog.dismiss();
            }

            @Override
            public void onFeedback() {
                IntentUtil.sendFeedbackEmail(MainActivityCall.this, new String[]{"feedback@mail.example"}, "color phone feedback");
                rateDialog.dismiss();
            }

            @Override
            public void onLater() {
                rateDialog.dismiss();
            }
        });

    }

    /**
     * Opens the system notification listener access page. When that action has no handler, it
     * falls back to the explicit settings activity and fragment extra, and a failure there is only
     * logged. Both starts go through the application context, which is why FLAG_ACTIVITY_NEW_TASK
     * is added. After 500 ms the guide overlay is started on top of the settings page.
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
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent.setComponent(cn);
                intent.putExtra(":settings:show_fragment",
                        "NotificationAccessSettings");
                BaseApplicationCall.getAppContext().startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivityCall.this.startActivity(new Intent(MainActivityCall.this, PermissionGuideActivityCall.class));
            }
        }, 500);

    }

    /**
     * Follows the same pattern as openNotificationSettings, using the app's own settings page and
     * a 200 ms delay before the guide overlay.
     */
    private void openFirstPermission() {
        PermissionGuideUtil.openAppSettings(BaseApplicationCall.getAppContext());

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivityCall.this.startActivity(new Intent(MainActivityCall.this, PermissionGuideActivityCall.class));
            }
        }, 200);
    }

    /**
     * The secure setting holds the enabled listener components as a single string, so a substring
     * test on the package name is used. An unset setting reads as null and counts as disabled.
     */
    private boolean isNotificationListenerEnabled() {
        String pkgName = BaseApplicationCall.getAppContext().getPackageName();
        final String flat = Settings.Secure.getString(BaseApplicationCall.getAppContext().getContentResolver(),
                "enabled_notification_listeners");
        return flat != null && flat.contains(pkgName);
    }

    /**
     * Static so that SettingActivityCall can reuse it. It shares a fixed title and a text ending
     * in this app's Google Play link, built from the running package name.
     */
    public static void shareApp(Activity activity) {
        activity.getResources();
        String title = "Color Phone";
        String toShareText = ":Bring you most super cool call effects. get it from Google play: https://play.google.com/store/apps/details?id=" + activity.getApplicationInfo().packageName;
        ShareUtil.shareText(activity, null, title, toShareText);
    }

    /**
     * Type 0 is the phone/contacts permission guide and type 1 the notification listener guide.
     * The shown flag is set before the dialog appears, so onBackPressed offers each one only once.
     * A tap anywhere on the inflated view opens the matching settings page, records the click and
     * cancels the dialog; outside touches are ignored.
     */
    public void showGuideDialog(final int type) {
        if (type == 0) {
            firstPermissionShown = true;
        } else if (type == 1) {
            notificationDialogShown = true;
        }
        final Dialog dialog = new Dialog(this, R.style.transparentDialogNoAnimation);
        View v = View.inflate(this, R.layout.exit_permit, null);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    openFirstPermission();
                    firstPermissionClicked = true;
                } else if (type == 1) {
                    openNotificationSettings();
                    notificationClicked = true;
                }
                dialog.cancel();
            }
        });
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    protected void initView() {
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        UpdateDialogUtils.showUpdateDialog(this);
        iv_ad.setVisibility(View.GONE);

        // Two columns. No span lookup is set, so every item takes one span: even adapter positions
        // sit in the left column and odd ones in the right.
        mainRecycle.setLayoutManager(new GridLayoutManager(this, 2));
        mainRecycle.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Each offset starts at space on every side. Only the outer edges are then raised
                // to VERSPACE: the top of the first row, the bottom of the last row and the outer
                // side of each column.
                int VERSPACE = ScreenUtil.dpToPx(getApplicationContext(), 5);
                int space = ScreenUtil.dpToPx(getApplicationContext(), 0) / 2;
                outRect.set(space, space, space, space);
                // first row
                if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                    outRect.top = VERSPACE;
                }
                // last row
                if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1 || parent.getAdapter().getItemCount() % 2 == 0 && parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 2) {
                    // Reached for the last position and, when the count is even, also for the one
                    // before it, since both fill the last row. With 8 items, positions 6 and 7 get
                    // the bottom gap; with 7 items, only position 6 does.
                    outRect.bottom = VERSPACE;
                }
                if (parent.getChildAdapterPosition(view) % 2 == 0) { // left column
                    outRect.left = VERSPACE;
                } else { // right column
                    outRect.right = VERSPACE;
                }


            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });

        presenter.load(this);

        // The counts are read before the enter count is incremented, so the odd test uses the
        // previous value. With useCount 6 and a stored enter count of 1, the dialog is offered and
        // the count becomes 2, so the next entry skips it.
        int enterCount = RatePrefs.getEnterCount(getApplicationContext());
        boolean rateDialogCanUse = RatePrefs.canUse(getApplicationContext());
        int useCount = RatePrefs.getUseCount(getApplicationContext());
        if (useCount > 5) {
            RatePrefs.incrementEnterCount(getApplicationContext());
        }
        // after more than five uses, offer the rate dialog on every other entry
        if (useCount > 5 && rateDialogCanUse && enterCount % 2 == 1) {
            if (rateDialog == null) {
                initRateDialog();
            }
            // Commits any queued transaction first, so that isAdded also sees a dialog whose show
            // is still pending and the same fragment is not added twice.
            getSupportFragmentManager().executePendingTransactions();
            if (!rateDialog.isAdded()) {
                rateDialog.show(getSupportFragmentManager(), RateDialogFragment2.class.getName());
            }

        }

    }


    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * showIndex is the theme's position in the full list, or -1 if it is absent.
     * getCenteredSublist takes it with a view count of 7, and subIndex is the theme's position
     * inside the returned sublist, sent as main_theme_show_index. Request code 1 is the code
     * onActivityResult checks.
     */
    public void openThemeGallery(ThemesBeanCall currentTheme) {
        int showIndex = presenter.getThemes().indexOf(currentTheme);
        int viewNum = 7;
        ArrayList<ThemesBeanCall> themes = ThemeGalleryActivityCall.getCenteredSublist(presenter.getThemes(), showIndex, viewNum);
        int subIndex = themes.indexOf(currentTheme);
        Intent intent = new Intent(this, ThemeGalleryActivityCall.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("theme_beans_extra", themes);
        bundle.putInt("main_theme_show_index", subIndex);
        intent.putExtra("intent_bundle", bundle);
        startActivityForResult(intent, 1);
    }
    /**
     * Builds the same intent as openThemeGallery. setAdapter calls it directly on Android 13 and
     * later, which skips the storage permission step.
     */
    public void openThemeGalleryOnT(ThemesBeanCall currentTheme) {
        int showIndex = presenter.getThemes().indexOf(currentTheme);
        int viewNum = 7;
        ArrayList<ThemesBeanCall> themes = ThemeGalleryActivityCall.getCenteredSublist(presenter.getThemes(), showIndex, viewNum);
        int subIndex = themes.indexOf(currentTheme);
        Intent intent = new Intent(this, ThemeGalleryActivityCall.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("theme_beans_extra", themes);
        bundle.putInt("main_theme_show_index", subIndex);
        intent.putExtra("intent_bundle", bundle);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The returned theme is a parceled copy, so it is found in the presenter's list by video
        // URL rather than by reference. The first match wins, and a null URL on either side never
        // matches. When nothing matches, the grid keeps its position.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            ThemesBeanCall select_theme = data.getParcelableExtra("theme_result_string");
            if (select_theme != null) {
                String videoUrl = select_theme.getVideo_url();
                int main_index = -1;
                for (int i = 0; i < presenter.getThemes().size(); i++) {
                    ThemesBeanCall theme = presenter.getThemes().get(i);
                    if (theme != null && videoUrl != null && videoUrl.equals(theme.getVideo_url())) {
                        main_index = i;
                        break;
                    }
                }
                if (main_index > -1) {
                    mainRecycle.scrollToPosition(main_index);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // With both permissions present, both checks are skipped and exitApp runs. With
        // phone/contacts permission missing, the first press shows dialog 0. If the user backs out
        // without tapping it, neither exit branch holds. The next press finds firstPermissionShown
        // set and counts it as skipped, so it exits once the notification check is also skipped.
        // Both dialogs can appear on the same press.
        boolean firstSkipped = false;
        if (!firstPermissionShown && !CallHelper.hasPhoneAndContactsPermission()) {
            showGuideDialog(0);
        } else {
            firstSkipped = true;
        }
        boolean notificationSkipped = false;
        if (!notificationDialogShown && !isNotificationListenerEnabled()) {
            showGuideDialog(1);
        } else {
            notificationSkipped = true;
        }
        if ((!firstPermissionShown || firstPermissionClicked) && (!notificationDialogShown || notificationClicked)) {
            exitApp();
        } else if (firstSkipped && notificationSkipped) {
            exitApp();
        }
    }

    public void exitApp() {
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public ThemeListPresenter createPresenter() {
        return new ThemeListPresenter(new ThemeActivityListener());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void setAdapter(ThemeAdapter adapter) {
        // Below Android 13, a click hands this activity and the theme to MainPermissionHelper. The
        // permission result comes back through onRequestPermissionsResult.
        adapter.setmOnServerTypeThemeClickListener(new ThemeAdapter.ThemeClickListener() {
            @Override
            public void onThemeClick(ThemesBeanCall theme) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    openThemeGalleryOnT(theme);
                } else {
                    MainPermissionHelper.requestStoragePermissionThenApply(MainActivityCall.this, theme);
                }
            }

        });
        mainRecycle.setAdapter(adapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards every result, together with its request code, to MainPermissionHelper.
        MainPermissionHelper.onStoragePermissionResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws every theme cell when this screen comes back to the front. The null checks cover
        // a resume before any adapter has been set.
        if (mainRecycle != null && mainRecycle.getAdapter() != null) {
            mainRecycle.getAdapter().notifyDataSetChanged();
        }


    }

}
