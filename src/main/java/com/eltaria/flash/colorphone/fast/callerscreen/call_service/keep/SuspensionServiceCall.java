package com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by the application below API 26.
 */
public class SuspensionServiceCall extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
