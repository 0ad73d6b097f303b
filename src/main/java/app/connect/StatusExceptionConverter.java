/*
 * Turns a Status into an exception by delegating to ApiExceptionUtil.fromStatus.
 */
package app.connect;

import com.google.android.gms.common.api.Status;

public class StatusExceptionConverter implements ExceptionConverter {

    @Override
    public final Exception toException(Status result) {
        return com.google.android.gms.common.internal.ApiExceptionUtil.fromStatus(result);
    }
}
