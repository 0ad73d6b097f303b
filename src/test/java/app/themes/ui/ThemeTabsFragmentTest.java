/*
 * Drives the main screen's theme tabs end to end. showTabs loads the theme list as app start does,
 * waits until loading stops, builds Main2ActivityCall and finds the ThemeTabsFragment, its first
 * ThemeListFragment child and that child's grid. Tests then check the grid's items and spacing,
 * taps that open ThemeGalleryActivityCall with the theme list and tapped index, the permission
 * request that comes first, and how the list handles a dead server, refresh, tap to load and a
 * cache filled while offline. await lets background loading and main looper work advance in turns.
 */
package app.themes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main.Main2ActivityCall;
import com.eltaria.flash.colorphone.fast.callerscreen.ui.ThemeGalleryActivityCall;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.common.MaterialServer;
import app.common.PrefUtils;
import app.common.ThemesListHelper;
import util.ScreenUtil;

@RunWith(RobolectricTestRunner.class)
public class ThemeTabsFragmentTest {
    private ActivityController<Main2ActivityCall> controller;
    private FragmentActivity activity;
    private ThemeListFragment list;
    private RecyclerView grid;

    /**
     * Alternates 50 ms of main looper time with a 20 ms sleep, for up to 200 rounds, so posted UI
     * work and background threads both progress; the final assert fails if the condition never
     * held.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /** Loads the theme list as the app start does, then opens the main screen with its tabs. */
    private View showTabs() throws Exception {
        ThemesListHelper helper = ThemesListHelper.getInstance(BaseApplicationCall.getAppContext());
        helper.load();
        await(() -> !helper.isLoading());
        controller = Robolectric.buildActivity(Main2ActivityCall.class).setup();
        activity = controller.get();
        // Runs posted work so the fragments are attached before they are looked up.
        ShadowLooper.idleMainLooper();
        ThemeTabsFragment tabs = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ThemeTabsFragment) tabs = (ThemeTabsFragment) f;
        }
        // The first child fragment is taken as the list shown first.
        list = (ThemeListFragment) tabs.getChildFragmentManager().getFragments().get(0);
        grid = list.getView().findViewById(R.id.recyclerView);
        return tabs.getView();
    }

    private Intent startedGallery() {
        // Takes the next started activity off the shadow's queue, so each call consumes one start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ThemeGalleryActivityCall.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void gridShowsBuiltInAndServedThemesAndOpensTheGallery() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            MaterialServer.pointAppAt(server.url);
            View tabs = showTabs();
            // Once the list has loaded, the tab bar is expected hidden and the loading view gone.
            assertEquals(View.GONE, tabs.findViewById(R.id.tab_layout).getVisibility());
            assertEquals(View.GONE, list.getView().findViewById(R.id.loadingView).getVisibility());
            // Two built-in plus three served themes give five items in two columns.
            assertEquals(5, grid.getAdapter().getItemCount());
            assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
            // Expected decoration: 5 dp on the left and top of every item and on the right only in
            // the second column, so item 0 has right 0 and item 1 right space.
            int space = ScreenUtil.dpToPx(activity, 5);
            View first = grid.getLayoutManager().findViewByPosition(0);
            View second = grid.getLayoutManager().findViewByPosition(1);
            assertEquals(space, grid.getLayoutManager().getLeftDecorationWidth(first));
            assertEquals(space, grid.getLayoutManager().getTopDecorationHeight(first));
            assertEquals(0, grid.getLayoutManager().getRightDecorationWidth(first));
            assertEquals(space, grid.getLayoutManager().getRightDecorationWidth(second));
            assertEquals("aurora", ((TextView) grid.getLayoutManager().findViewByPosition(2).findViewById(R.id.item_name)).getText().toString());

            grid.getLayoutManager().findViewByPosition(2).performClick();
            Intent gallery = startedGallery();
            // The gallery receives every theme plus the tapped position 2 inside the intent_bundle
            // extra.
            Bundle extras = gallery.getBundleExtra("intent_bundle");
            ArrayList<ThemesBeanCall> themes = extras.getParcelableArrayList("theme_beans_extra");
            assertEquals(5, themes.size());
            assertEquals(2, extras.getInt("main_theme_show_index"));

            // The gallery applies "sunset" and returns RESULT_OK: the grid scrolls to it.
            BaseApplicationCall.setApplyingUriPath(themes.get(4).getVideo_url());
            // Item 4 starts below the visible area; after RESULT_OK and 300 ms of looper time it
            // is the last visible item.
            assertTrue(((GridLayoutManager) grid.getLayoutManager()).findLastVisibleItemPosition() < 4);
            shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, null);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).findLastVisibleItemPosition());
        }
    }

    @Test
    public void belowApi33TheStoragePermissionComesFirst() throws Exception {
        try (MaterialServer server = new MaterialServer()) {
            MaterialServer.pointAppAt(server.url);
            showTabs();
            // Index 3 is the second served theme.
            ThemesBeanCall theme = ThemesListHelper.getInstance(activity).getThemes().get(3);
            ThemePermissionHelper.openThemeWithPermission(list, theme);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
            // Takes one queued start, if any, off the queue so startedGallery checks the start
            // caused by the grant.
            shadowOf(activity).getNextStartedActivity();
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            // After the grant the gallery opens at the chosen index 3.
            assertEquals(3, startedGallery().getBundleExtra("intent_bundle").getInt("main_theme_show_index"));
        }
    }

    @Test
    public void serverDownRefreshToastsThenTapToLoadFetches() throws Exception {
        MaterialServer server = new MaterialServer();
        // Keeps the port so a new server can later listen on the same address.
        String port = server.url.substring(server.url.lastIndexOf(':') + 1);
        // Closing at once leaves the app pointed at a dead port.
        server.close();
        MaterialServer.pointAppAt(server.url);
        showTabs();
        // Only the two built-in themes show, with the tap-to-load view visible and a toast for the
        // failed load.
        assertEquals(2, grid.getAdapter().getItemCount());
        View tapToLoad = list.getView().findViewById(R.id.loadingView);
        assertEquals(View.VISIBLE, tapToLoad.getVisibility());
        await(() -> ShadowToast.shownToastCount() > 0);
        // Resets the toast count so the next wait sees only the refresh toast.
        ShadowToast.reset();

        SmartRefreshLayout refresh = list.getView().findViewById(R.id.refreshLayout);
        refresh.autoRefresh();
        // Waits for both a new toast and the refresh layout returning to idle.
        await(() -> ShadowToast.shownToastCount() > 0 && refresh.getState() == RefreshState.None);
        assertEquals("the network is unstable. Please try again later...", ShadowToast.getTextOfLatestToast());

        // A server on the old port makes the same URL reachable again.
        try (MaterialServer again = new MaterialServer("--port", port)) {
            tapToLoad.performClick();
            tapToLoad.performClick();
            await(() -> grid.getAdapter().getItemCount() == 5);
            // Two quick taps show only one Loading dialog, which is no longer showing once five
            // items are listed.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
            Dialog loading = ShadowDialog.getLatestDialog();
            assertEquals("Loading...", ((TextView) loading.findViewById(R.id.text)).getText().toString());
            assertTrue(!loading.isShowing());
        }
    }

    @Test
    public void offlineResumeShowsThemesCachedMeanwhile() throws Exception {
        // Port 9 on loopback and no active network, so the first load cannot fetch anything.
        MaterialServer.pointAppAt("http://127.0.0.1:9");
        shadowOf((ConnectivityManager) BaseApplicationCall.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        showTabs();
        assertEquals(2, grid.getAdapter().getItemCount());

        // Fills the cache with a fresh load time while the screen is open and reloads; the grid
        // picks it up on pause and resume, giving two built-ins plus cached.
        PrefUtils.putString("theme_style_json", "{\"status\":1,\"data\":[{\"conf\":[{\"material\":{\"item_name\":\"cached\"}}]}]}");
        PrefUtils.putLong("theme_style_loadtime", System.currentTimeMillis());
        ThemesListHelper.getInstance(activity).loadThemes(null);
        controller.pause().resume();
        assertEquals(3, grid.getAdapter().getItemCount());
    }
}
