/*
 * Tests ProxyUtils. A proxy from newProxy with a createHandler handler forwards calls and toString
 * to the delegate and lets the delegate's own exception surface. resolveMethod finds a method in a
 * class loader, and hasFlag counts a flag marked dev only on debug build types.
 */
package app.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ProxyUtilsTest {

    @Test
    public void proxyForwardsToTheDelegateAndRethrowsItsOwnException() throws Exception {
        Callable<String> delegate = () -> "hello";
        Callable<String> proxy = ProxyUtils.newProxy(Callable.class, ProxyUtils.createHandler(delegate));
        assertEquals("hello", proxy.call());
        // toString is forwarded too, not answered by the proxy itself.
        assertEquals(delegate.toString(), proxy.toString());

        Callable<String> failing = () -> { throw new IllegalStateException("boom"); };
        Callable<String> failingProxy = ProxyUtils.newProxy(Callable.class, ProxyUtils.createHandler(failing));
        try {
            failingProxy.call();
            fail();
        } catch (IllegalStateException e) {
            assertEquals("boom", e.getMessage());
        }
        // With a null delegate, newProxy returns null instead of a proxy.
        assertNull(ProxyUtils.newProxy(Callable.class, ProxyUtils.createHandler(null)));
    }

    @Test
    public void resolveMethodFindsTheSameMethodInTheLoader() throws Exception {
        assertEquals(Callable.class.getMethod("call"),
                ProxyUtils.resolveMethod(Callable.class.getMethod("call"), getClass().getClassLoader()));
    }

    @Test
    public void devFlagCountsOnlyOnDebugBuilds() {
        List<String> flags = Arrays.asList("beta:dev", "stable");
        // Under build type user, beta:dev does not count as beta; under userdebug it does.
        ShadowBuild.setType("user");
        assertTrue(ProxyUtils.hasFlag(flags, "stable"));
        assertFalse(ProxyUtils.hasFlag(flags, "beta"));
        ShadowBuild.setType("userdebug");
        assertTrue(ProxyUtils.hasFlag(flags, "beta"));
    }
}
