package app.connect;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.LifecycleCallback;

final class LifecycleCallbackRunnable implements Runnable {
    final String key;
    final LifecycleCallback callback;
    final LifecycleActivity owner;
    LifecycleCallbackRunnable(LifecycleActivity owner, LifecycleCallback lifecycleCallback, String key) {
        this.owner = owner;
        this.callback = lifecycleCallback;
        this.key = key;
    }

    // Replays the lifecycle stages the owner has already reached on the newly added callback
    @Override
    public final void run() {
        // State is re-read before each step, and each higher threshold adds one later call in
        // fixed order. Example: state 3 runs onCreate, onStart, onResume.
        if (LifecycleActivity.getState(owner) > 0) {
            // The callback gets only its own sub-bundle stored under key, or null when no state
            // was saved.
            Bundle bundle = LifecycleActivity.getSavedBundle(owner) != null ? LifecycleActivity.getSavedBundle(owner).getBundle(this.key) : null;
            this.callback.onCreate(bundle);
        }
        if (LifecycleActivity.getState(this.owner) >= 2) {
            this.callback.onStart();
        }
        if (LifecycleActivity.getState(this.owner) >= 3) {
            this.callback.onResume();
        }
        if (LifecycleActivity.getState(this.owner) >= 4) {
            this.callback.onStop();
        }
        if (LifecycleActivity.getState(this.owner) >= 5) {
            this.callback.onDestroy();
        }
    }
}
