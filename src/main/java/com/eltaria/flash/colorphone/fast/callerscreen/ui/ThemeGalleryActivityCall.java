/*
 * Shows a horizontally snapping carousel of call-screen themes that arrive in the launching
 * intent. A blurred copy of the centred theme's thumbnail is the screen background, and a dot
 * indicator follows scroll progress. onCreate reads the theme list and start index, binds views,
 * derives card sizes from the screen and then builds the RecyclerView; when scrolling settles, the
 * centred position drives the background and the action button (Download, Apply or a passive
 * "Applying"). Card taps and Download open a preview for result, optionally after an interstitial
 * ad. onApplyClick and onThemeClick check phone/contacts and notification-listener access, may ask
 * about video voice, and finish with the chosen theme as the result.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.PermissionGuideActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.ThemePreviewActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_view.DotIndicatorCall;
import com.google.android.gms.ads.AdListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leochuan.ScaleLayoutManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ads.AdCache;
import app.common.CallHelper;
import app.common.FastBlur;
import app.common.NewUserTracker;
import app.common.PermissionGuideUtil;
import app.common.ThemePathUtils;
import app.common.ThemePaths;
import app.config.AdConfig;
import util.ScreenUtil;

public class ThemeGalleryActivityCall extends AppCompatActivity {

    private RecyclerView recyclerView;
    private View backgroundView;

    private ArrayList<ThemesBeanCall> themes;
    private View closeButton;

    private TextView statusText;

    private DotIndicatorCall dotIndicator;



    /**
     * Card size and spacing in pixels, filled by computeLayoutSizes; sideOffset is the gap on each
     * side of a centred card, which the scroll listener compares against to measure scroll
     * progress.
     */
    private int itemWidth, itemHeight, itemMargin, sideOffset;

    /**
     * Set to themes.size() in computeLayoutSizes, and also used as the initial capacity of
     * blurCache.
     */
    private int itemCount;

    private boolean isLoading = false;
    private boolean isReady = false;

    private ThemeAdapter adapter;

    /**
     * Adapter position of the centred card. It starts at mainThemeIndex and changes only when
     * scrolling becomes idle; onResume uses it to restore the button state.
     */
    private int currentPosition;
    private View applyButton;
    /**
     * Blurred backgrounds keyed by the position written as a decimal string. Soft references let
     * the VM reclaim bitmaps under memory pressure, so a hit must still be checked for a cleared
     * referent.
     */
    private HashMap<String, SoftReference<BitmapDrawable>> blurCache;

    View voiceOverlay, voiceDismissView, voiceNoButton, voiceYesButton;
    /**
     * Theme chosen by checkPermissionsAndApply; applyTheme and applyThemeAndFinish read this field
     * rather than any argument, so it must be set before either runs.
     */
    ThemesBeanCall selectedTheme;
    boolean isDownloading = false;

    /**
     * Position the carousel opens on, read from the launch bundle; a value of 0 skips the initial
     * scroll.
     */
    private int mainThemeIndex;

    /**
     * Set when the last apply attempt had to show a permission dialog, and cleared when both
     * checks pass.
     */
    private boolean permissionPending = false;
    private ApplyClickListener applyListener = new ApplyClickListener();
    private ItemClickListener itemClickListener = new ItemClickListener();
    private DownloadClickListener downloadListener = new DownloadClickListener();
    /**
     * Created while the activity is constructed on the main thread, so it posts to the main
     * looper; refreshAppliedMarkers uses it for its delayed repaint.
     */
    Handler handler = new Handler();

    /**
     * Apply-button listener holding the theme that updateActionButton stored; it hands that theme
     * to ThemeApplier, with a separate call for Android O (API 26) and later.
     */
    class ApplyClickListener implements View.OnClickListener {
        private ThemesBeanCall pendingTheme;

        @Override
        public void onClick(View v) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                ThemeApplier.applyOnOreo(ThemeGalleryActivityCall.this, pendingTheme);
            } else {
                ThemeApplier.applyBeforeOreo(ThemeGalleryActivityCall.this, pendingTheme);
            }
        }

        public void setPendingTheme(ThemesBeanCall pendingTheme) {
            this.pendingTheme = pendingTheme;
        }
    }

    class ItemClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // getChildAdapterPosition returns -1 for a view with no adapter position, so this
            // check also drops taps on cards being removed.
            int pos = recyclerView.getChildAdapterPosition(v);
            if (pos <= -1 || pos >= themes.size()) {
                return;
            }
            ThemesBeanCall item = themes.get(pos);
            showAdThenPreview(item, false);
        }
    }

    /**
     * Download-button listener that opens the preview with shouldDownload set to true for the
     * theme stored by updateActionButton.
     */
    class DownloadClickListener implements View.OnClickListener {
        private ThemesBeanCall pendingTheme;

        public void setPendingTheme(ThemesBeanCall pendingTheme) {
            this.pendingTheme = pendingTheme;
        }

        @Override
        public void onClick(View v) {
            showAdThenPreview(pendingTheme, true);
        }
    }

    /**
     * 跳转通知使用权设置，并打开权限引导页
     */
    private void openNotificationAccess() {
        // The system notification-listener settings action is tried first; if no activity handles
        // it, an explicit Settings component with a fragment extra is tried, and any failure there
        // is only printed. FLAG_ACTIVITY_NEW_TASK is needed because both starts go through the
        // application context, not this activity.
        try {
            Intent intent1 = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplicationCall.getAppContext().startActivity(intent1);
        } catch (ActivityNotFoundException e) {
            try {
                Intent intent1 = new Intent();
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.Settings$NotificationAccessSettingsActivity");
                intent1.setComponent(cn);
                intent1.putExtra(":settings:show_fragment", "NotificationAccessSettings");
                BaseApplicationCall.getAppContext().startActivity(intent1);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The guide screen is launched 500 ms after the settings request, from a new main-thread
        // handler, so it starts after the settings screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ThemeGalleryActivityCall.this, PermissionGuideActivityCall.class);
                startActivity(intent);
            }
        }, 500);
    }

    /**
     * 打开权限设置，并打开权限引导页
     */
    private void openPermissionSettings() {
        // Same pattern as openNotificationAccess, but it opens the app's own settings and waits
        // 200 ms before launching the guide screen.
        PermissionGuideUtil.openAppSettings(BaseApplicationCall.getAppContext());
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ThemeGalleryActivityCall.this, PermissionGuideActivityCall.class);
                startActivity(intent);
            }
        }, 200);
    }

    /**
     * 本地是否存在视频主题
     */
    private static boolean hasLocalVideo(ThemesBeanCall theme) {
        // True only when the path mapped from the theme's video URL is non-null and a file exists
        // at it.
        String localPath = ThemePathUtils.getThemePath(theme.getVideo_url());
        if (localPath != null && new File(localPath).exists()) {
            return true;
        }
        return false;
    }

    /**
     * 主题是否生效
     */
    public static boolean isThemeApplied(ThemesBeanCall theme) {
        // The applied theme is identified by the stored applying path; when that is null or empty,
        // the mapped path of the built-in video1Path is compared instead.
        String curUriPath = BaseApplicationCall.getApplyingUriPath();
        if(TextUtils.isEmpty(curUriPath)){
            curUriPath = ThemePathUtils.getThemePath(ThemePaths.video1Path);
        }

        // A match needs the theme's video present locally and its mapped path equal to the current
        // one. Even on a match, a stored path of exactly "" makes the result false, so the default
        // fallback counts only when the stored value is null.
        if (hasLocalVideo(theme) && curUriPath.equals(ThemePathUtils.getThemePath(theme.getVideo_url()))) {
            return !"".equals(BaseApplicationCall.getApplyingUriPath());
        } else {
            return false;
        }
    }

    // ✅ 公共广告展示逻辑封装
    private void showAdThenPreview(ThemesBeanCall theme, boolean shouldDownload) {
        // When the ad switch for this key is on, the preview opens only from the ad's close
        // callback; otherwise it opens at once with the same arguments.
        boolean isAdEnable = AdConfig.getInstance().isAdEnabled(this, "download_ad_show_control_2024");
        if (isAdEnable) {
            showInterstitialAd(new AdListener() {
                @Override
                public void onAdClosed() {
                    openThemePreview(theme, shouldDownload);
                }
            });
        } else {
            openThemePreview(theme, shouldDownload);
        }
    }

    /**
     * Repaints only the applied marker of two cards: the centred one and the one the adapter last
     * recorded as applied. The non-null payload routes to ThemeAdapter's partial bind.
     * selectedPosition is read now but used 200 ms later; it is -1 when no applied card has been
     * bound, and any exception from the notify calls is ignored.
     */
    private void refreshAppliedMarkers() {
        final ThemeAdapter adapter = (ThemeAdapter) recyclerView.getAdapter();
        final int selectedPosition = adapter.getSelectedPosition();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    adapter.notifyItemChanged(currentPosition, 0);
                    adapter.notifyItemChanged(selectedPosition, 0);
                } catch (Exception e) {
                }
            }
        }, 200);
    }

    /**
     * Picks the button label and listener for the card at position. A theme of type 1 or with a
     * local video gets Apply, or Applying with no click listener when it is already applied. Any
     * other theme gets Download. Example: a type-0 theme whose mapped file is missing shows
     * "Download" with statusText unselected. The card click listener is also re-attached on every
     * call.
     */
    private void updateActionButton(int position) {
        ThemesBeanCall theme = themes.get(position);
        if (theme != null) {
            if (theme.getType() == 1 || isDownloaded(theme)) {

                statusText.setSelected(true);
                if (isThemeApplied(theme)) {
                    statusText.setText("Applying");
                    applyButton.setOnClickListener(null);
                } else {
                    statusText.setText("Apply");
                    applyListener.setPendingTheme(theme);
                    applyButton.setOnClickListener(applyListener);
                }

            } else {
                statusText.setSelected(false);
                statusText.setText("Download");
                downloadListener.setPendingTheme(theme);
                applyButton.setOnClickListener(downloadListener);
            }

            adapter.setItemClickListener(itemClickListener);
        } else {
            applyButton.setOnClickListener(null);
            adapter.setItemClickListener(null);
        }
    }

    /**
     * Tapping anywhere on the inflated view acts and closes the dialog. Type 0 opens the app
     * settings, type 1 opens notification access, and any other value only closes it. Touches
     * outside are ignored.
     */
    private void showPermissionDialog(final int type) {
        final Dialog dialog = new Dialog(this, R.style.dialog_style);
        final View permissionView = View.inflate(this, R.layout.dialog_permission_open, null);
        permissionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == 0) {
                    openPermissionSettings();
                } else if (type == 1) {
                    openNotificationAccess();
                }
                dialog.cancel();
            }
        });

        dialog.setContentView(permissionView);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void checkPermissionsAndApply(ThemesBeanCall theme) {
        selectedTheme = theme;
        boolean hasPermission = true;

        // The two checks run independently, so when both are missing, two dialogs are shown, the
        // second above the first.
        if(!CallHelper.hasPhoneAndContactsPermission()){
            hasPermission = false;
            permissionPending = true;
            showPermissionDialog(0);
        }

        boolean hasNLPermission = true;
        if(!isNotificationListenerEnabled()){
            hasNLPermission = false;
            permissionPending = true;
            showPermissionDialog(1);
        }

        // The theme is applied only when both the phone/contacts permissions and notification
        // access are granted.
        // A voice theme then shows the overlay, whose buttons apply it.
        if(hasPermission && hasNLPermission) {
            permissionPending = false;
            applyTheme(theme);
        }
    }

    /**
     * 取一定数量的子集list
     *
     * @param center         从list里选定的中间项
     */
    public static ArrayList<ThemesBeanCall> getCenteredSublist(List<ThemesBeanCall> list, int center,int subListSize) {
        // Worked cases with listSize 10: center 5 and size 4 gives indices 4..7; center 1 and size
        // 5 gives 0..4; center 8 and size 5 gives 5..9.
        int listSize = list.size();
        int startIndex;
        int endIndex;
        ArrayList<ThemesBeanCall> centeredSublist = new ArrayList<>();

        // center must be a valid index of list, even when the whole list will be returned;
        // otherwise an IndexOutOfBoundsException is thrown.
        if (!(list.size() > center && center >= 0)) {
            throw new IndexOutOfBoundsException("center必须处于原始数据中");
        }

        // A list no longer than subListSize is copied whole into the new ArrayList.
        if (listSize <= subListSize) {
            centeredSublist.addAll(list);
        } else {
            int halfSublistSize; // subListSize的一半的大小
            boolean isOdd; // subListSize是否是奇数
            // Both parities give the same half for neighbouring sizes: size 5 gives (5-1)/2 = 2,
            // and size 4 gives 4/2 = 2.
            if ((subListSize & 1) != 0) {
                isOdd = true;
            } else {
                isOdd = false;
            }
            if (isOdd) {
                halfSublistSize = (subListSize -1) / 2;
            } else {
                halfSublistSize = subListSize / 2;
            }
            startIndex = center - halfSublistSize;
            endIndex = center + halfSublistSize;
            // Near the tail the window is pinned to the last subListSize items. Example: center 8,
            // size 5 gives end 10 >= 10, so the range becomes 5..9.
            if (endIndex >= listSize) { // 如果center靠近原始数据的尾部，即所在位置的后面的数据量少于list一半大小的时候
                startIndex = listSize - subListSize;
                endIndex = listSize - 1;
            } else {
                // For an even size the raw window holds subListSize+1 items, so the start moves up
                // by one. Example: center 5, size 4 gives a raw range of 3..7, which becomes 4..7.
                if (!isOdd) { // 当subListSize是偶数的时候，startIndex+1,达到接近中心目的
                    startIndex = startIndex + 1;
                }
                // Near the head the window is pinned to the first subListSize items. Example:
                // center 1, size 5 gives start -1, so the range becomes 0..4.
                if (startIndex < 0) { // 如果起始points小于0, 即所在位置的前面的数据量少于list一半大小的时候
                    startIndex = 0;
                    endIndex = subListSize - 1;
                } else if (endIndex == listSize) {  // 如果终点与原始数据的末尾索引相同
                    endIndex = listSize - 1;
                }
            }
            // endIndex is inclusive, hence the +1 in the bound.
            for (int i = startIndex; i < endIndex + 1; i++) {
                centeredSublist.add(list.get(i));
            }
        }
        return centeredSublist;
    }

    private void openThemePreview(ThemesBeanCall theme, boolean shouldDownload) {
        // Logs an analytics event whose name carries the per-user suffix, then opens the preview
        // with request code 36, which onActivityResult matches.
        FirebaseAnalytics.getInstance(this).logEvent("call_theme_download_times"+ NewUserTracker.getUserSuffix(this), null);
        Intent intent = new Intent(this, ThemePreviewActivityCall.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("theme", theme);
        intent.putExtra("bunder", bundle);
        intent.putExtra("shouldDownload", shouldDownload);
        startActivityForResult(intent, 36);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result carrying a theme closes this screen, and that theme is
        // forwarded unchanged to this activity's caller. A cancelled or theme-less result leaves
        // the gallery open.
        if (requestCode == 36 && resultCode == RESULT_OK && data != null) {
            ThemesBeanCall theme = data.getParcelableExtra("theme_result_string");
            if(theme!=null){
                Intent intent = new Intent();
                intent.putExtra("theme_result_string", (Parcelable) theme);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    private void setupRecyclerView() {
        // At most three cards are laid out, with side cards scaled down to 75%; the snap helper
        // attached below centres a card after a fling.
        ScaleLayoutManager manager = new ScaleLayoutManager.Builder(this, LinearLayoutManager.HORIZONTAL)
                .setMinScale(0.75f)
                .setMaxVisibleItemCount(3)
                .build();

        recyclerView.setLayoutManager(manager);



        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView v, int state) {
                super.onScrollStateChanged(v, state);
                // Only an idle state updates the background, the button and currentPosition.
                // onPageSelected uses its argument, so assigning the field afterwards is enough.
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    RecyclerView.LayoutManager lm = v.getLayoutManager();
                    if (lm instanceof ScaleLayoutManager) {
                        int newSelect = ((ScaleLayoutManager) lm).getCurrentPosition();

                        loadBlurredBackground(newSelect, backgroundView);
                        onPageSelected(newSelect);
                        currentPosition = newSelect;
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
                //水平线性布局，根据中间图片计算前后偏移
                if (lm instanceof LinearLayoutManager) {
                    LinearLayoutManager llm = (LinearLayoutManager) lm;
                    if (!llm.canScrollHorizontally()) {
                        return;
                    }
                    // left is the distance from the RecyclerView's right edge to the left edge of
                    // the last visible card. The first child's width is taken as the card width.
                    int middleView = llm.findLastVisibleItemPosition();
                    float childWidth = llm.getChildAt(0).getWidth();
                    View child = llm.findViewByPosition(middleView);
                    float left = recyclerView.getWidth() - child.getLeft();

                    // Example with width 1080 and card width 800, so sideOffset is 140. If left is
                    // 100, shift = (800-140+100)/800 = 0.95 on the page two before the last
                    // visible card. If left is 300, shift = (300-140)/800 = 0.2 on the page one
                    // before it.
                    if (left < sideOffset) {
                        float shift = (childWidth - sideOffset + left) / childWidth;
                        middleView -= 2;
                        // A negative page only resets the local value and skips the indicator
                        // update, and a left exactly equal to sideOffset updates nothing.
                        if (middleView < 0) {
                            middleView = itemCount;
                        } else {
                            dotIndicator.onPageScrolled(middleView, shift);
                        }

                    } else if (left > sideOffset) {
                        float shift = (left - sideOffset) / childWidth;
                        middleView -= 1;
                        if (middleView < 0) {
                            middleView = itemCount;
                        } else {
                            dotIndicator.onPageScrolled(middleView, shift);
                        }
                    }
                }
            }


        });
        new LinearSnapHelper().attachToRecyclerView(recyclerView);
        // Sizes are handed to the adapter before it is attached, so the first onCreateViewHolder
        // already sees them.
        adapter = new ThemeAdapter(this, themes);
        adapter.setItemHeight(itemHeight);
        adapter.setItemWidth(itemWidth);
        adapter.setItemMargin(itemMargin);
        recyclerView.setAdapter(adapter);
        dotIndicator.attachRecyclerView(recyclerView);
        if(mainThemeIndex!=0){
            recyclerView.scrollToPosition(mainThemeIndex);
            dotIndicator.setSelectedIndex(mainThemeIndex);
        }
        // blurCache has to exist before loadBlurredBackground, which reads it on its first line.
        blurCache = new HashMap<>(itemCount);
        loadBlurredBackground(currentPosition, backgroundView);

    }

    /**
     * Example: a 1080x2340 screen at 3 px per dp gives itemMargin 30, itemWidth 1080-204-90 = 786
     * and itemHeight 2340-198-240-108 = 1794. Since 1794 >= 786/0.5631399 (about 1395.7),
     * itemHeight becomes 1395, and sideOffset = (1080-786)/2 = 147.
     */
    private void computeLayoutSizes() {
        itemCount = themes.size();
        int windowWidth = ScreenUtil.getScreenWidth(this);
        int windowHeight = ScreenUtil.getScreenHeight(this);


        itemMargin = ScreenUtil.dpToPx(this, 10);
        itemWidth = windowWidth - (ScreenUtil.dpToPx(this, 34) * 2) - (ScreenUtil.dpToPx(this, 30));
        itemHeight =
                windowHeight - ScreenUtil.dpToPx(this, 66) -  ScreenUtil.dpToPx(this, 80)  - ScreenUtil.dpToPx(this, 36);

        //四周留边
        if (itemHeight >= (float) itemWidth / 0.5631399f)
            itemHeight = (int) ((float) itemWidth / 0.5631399f);
        else
            itemWidth = Math.min((int) ((float) itemHeight * 0.5631399f), itemWidth);

        sideOffset = (windowWidth - itemWidth) / 2;
    }

    private void bindViews() {
        voiceDismissView = findViewById(R.id.voice_overlay_dismiss);
        voiceOverlay = findViewById(R.id.voice_overlay);
        voiceNoButton = findViewById(R.id.voice_overlay_btn_no);
        voiceYesButton = findViewById(R.id.voice_overlay_btn_yes);
        backgroundView = findViewById(R.id.root);

        closeButton = findViewById(R.id.btn_close);

        recyclerView = findViewById(R.id.recycler_view);
        statusText = findViewById(R.id.apply_status);


        dotIndicator = findViewById(R.id.dot_indicator);

        applyButton = findViewById(R.id.btn_apply);

        // finish is called only from the close callback handed to AdCache, so the screen stays
        // open until that callback fires.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdThen(false, new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        finish();
                    }
                });
            }
        });

    }
    public boolean isDownloaded(ThemesBeanCall theme) {
        // There are three cases. An empty URL with an empty mapped path is not downloaded. An
        // empty URL with a non-empty mapped path counts only if it equals one of the two built-in
        // video paths. Any other theme counts when its mapped file exists.
        if(TextUtils.isEmpty(theme.getVideo_url()) && TextUtils.isEmpty(ThemePathUtils.getThemePath(theme.getVideo_url()))){
            return false;
        }else if(TextUtils.isEmpty(theme.getVideo_url())){
            return (ThemePaths.video1Path.equals(ThemePathUtils.getThemePath(theme.getVideo_url())))||
                    (ThemePaths.video2Path.equals(ThemePathUtils.getThemePath(theme.getVideo_url())));
        }else {
            String localPath = ThemePathUtils.getThemePath(theme.getVideo_url());
            if(localPath != null){
                return new File(localPath).exists();
            }
        }
        return false;

    }

    /**
     * 监测是否开启了通知使用权
     */
    public boolean isNotificationListenerEnabled() {
        String pkgName = BaseApplicationCall.getAppContext().getPackageName();
        // The secure setting lists the enabled listener components; access counts as granted when
        // this package name appears anywhere in it, and a missing setting means false.
        final String flat = Settings.Secure.getString(BaseApplicationCall.getAppContext().getContentResolver(), "enabled_notification_listeners");
        if (flat != null) {
            return flat.contains(pkgName);
        }
        return false;
    }

    public void loadBlurredBackground(final int index, final View view) {
        // A cache hit sets the background immediately. On a miss, the stale key is dropped and the
        // thumbnail is loaded through Glide, then blurred with arguments 20 and 0.5f. isDestroyed
        // is checked both before the request and when the bitmap arrives. A blur failure is
        // swallowed, leaving the previous background in place.
        final SoftReference<BitmapDrawable> softDrawable = blurCache.get(String.valueOf(index));
        if (softDrawable != null && softDrawable.get() != null) {
            view.setBackground(softDrawable.get());
        } else {
            blurCache.remove(String.valueOf(index));

            if (!isDestroyed()) {
                Glide.with(this).asBitmap().load(themes.get(index).getSmall_image_url()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                  Transition<? super Bitmap> glideAnimation) {

                        if(!isDestroyed()){
                            try {
                                Bitmap bitmap = FastBlur.blur(ThemeGalleryActivityCall.this, resource, 20, 0.5f);
                                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                                blurCache.put(String.valueOf(index), new SoftReference<BitmapDrawable>(drawable));

                                view.setBackground(drawable);
                            } catch (Throwable t) {

                            }
                        }

                    }

                });
            }
        }
    }

    public void applyTheme(ThemesBeanCall theme) {
        // The argument is not read; the voice flag comes from selectedTheme. A value of 0 applies
        // right away with voice off, and any other value shows the overlay so the user can choose.
        if(selectedTheme.getIs_voice()==0){
            BaseApplicationCall.setUseVideoVoice(false);
            applyThemeAndFinish();
        } else {
            showVoiceOverlay();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_theme_gallery);

        Intent intent = getIntent();
        if (intent != null) {
            // When an intent is present, it must carry the "intent_bundle" extra holding the theme
            // list and start index; the centred position starts on that same index.
            Bundle bundle = intent.getBundleExtra("intent_bundle");
            themes = bundle.getParcelableArrayList("theme_beans_extra");
            mainThemeIndex = bundle.getInt("main_theme_show_index");
            currentPosition = mainThemeIndex;
        }
        // 点击后广告
        boolean isAdEnable = AdConfig.getInstance().isAdEnabled(this, "click_ad_show_control_2024");
        // If the entry-ad switch is on, a cached ad is shown as the screen opens.
        if(isAdEnable) {
            AdCache.getInstance().show(this);
        }

        // Order matters: the views must exist and the card sizes must be computed before
        // setupRecyclerView builds the adapter and indicator.
        bindViews();
        computeLayoutSizes();
        setupRecyclerView();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are forwarded to ThemeApplier together with this activity.
        ThemeApplier.onPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 返回时刷新列表项并更新按钮状态
        if(recyclerView!=null ) {
            refreshAppliedMarkers();
            onPageSelected(currentPosition);
        }

    }

    /**
     * Card holder; appliedMark is bound to the view with id theme_thumbnail.
     */
    static class ThemeViewHolder extends RecyclerView.ViewHolder {

        public ImageView appliedMark;
        public TextView titleText;
        public View voiceIcon;

        public ThemeViewHolder(View itemView) {
            super(itemView);

            appliedMark = itemView.findViewById(R.id.theme_thumbnail);
            titleText = itemView.findViewById(R.id.theme_text);
            voiceIcon = itemView.findViewById(R.id.theme_voice_icon);
        }
    }

    /**
     * Shares the activity's theme list rather than copying it. Item sizes must be set before the
     * first card is created.
     */
    static class ThemeAdapter extends RecyclerView.Adapter<ThemeViewHolder> {
        private int itemWidth, itemHeight, itemMargin;

        private List<ThemesBeanCall> themes;
        private Context context;
        private ItemClickListener itemClickListener;
        /**
         * Position of the last fully bound card whose theme was applied, or -1 until such a card
         * is bound.
         */
        private int selectedPosition = -1;

        public int getSelectedPosition() {
            return selectedPosition;
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        public void setItemMargin(int itemMargin) {
            this.itemMargin = itemMargin;
        }

        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
        }

        public void setItemClickListener(ItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        public ThemeAdapter(Context context, List<ThemesBeanCall> themes) {
            this.context = context;
            this.themes = themes;
        }

        @Override
        public ThemeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_card, parent, false);
            ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();

            // Every card is forced to itemWidth by itemHeight, whether or not inflation produced
            // layout params.
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
                itemView.setLayoutParams(layoutParams);
            } else {
                layoutParams.width = itemWidth;
                layoutParams.height = itemHeight;
            }

            ThemeViewHolder themeViewHolder = new ThemeViewHolder(itemView);
            // The click listener is installed once per holder and forwards to whatever listener is
            // current, so setItemClickListener affects cards already created; with null, taps do
            // nothing.
            themeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ThemeAdapter.this.itemClickListener != null) {
                        ThemeAdapter.this.itemClickListener.onClick(v);
                    }
                }
            });
            return themeViewHolder;
        }

        @Override
        public void onBindViewHolder(final ThemeViewHolder holder, int position, List<Object> payloads) {
            // An empty payload means a full bind; any payload, such as the 0 sent by
            // refreshAppliedMarkers, only toggles the applied marker.
            if (payloads.isEmpty()) {
                onBindViewHolder(holder, position);
            } else {
                ThemesBeanCall phoneFlash = themes.get(position);
                if (isThemeApplied(phoneFlash)) {
                    holder.appliedMark.setVisibility(View.VISIBLE);
                } else {
                    holder.appliedMark.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onBindViewHolder(final ThemeViewHolder holder, int position) {
            ThemesBeanCall phoneFlash = themes.get(position);
            // The image is loaded at card size, centre-cropped and rounded with itemMargin as the
            // corner radius, then set as the card's background when ready.
            Glide.with(context).load(phoneFlash.getSmall_image_url())
                    .apply(new RequestOptions()
                            .override(itemWidth, itemHeight)
                            .transform(new CenterCrop(), new RoundedCorners(itemMargin)))
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable,
                                      Transition<? super Drawable> glideAnimation) {
                                holder.itemView.setBackground(drawable);
                        }
                    });

            holder.titleText.setText(phoneFlash.getItem_name());
            if (isThemeApplied(phoneFlash)) {
                holder.appliedMark.setVisibility(View.VISIBLE);
                // A fully bound applied card records its position for refreshAppliedMarkers; a
                // card that is not applied leaves the recorded value unchanged.
                selectedPosition = holder.getAdapterPosition();
            } else {
                holder.appliedMark.setVisibility(View.INVISIBLE);
            }
            if (phoneFlash.getIs_voice() == 0) {
                holder.voiceIcon.setVisibility(View.GONE);
            } else {
                holder.voiceIcon.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public int getItemCount() {
            return themes == null ? 0 : themes.size();
        }
    }

    public void onPageSelected(int position) {
        updateActionButton(position);
    }

    @Override
    public void onBackPressed() {
        // Back does not call super; the screen finishes only from the ad's close callback.
        showAdThen(true, new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                finish();
            }
        });
    }

    private void showAdThen(boolean b, AdListener aListener) {
        // Wraps aListener in a new listener that forwards the close event when aListener is
        // non-null; the boolean is not read.
        showInterstitialAd(new AdListener() {
                @Override
                public void onAdClosed() {
                    if(aListener!=null){
                        aListener.onAdClosed();
                    }

                }
            });
    }

    /**
     * 点击后广告
     */
    public void showInterstitialAd(AdListener listener) {
        AdCache.getInstance().showWithListener(this, listener);
    }

    // 展示广告后应用主题并返回结果
    public void applyThemeAndFinish() {
        // After the ad closes, this logs the event, stores the selected theme's URL as the
        // applying path that isThemeApplied reads, and returns the theme as the result before
        // finishing.
        showAdThen(true,new AdListener(){

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("call_theme_apply_times"+NewUserTracker.getUserSuffix(getApplicationContext()), null);
                BaseApplicationCall.setApplyingUriPath(selectedTheme.getVideo_url());
                Intent intent = new Intent();
                intent.putExtra("theme_result_string", (Parcelable) selectedTheme);
                ThemeGalleryActivityCall.this.setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * onApplyClick and onThemeClick both run the same permission check before applying.
     */
    public void onApplyClick(ThemesBeanCall selectedTheme){
        checkPermissionsAndApply(selectedTheme);
    }

    public void onThemeClick(ThemesBeanCall theme) {
        checkPermissionsAndApply(theme);

    }

    public void showVoiceOverlay() {
        voiceOverlay.setVisibility(View.VISIBLE);
        // Listeners are set again each time the overlay is shown. Dismiss hides it without
        // applying, while the no and yes buttons set the voice flag first and then apply.
        voiceDismissView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voiceOverlay.setVisibility(View.GONE);
            }
        });
        voiceNoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplicationCall.setUseVideoVoice(false);
                applyThemeAndFinish();

            }
        });
        voiceYesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseApplicationCall.setUseVideoVoice(true);
                applyThemeAndFinish();
            }
        });
    }

}
