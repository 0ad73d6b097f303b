/*
 * Wraps a non-null Activity and exposes it either as a plain Activity or as a FragmentActivity.
 */
package app.connect;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.internal.Preconditions;

public class ActivityHost {
    private final Object host;
    public ActivityHost(Activity activity) {
        Preconditions.checkNotNull(activity, "Activity must not be null");
        this.host = activity;
    }

    /**
     * The only constructor takes an Activity, so this always returns true.
     */
    public final boolean isActivity() {
        return this.host instanceof Activity;
    }


    public final boolean isFragmentActivity() {
        return this.host instanceof FragmentActivity;
    }

    public final Activity getActivity() {
        return (Activity)this.host;
    }


    /**
     * Casts without a check, so call isFragmentActivity first; a plain Activity throws
     * ClassCastException here.
     */
    public final FragmentActivity getFragmentActivity() {
        return (FragmentActivity)this.host;
    }
}
