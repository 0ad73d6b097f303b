/*
 * Tells whether a service of a given class is running by scanning every entry that ActivityManager
 * reports and matching fully qualified class names exactly. The context and ActivityManager are
 * looked up once, when the class loads.
 */
package app.common;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;

public class ServiceUtils {
    private static Context context = BaseApplicationCall.getAppContext();
    private static ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    public static boolean isServiceRunning(Class<? extends Service> serviceClass) {
        for (ActivityManager.RunningServiceInfo runningServiceInfo :
                activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (runningServiceInfo.service.getClassName().equals(serviceClass.getName())) {
                return true;
            }
        }
        return false;
    }
}
