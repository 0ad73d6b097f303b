/*
 * Prints a readable trace of app start instead of testing details: the application class, the main
 * process flag, the theme folder and the applied theme. It then shows the launcher screen, ends
 * its videos, advances the clock and shows the screen it opens next. show builds each screen from
 * its intent and prints its visible text, and views flattens the view tree for both printing and
 * finding videos. The only hard check is that the launcher opens Main2ActivityCall.
 */
package com.eltaria.flash.colorphone.fast.callerscreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.common.ThemePaths;

/**
 * The start command (README, "Running the app"): starts the app as Android does, in its main
 * process: the Application from the manifest, then the LAUNCHER activity; lets the intro video
 * end, waits 1.5 s and prints what each screen shows and which screen opens next.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = MainProcess.startApp();
        // The theme folder is listed and sorted so the printout is stable from run to run.
        String[] themes = new File(ThemePaths.themeDir).list();
        Arrays.sort(themes);
        System.out.println("App started: " + app.getClass().getName() + ", main process: " + BaseApplicationCall.isMainProcess);
        System.out.println("  theme folder: " + Arrays.toString(themes));
        System.out.println("  applied theme: " + BaseApplicationCall.getApplyingUriPath());

        // The intent for the activity the manifest marks as LAUNCHER.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launcher = show(launch);
        for (View v : views(launcher.getWindow().getDecorView())) {
            if (v instanceof VideoView) {
                System.out.println("  video " + shadowOf((VideoView) v).getVideoURIString() + " ends");
                // Calls each video's completion listener directly to end it, so whatever the
                // launcher does after the video runs.
                shadowOf((VideoView) v).getOnCompletionListener().onCompletion(null);
            }
        }
        // Advances 1.5 s of main looper time so delayed navigation runs.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(launcher).getNextStartedActivity();
        System.out.println("  1.5 s later it opens " + next.getComponent().getShortClassName()
                + ((next.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 ? " (SINGLE_TOP)" : "")
                + (launcher.isFinishing() ? " and closes" : ""));
        // The one assertion: the launcher must open Main2ActivityCall.
        assertEquals(app.getPackageName() + ".call_functions.main.Main2ActivityCall", next.getComponent().getClassName());
        Activity main = show(next);
        Intent after = shadowOf(main).getNextStartedActivity();
        System.out.println("  next screen: " + (after == null ? "none" : after.getComponent().getShortClassName()));
    }

    private static Activity show(Intent intent) throws Exception {
        // Loads the activity class named in the intent, so any screen can be built with the intent
        // that started it.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("Screen " + screen.getSimpleName() + " shows:");
        for (View v : views(activity.getWindow().getDecorView())) {
            // Prints only visible TextViews with text, which also covers subclasses such as
            // buttons.
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                System.out.println("  \"" + ((TextView) v).getText() + "\"");
            }
        }
        return activity;
    }

    /**
     * Depth first, each view before its children, collecting the whole tree.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }
}
