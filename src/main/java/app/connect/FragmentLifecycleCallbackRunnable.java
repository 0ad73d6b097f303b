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
        // threshold reached adds one more call. Example: state 5 runs f, j, h, k, then g.
        if (LifecycleFragment.getState(owner) > 0) {
            LifecycleCallback LifecycleCallback2 = this.callback;
            // Only the sub-bundle stored under this callback's key is passed on; null when the
            // owner saved nothing.
            Bundle bundle = LifecycleFragment.getSavedBundle(owner) != null ? LifecycleFragment.getSavedBundle(owner).getBundle(this.key) : null;
            LifecycleCallback2.f(bundle);
        }
        if (LifecycleFragment.getState(this.owner) >= 2) {
            this.callback.j();
        }
        if (LifecycleFragment.getState(this.owner) >= 3) {
            this.callback.h();
        }
        if (LifecycleFragment.getState(this.owner) >= 4) {
            this.callback.k();
        }
        if (LifecycleFragment.getState(this.owner) >= 5) {
            this.callback.g();
        }
    }
}
