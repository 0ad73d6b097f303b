/*
 * Tests the image.transform Option, Options and MultiTransformation classes against Glide's
 * Resource, with two fakes: Res, a resource that counts its recycle calls, and step(), a
 * transformation that logs each call and returns a given resource or its own input. The tests
 * check option lookup and copying, how option values reach a disk-cache digest through each
 * option's updater, and how a chain of transformations hands resources along, recycles only the
 * ones made in between and keys its cache by step order.
 */
package image.transform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.bumptech.glide.load.engine.Resource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransformTest {

    /**
     * The size is the string's length; recycled counts calls, so a test can tell zero, one or
     * repeated recycling apart.
     */
    private static final class Res implements Resource<String> {
        final String value;
        int recycled;
        Res(String value) { this.value = value; }
        @Override public Class<String> getResourceClass() { return String.class; }
        @Override public String get() { return value; }
        @Override public int getSize() { return value.length(); }
        @Override public void recycle() { recycled++; }
    }

    /** Returns {@code out} (or its input when out is null) and logs its name. */
    private static Transformation<String> step(String name, Res out, List<String> log) {
        // Each call is logged as name(value of the input), so one log shows both the order of the
        // steps and what each received.
        return new Transformation<String>() {
            @Override public Resource<String> transform(Context c, Resource<String> in, int w, int h) {
                log.add(name + "(" + in.get() + ")");
                return out == null ? in : out;
            }
            @Override public void updateDiskCacheKey(MessageDigest digest) {
                // Only the name goes into the digest, so a chain's key depends on its step names
                // and their order.
                digest.update(name.getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    @Test
    public void optionsGetReturnsASetNullOverTheDefault() {
        Option<Integer> quality = Option.ofValue("quality", 90);
        Options options = new Options();
        // An option that was never set gives its default, here 90.
        assertEquals(Integer.valueOf(90), options.get(quality));
        options.set(quality, null);
        // An explicit null is stored and returned in place of the default.
        assertNull(options.get(quality));

        Options copy = new Options();
        // putAll copies the explicit null too, so the copy is equal and still gives null.
        copy.putAll(options);
        assertEquals(options, copy);
        assertNull(copy.get(quality));
    }

    @Test
    public void optionsFeedTheDigestThroughEachOptionsUpdater() throws Exception {
        // The updater writes the key bytes and then the value's low byte, 7 here.
        Option<Integer> size = Option.of("size", 1, (key, value, digest) -> {
            digest.update(key);
            digest.update(value.byteValue());
        });
        Options options = new Options().set(size, 7);

        MessageDigest actual = MessageDigest.getInstance("SHA-256");
        options.updateDiskCacheKey(actual);
        MessageDigest expected = MessageDigest.getInstance("SHA-256");
        expected.update("size".getBytes(StandardCharsets.UTF_8));
        expected.update((byte) 7);
        // The hand-built digest gets "size" as UTF-8 bytes and then byte 7, so equality shows
        // Options passes the key to the updater as UTF-8 bytes and the set value rather than the
        // default.
        assertArrayEquals(expected.digest(), actual.digest());
    }

    @Test
    public void multiTransformationAppliesInOrderAndRecyclesOnlyIntermediates() throws Exception {
        List<String> log = new ArrayList<>();
        Res input = new Res("in");
        Res middle = new Res("mid");
        Res last = new Res("out");
        // a swaps the input for middle, b passes middle on unchanged, and c swaps it for last.
        MultiTransformation<String> multi = new MultiTransformation<>(
                step("a", middle, log), step("b", null, log), step("c", last, log));

        Resource<String> result = multi.transform(RuntimeEnvironment.getApplication(), input, 10, 10);

        assertSame(last, result);
        // b and c both received mid, since b returned its input.
        assertEquals("[a(in), b(mid), c(mid)]", log.toString());
        // The input belongs to the caller and is never recycled.
        assertEquals(0, input.recycled);
        // middle is recycled exactly once, although it came out of both a and b.
        assertEquals(1, middle.recycled);
        // The final result goes back to the caller unrecycled.
        assertEquals(0, last.recycled);

        MessageDigest forward = MessageDigest.getInstance("MD5");
        multi.updateDiskCacheKey(forward);
        MessageDigest reversed = MessageDigest.getInstance("MD5");
        new MultiTransformation<>(step("c", null, log), step("b", null, log), step("a", null, log))
                .updateDiskCacheKey(reversed);
        // The same steps in reverse order give a different digest, so the cache key follows the
        // order.
        assertFalse(MessageDigest.isEqual(forward.digest(), reversed.digest()));
    }
}
