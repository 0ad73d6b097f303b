package com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep;

import android.service.notification.NotificationListenerService;

/**
 * The notification listener whose access lets CallHelper reach the call's media session.
 */
public class MyNotificationListenerServiceCall extends NotificationListenerService {
}
