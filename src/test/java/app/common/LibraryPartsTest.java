/*
 * Drives app parts built on library classes through their failure paths under Robolectric. A
 * RecyclerView subclass and a layout manager must absorb exceptions thrown while laying out rows
 * or drawing decorations, RomUtils must identify the ROM by the manufacturer and keep its first
 * answer, and ServiceUtils must find a service in the running list. The RecyclerView tests force a
 * real layout pass with layOut, since no window does so.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;

import com.eltaria.flash.colorphone.fast.callerscreen.call_adapter.CatchExceptionLinearLayoutManager;
import com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep.MyNotificationListenerServiceCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_service.keep.SuspensionServiceCall;
import com.eltaria.flash.colorphone.fast.callerscreen.call_view.MyRecyclerViewCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** An adapter whose rows can't be made, so a layout pass throws. */
    private static final class BrokenAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            throw new IllegalStateException("no row view");
        }
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) { }
        /**
         * Three rows, so the first layout pass asks for a row and hits the throw.
         */
        @Override public int getItemCount() { return 3; }
    }

    /**
     * Measures at exactly 200 by 400 pixels and lays out at that size, which runs the adapter and
     * layout manager without a window.
     */
    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 200, 400);
    }

    @Test
    public void myRecyclerViewSwallowsWhatLayoutAndDrawThrow() {
        MyRecyclerViewCall list = new MyRecyclerViewCall(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new BrokenAdapter());
        list.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                throw new IllegalStateException("bad decoration");
            }
        });
        // Layout calls onCreateViewHolder, which throws, and draw then runs the throwing
        // decoration; the test passes only if both are absorbed.
        layOut(list);
        list.draw(new Canvas(Bitmap.createBitmap(200, 400, Bitmap.Config.ARGB_8888)));
        // No row was ever created, so the list holds no children.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void catchExceptionLayoutManagerSwallowsWhatItsLayoutThrows() {
        RecyclerView list = new RecyclerView(context);
        // A plain RecyclerView lets an adapter exception through, so here only the layout manager
        // can be absorbing it.
        list.setLayoutManager(new CatchExceptionLinearLayoutManager(context, null, 0, 0));
        list.setAdapter(new BrokenAdapter());
        layOut(list);
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void romUtilsFallsBackToTheManufacturerAndKeepsItsFirstAnswer() {
        // This host has no getprop, so no vendor property is found.
        ShadowBuild.setManufacturer("Acme");
        // With manufacturer Acme, isRom matches the lowercase name, and with no vendor property
        // the version is unknown.
        assertTrue(RomUtils.isRom("acme"));
        assertEquals("unknown", RomUtils.getRomVersion());
        ShadowBuild.setManufacturer("Other");
        assertFalse(RomUtils.isRom("other"));
        // The manufacturer is now Other, yet the name stays ACME and isRom rejects other, so the
        // first result is kept.
        assertEquals("ACME", RomUtils.getRomName());
    }

    @Test
    public void serviceUtilsFindsARunningServiceByClass() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, SuspensionServiceCall.class);
        // The shadow ActivityManager reports exactly one running service, SuspensionServiceCall;
        // the notification listener class isn't listed, so its check is false.
        Shadows.shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));
        assertTrue(ServiceUtils.isServiceRunning(SuspensionServiceCall.class));
        assertFalse(ServiceUtils.isServiceRunning(MyNotificationListenerServiceCall.class));
    }
}
