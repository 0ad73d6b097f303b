package app.connect;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class FragmentLifecycleCallbackRunnable implements Runnable {
    final LifecycleCallback callback;
    final String key;
    final LifecycleFragment owner;


    FragmentLifecycleCallbackRunnable(LifecycleFragment owner, LifecycleCallback lifecycleCallback, String key) {
        this.owner = owner;
        this.callback = lifecycleCallback;
        this.key = key;
    }

    // Replays the lifecycle stages the owner has already reached on the newly added callback
    @Override
    public final void run() {
        // Same replay as the activity version: the state is checked again before every step. Each
        // threshold reached adds one more call. Example: state 5 runs onCreate through onDestroy.
        if (LifecycleFragment.getState(owner) > 0) {
            // Only the sub-bundle stored under this callback's key is passed on; null when the
            // owner saved nothing.
            Bundle bundle = LifecycleFragment.getSavedBundle(owner) != null ? LifecycleFragment.getSavedBundle(owner).getBundle(this.key) : null;
            this.callback.onCreate(bundle);
        }
        if (LifecycleFragment.getState(this.owner) >= 2) {
            this.callback.onStart();
        }
        if (LifecycleFragment.getState(this.owner) >= 3) {
            this.callback.onResume();
        }
        if (LifecycleFragment.getState(this.owner) >= 4) {
            this.callback.onStop();
        }
        if (LifecycleFragment.getState(this.owner) >= 5) {
            this.callback.onDestroy();
        }
    }
}
