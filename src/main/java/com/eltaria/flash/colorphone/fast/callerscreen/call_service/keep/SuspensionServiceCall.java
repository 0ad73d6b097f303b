/*
 * Registers a PhoneStateReceiverCall at runtime in onCreate and unregisters it in onDestroy, so
 * the receiver lives exactly as long as the service instance. START_STICKY asks the system to
 * recreate the service after killing it, and onCreate then registers the receiver again. Binding
 * is not offered.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.eltaria.flash.colorphone.fast.callerscreen.call_receiver.PhoneStateReceiverCall;

/**
 * Started by the application below API 26. While it runs it keeps a call-state receiver
 * registered, and it asks to be restarted if the system stops it.
 */
public class SuspensionServiceCall extends Service {
    private PhoneStateReceiverCall phoneStateReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        phoneStateReceiver = new PhoneStateReceiverCall();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
        // The high priority puts this receiver early among the ordered receivers of
        // NEW_OUTGOING_CALL.
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        registerReceiver(phoneStateReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Nothing is done per start: all the work is the registration made in onCreate.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate, which also set the field, so it is not null
        // here.
        unregisterReceiver(phoneStateReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
