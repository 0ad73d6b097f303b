/*
 * Covers the connection helpers: ResultCollector gathering one ConnectionResult per ApiKey into a
 * Task, the runnables that replay lifecycle stages onto a LifecycleCallback, ApiKey equality, and
 * StatusExceptionConverter. The lifecycle tests build real activities or fragments with
 * Robolectric and move them to a stage. They then run a runnable on a Recorder, whose call list
 * shows which stages were replayed and in what order.
 */
package app.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.AvailabilityException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.LifecycleCallback;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {

    /**
     * Builds a new Api with an empty client builder and a new ClientKey, so two calls with the
     * same name give distinct Api objects.
     */
    private static Api<Api.ApiOptions.NoOptions> api(String name) {
        return new Api<>(name, new Api.AbstractClientBuilder<Api.Client, Api.ApiOptions.NoOptions>() {},
                new Api.ClientKey<>());
    }

    /** Records the calls the runnables replay. */
    private static final class Recorder extends LifecycleCallback {
        final List<String> calls = new ArrayList<>();
        Recorder() { super(null); }
        /**
         * Records create: plus the v string of the bundle it receives, or null when no bundle is
         * passed, which shows whether the runnable found a sub-bundle.
         */
        @Override public void onCreate(Bundle b) { calls.add("create:" + (b == null ? null : b.getString("v"))); }
        @Override public void onStart() { calls.add("start"); }
        @Override public void onResume() { calls.add("resume"); }
        @Override public void onStop() { calls.add("stop"); }
        @Override public void onDestroy() { calls.add("destroy"); }
    }

    @Test
    public void resultCollectorFailsItsTaskWithEveryResultWhenOneFailed() throws Exception {
        ApiKey<Api.ApiOptions.NoOptions> maps = ApiKey.of(api("maps"), null, "a");
        ApiKey<Api.ApiOptions.NoOptions> auth = ApiKey.of(api("auth"), null, "b");
        ResultCollector collector = new ResultCollector(Arrays.asList(maps, auth));
        Task<Map<ApiKey<?>, String>> task = collector.getTask();

        collector.setResult(maps, new ConnectionResult(ConnectionResult.SERVICE_MISSING), "missing");
        // The task stays open until every key in the list has a result.
        assertFalse(task.isComplete());
        collector.setResult(auth, ConnectionResult.RESULT_SUCCESS, null);

        // Once the last result arrives the task fails, even though one of the two results
        // succeeded.
        assertTrue(task.isComplete());
        Exception e = task.getException();
        assertTrue(e instanceof AvailabilityException);
        // AvailabilityException keeps the results map privately; read it to see both entries.
        ArrayMap<?, ?> results = null;
        // Finds the private map by its type rather than its name.
        for (Field f : AvailabilityException.class.getDeclaredFields()) {
            if (f.getType() == ArrayMap.class) {
                f.setAccessible(true);
                results = (ArrayMap<?, ?>) f.get(e);
            }
        }
        assertEquals(2, results.size());
        assertEquals(ConnectionResult.SERVICE_MISSING, ((ConnectionResult) results.get(maps)).getErrorCode());
        assertTrue(((ConnectionResult) results.get(auth)).isSuccess());
        // getKeys still lists both keys after completion.
        assertEquals(2, collector.getKeys().size());
    }

    @Test
    public void resultCollectorCompletesWithTheMessagesWhenAllSucceeded() {
        ApiKey<Api.ApiOptions.NoOptions> key = ApiKey.of(api("maps"), null, "a");
        ResultCollector collector = new ResultCollector(Arrays.asList(key));
        collector.setResult(key, ConnectionResult.RESULT_SUCCESS, "ok");
        // With every result successful, the task succeeds with a map from each key to the message
        // passed in.
        assertTrue(collector.getTask().isSuccessful());
        assertEquals("ok", collector.getTask().getResult().get(key));
    }

    @Test
    public void activityRunnableReplaysUpToResumeWithItsSubBundle() {
        Bundle sub = new Bundle();
        sub.putString("v", "mine");
        Bundle saved = new Bundle();
        saved.putBundle("cb", sub);
        // The owner is resumed from saved state that holds sub under cb, so a runnable for cb
        // should hand that bundle to onCreate.
        LifecycleActivity owner = Robolectric.buildActivity(LifecycleActivity.class)
                .create(saved).start().resume().get();

        Recorder recorder = new Recorder();
        new LifecycleCallbackRunnable(owner, recorder, "cb").run();
        // A callback added after resume is brought through create, start and resume in order, with
        // its own sub-bundle.
        assertEquals(Arrays.asList("create:mine", "start", "resume"), recorder.calls);

        Recorder other = new Recorder();
        new LifecycleCallbackRunnable(owner, other, "unknown").run();
        // An unknown key gives onCreate a null bundle.
        assertEquals("create:null", other.calls.get(0));
    }

    @Test
    public void fragmentRunnableReplaysEveryStageOnceTheOwnerIsDestroyed() {
        // setup drives the host to resumed, and commitNow attaches the fragment synchronously
        // before any runnable runs.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        LifecycleFragment owner = new LifecycleFragment();
        host.get().getSupportFragmentManager().beginTransaction().add(owner, "owner").commitNow();

        Recorder created = new Recorder();
        new FragmentLifecycleCallbackRunnable(owner, created, "cb").run();
        // No saved state here, so create gets null.
        assertEquals(Arrays.asList("create:null", "start", "resume"), created.calls);

        // After the host is destroyed, a late callback is replayed through every stage down to
        // destroy.
        host.pause().stop().destroy();
        Recorder late = new Recorder();
        new FragmentLifecycleCallbackRunnable(owner, late, "cb").run();
        assertEquals(Arrays.asList("create:null", "start", "resume", "stop", "destroy"), late.calls);
    }

    @Test
    public void apiKeyEqualityFollowsApiOptionsAndKey() {
        Api<Api.ApiOptions.NoOptions> maps = api("maps");
        ApiKey<Api.ApiOptions.NoOptions> key = ApiKey.of(maps, null, "a");
        // The same Api, options and key string give equal keys with equal hash codes.
        assertEquals(key, ApiKey.of(maps, null, "a"));
        assertEquals(key.hashCode(), ApiKey.of(maps, null, "a").hashCode());
        assertNotEquals(key, ApiKey.of(maps, null, "b"));
        // A separately built Api with the same name gives an unequal key, so the name alone does
        // not make keys equal.
        assertNotEquals(key, ApiKey.of(api("maps"), null, "a"));
        assertEquals("maps", key.getApiName());
    }

    @Test
    public void statusExceptionConverterGivesAnApiExceptionWithTheStatus() {
        // A TIMEOUT status converts to an ApiException that keeps that code.
        Exception e = new StatusExceptionConverter().toException(new Status(CommonStatusCodes.TIMEOUT, "slow"));
        assertTrue(e instanceof ApiException);
        assertEquals(CommonStatusCodes.TIMEOUT, ((ApiException) e).getStatusCode());
    }
}
