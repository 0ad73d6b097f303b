/*
 * Tests Main2ActivityCall while the device reports no network. It covers the layout (toolbar,
 * ThemeTabsFragment, tab custom views, settings button) and the jump intent that opens
 * ThemeGalleryActivityCall at a given theme, both at creation and through onNewIntent. It also
 * covers the update dialog driven by AdConfig values, and the copy of remote-config values into
 * the sp_ad_config and sp_update preference files. start builds the activity and drains the main
 * looper, so work posted during creation has run before any assertion.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_functions.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;


import androidx.fragment.app.Fragment;

import com.eltaria.flash.colorphone.fast.callerscreen.R;
import com.eltaria.flash.colorphone.fast.callerscreen.call_bean.ThemesBeanCall;
import com.eltaria.flash.colorphone.fast.callerscreen.ui.ThemeGalleryActivityCall;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import app.common.AppPrefs;
import app.common.ThemesListHelper;
import app.config.AdConfig;
import app.config.RemoteConfigManager;
import app.themes.ui.ThemeTabsFragment;

@RunWith(RobolectricTestRunner.class)
public class Main2ActivityCallTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void offline() {
        // A null active network makes every test run as offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private ActivityController<Main2ActivityCall> start(Intent intent) {
        ActivityController<Main2ActivityCall> c = Robolectric.buildActivity(Main2ActivityCall.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void mainScreenHasToolbarTabsAndSettingsButton() {
        Main2ActivityCall a = start(null).get();
        assertNotNull(a.getSupportActionBar());
        boolean tabsPage = false;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) tabsPage |= f instanceof ThemeTabsFragment;
        assertTrue(tabsPage);
        TabLayout tabs = a.findViewById(R.id.tablayout);
        assertNotNull(tabs.getTabAt(0).getCustomView().findViewById(R.id.tabview_img));

        a.findViewById(R.id.set_iv).performClick();
        assertEquals(SettingActivityCall.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Reads which theme the gallery was opened at. It checks the target class and request code 35,
     * then indexes the parcelled list with main_theme_show_index.
     */
    private static String galleryThemeName(ShadowActivity.IntentForResult started) {
        assertEquals(ThemeGalleryActivityCall.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(35, started.requestCode);
        Bundle b = started.intent.getBundleExtra("intent_bundle");
        ArrayList<ThemesBeanCall> themes = b.getParcelableArrayList("theme_beans_extra");
        return themes.get(b.getInt("main_theme_show_index")).getItem_name();
    }

    @Test
    public void jumpIntentOpensGalleryAtThatTheme() {
        // load() fills the helper's list before the activity resolves positions; in that list
        // index 0 is Love and index 1 is Marquee.
        ThemesListHelper.getInstance(app).load();
        Intent jump = new Intent(app, Main2ActivityCall.class)
                .putExtra("new_intent_action", "jump_diversion_position")
                .putExtra("position_diversion_jump_to", 1);
        ActivityController<Main2ActivityCall> c = start(jump);
        ShadowActivity shadow = shadowOf(c.get());
        assertEquals("Marquee", galleryThemeName(shadow.getNextStartedActivityForResult()));

        // newIntent delivers onNewIntent to the running activity, so the same instance must open
        // the gallery again.
        c.newIntent(new Intent(jump).putExtra("position_diversion_jump_to", 0));
        assertEquals("Love", galleryThemeName(shadow.getNextStartedActivityForResult()));
        // an index outside the list opens nothing
        c.newIntent(new Intent(jump).putExtra("position_diversion_jump_to", 99));
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void updateDialogShownWhenConfiguredVersionIsNewer() {
        // The stored version 2 is newer than the app's, so the dialog appears on start, with the
        // key_update_info text as its title.
        AdConfig.getInstance().saveUpdateValue(app, "new_version_warm", "2");
        AdConfig.getInstance().saveUpdateValue(app, "key_update_info", "Version 2 is out");
        Main2ActivityCall a = start(null).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Version 2 is out", ((TextView) dialog.findViewById(R.id.id_item_title)).getText().toString());

        // The update button opens this package's store page and dismisses the dialog.
        dialog.findViewById(R.id.id_update).performClick();
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(a).getNextStartedActivity().getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void remoteConfigValuesAreCopiedIntoAdConfigPrefs() throws Exception {
        // The remote values come from a properties file whose path is passed in the
        // remoteconfig.file system property. rate_user is written with an empty value.
        File values = File.createTempFile("remote", ".properties");
        try (FileWriter w = new FileWriter(values)) {
            w.write("rate_rate=77\nnew_version_warm=9\nback_admob_id_newuser=ca-app-1\nrate_user=\n");
        }
        // A stored rate_user of 3 lets the last assertion show that an empty remote value does not
        // overwrite it.
        AdConfig.getInstance().saveAdConfig(app, "rate_user", "3");
        System.setProperty("remoteconfig.file", values.getPath());
        // the manager is a process-wide singleton holding the first caller's context
        ReflectionHelpers.setStaticField(RemoteConfigManager.class, "instance", null);
        try {
            start(null);
        } finally {
            // The property and file are removed even if start throws, so no other test reads them.
            System.clearProperty("remoteconfig.file");
            values.delete();
        }
        assertEquals("77", AppPrefs.getString(app, "sp_ad_config", "rate_rate"));
        assertEquals("ca-app-1", AppPrefs.getString(app, "sp_ad_config", "back_admob_id_newuser"));
        // new_version_warm lands in sp_update rather than sp_ad_config, so the copy sends keys to
        // two preference files.
        assertEquals("9", AppPrefs.getString(app, "sp_update", "new_version_warm"));
        // an empty remote value keeps the stored one
        assertEquals("3", AppPrefs.getString(app, "sp_ad_config", "rate_user"));
    }
}
