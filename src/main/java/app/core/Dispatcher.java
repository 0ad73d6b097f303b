/*
 * Keeps a settings store, a rate repository and an event logger given at construction, together
 * with a Handler tied to the main looper.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import image.transform.EventLogger;

import data.RateRepository;

import settings.SettingsStore;

public final class Dispatcher {
    private final SettingsStore hostStore;
    private final RateRepository rateStore;
    private final EventLogger eventSink;
    /**
     * Bound to the main thread's looper whichever thread builds the Dispatcher, so anything posted
     * to it runs on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Dispatcher(SettingsStore hostStore, RateRepository rateStore, EventLogger eventSink) {
        this.hostStore = hostStore;
        this.rateStore = rateStore;
        this.eventSink = eventSink;
    }

}
