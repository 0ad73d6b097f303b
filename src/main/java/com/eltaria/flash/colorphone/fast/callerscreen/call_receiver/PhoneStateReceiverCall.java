package com.eltaria.flash.colorphone.fast.callerscreen.call_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The call-state receiver (PHONE_STATE and NEW_OUTGOING_CALL).
 */
public class PhoneStateReceiverCall extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
