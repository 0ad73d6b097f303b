/*
 * Does for androidx fragments what LifecycleActivity does for activities. Each override calls
 * super and then overwrites state, so state names the latest callback reached. onPause is not
 * tracked, so a paused fragment still reads 3 until onStop.
 */
package app.connect;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A fragment that records how far its own lifecycle has got (1 created, 2 started, 3 resumed,
 * 4 stopped, 5 destroyed) and the bundle it was created with, for
 * FragmentLifecycleCallbackRunnable.
 */
public class LifecycleFragment extends Fragment {
    private int state;
    private Bundle savedBundle;

    /**
     * Static and package-private, so only app.connect code reads it. The value is 0 before
     * onCreate has run.
     */
    static int getState(LifecycleFragment owner) {
        return owner.state;
    }

    static Bundle getSavedBundle(LifecycleFragment owner) {
        return owner.savedBundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        state = 1;
        // Null unless the fragment is being recreated from saved state.
        savedBundle = savedInstanceState;
    }

    @Override
    public void onStart() {
        super.onStart();
        state = 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        state = 3;
    }

    @Override
    public void onStop() {
        super.onStop();
        state = 4;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        state = 5;
    }
}
