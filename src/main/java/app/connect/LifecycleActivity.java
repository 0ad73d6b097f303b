/*
 * Each lifecycle override calls super first and then overwrites state, so the value always names
 * the latest callback reached. Pause is not tracked, so a paused activity still reads 3 until
 * onStop.
 */
package app.connect;

import android.app.Activity;
import android.os.Bundle;

/**
 * An activity that records how far its own lifecycle has got (1 created, 2 started, 3 resumed,
 * 4 stopped, 5 destroyed) and the bundle it was created with, for LifecycleCallbackRunnable.
 */
public class LifecycleActivity extends Activity {
    private int state;
    private Bundle savedBundle;

    /**
     * Static and package-private, so only app.connect code reads it. The value is 0 until onCreate
     * runs.
     */
    static int getState(LifecycleActivity owner) {
        return owner.state;
    }

    static Bundle getSavedBundle(LifecycleActivity owner) {
        return owner.savedBundle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
        // Null on a fresh start; non-null only when the activity is recreated from saved state.
        savedBundle = savedInstanceState;
    }

    @Override
    protected void onStart() {
        super.onStart();
        state = 2;
    }

    @Override
    protected void onResume() {
        super.onResume();
        state = 3;
    }

    @Override
    protected void onStop() {
        super.onStop();
        state = 4;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        state = 5;
    }
}
