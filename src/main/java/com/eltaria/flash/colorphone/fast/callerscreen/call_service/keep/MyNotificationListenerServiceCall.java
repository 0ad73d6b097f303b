package com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener the user enables under notification access. Nothing is read from the
 * notifications: while this component is an enabled listener, CallHelper may ask
 * MediaSessionManager.getActiveSessions for the telecom session and press its headset key.
 */
public class MyNotificationListenerServiceCall extends NotificationListenerService {
}
