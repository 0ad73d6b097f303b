package app.connect;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.Set;

import collection.CompactMap;
import tasks.OperationSource;

public final class ResultCollector {
    private int pendingCount;
    private OperationSource<Map<ApiKey<?>, String>> task;
    private CompactMap<ApiKey<?>, ConnectionResult> results;
    private CompactMap<ApiKey<?>, String> errorMessages;
    private boolean hasFailure;
    public final Set<ApiKey<?>> getKeys() { return results.keySet(); }
    // Completes the task once every pending result has arrived, failing it if any result was unsuccessful
    public final void setResult(ApiKey<?> apiKey, ConnectionResult result, String message) {
        results.put(apiKey, result);
        errorMessages.put(apiKey, message);

        // Each call counts once, even for a key already reported. Every key must be reported
        // exactly once, or the task completes early or never.
        pendingCount--;
        // hasFailure never resets, so one bad result fails the whole task.
        if (!result.Z()) {
            hasFailure = true;
        }
        if (pendingCount == 0) {
            if (hasFailure) {
                // The exception carries the full results map, successful entries included.
                task.setException(new com.google.android.gms.common.api.c_2(results));
            }
            else {
                task.setResult(errorMessages);
            }
        }
    }

}
