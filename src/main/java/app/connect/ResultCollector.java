/*
 * Gathers one ConnectionResult per ApiKey and completes a single Task once all of them have
 * arrived. The constructor seeds each key with a null result and counts the keys. Each setResult
 * stores the result and message, decrements the count and records any failure. At zero, the task
 * fails with an AvailabilityException over all results if any failed, and otherwise succeeds with
 * the key-to-message map.
 */
package app.connect;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;
import java.util.Set;

import androidx.collection.ArrayMap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class ResultCollector {
    private int pendingCount;
    private TaskCompletionSource<Map<ApiKey<?>, String>> task;
    private ArrayMap<ApiKey<?>, ConnectionResult> results;
    private ArrayMap<ApiKey<?>, String> errorMessages;
    private boolean hasFailure;

    /**
     * Expects one setResult per key; the task is handed out by getTask.
     */
    public ResultCollector(Iterable<? extends ApiKey<?>> keys) {
        task = new TaskCompletionSource<>();
        results = new ArrayMap<>();
        errorMessages = new ArrayMap<>();
        for (ApiKey<?> key : keys) {
            results.put(key, null);
        }
        // Counts distinct keys, since duplicate keys collapse in the map.
        pendingCount = results.size();
    }

    public final Task<Map<ApiKey<?>, String>> getTask() { return task.getTask(); }
    public final Set<ApiKey<?>> getKeys() { return results.keySet(); }
    // Completes the task once every pending result has arrived, failing it if any result was unsuccessful
    public final void setResult(ApiKey<?> apiKey, ConnectionResult result, String message) {
        results.put(apiKey, result);
        errorMessages.put(apiKey, message);

        pendingCount--;
        if (!result.isSuccess()) {
            hasFailure = true;
        }
        if (pendingCount == 0) {
            if (hasFailure) {
                task.setException(new com.google.android.gms.common.api.AvailabilityException(results));
            }
            else {
                task.setResult(errorMessages);
            }
        }
    }

}
