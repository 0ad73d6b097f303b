package app.reflect;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;

/**
 * Utility helpers for creating lightweight dynamic proxies.
 */
public class ProxyUtils {

    /**
     * Creates a proxy for {@code apiInterface} using {@code handler}.
     *
     * @param apiInterface the interface to proxy.
     * @param handler the invocation handler used for dispatching calls.
     * @param <T> the interface type.
     * @return proxy instance implementing {@code apiInterface}, or null if {@code handler} is null.
     */
    @Nullable
    public static <T> T newProxy(@NonNull Class<T> apiInterface,
            @Nullable InvocationHandler handler) {
        if (handler == null)
            return null;

        // The proxy class is defined in this class's loader, so apiInterface must be visible from
        // it.
        return apiInterface.cast(
                Proxy.newProxyInstance(
                        ProxyUtils.class.getClassLoader(),
                        new Class<?>[] {apiInterface},
                        handler));
    }

    /**
     * Checks whether {@code flags} contains {@code flag}, or on debug builds its
     * ":dev" variant.
     *
     * @param flags raw flags supplied by the caller.
     */
    public static boolean hasFlag(Collection<String> flags, String flag) {
        // The ":dev" variant counts only on eng and userdebug builds; user builds match the exact
        // value only.
        return flags.contains(flag)
                || (isDebugBuild() && flags.contains(flag + ":dev"));
    }

    /**
     * Resolves the same method on the class of that name loaded by {@code classLoader}.
     *
     * @param original the method to look up.
     * @param classLoader loader that defines the resolved class.
     * @return the corresponding method in the loader's class space.
     */
    @NonNull
    public static Method resolveMethod(@NonNull Method original, @NonNull ClassLoader classLoader)
            throws ClassNotFoundException, NoSuchMethodException {
        // Resolve the declaring class reflectively using the supplied class loader.
        Class<?> declaringClass = Class.forName(original.getDeclaringClass().getName(), true, classLoader);
        // Lookup uses original's Class objects. Any parameter type that classLoader loads
        // separately is a different class, and lookup then throws NoSuchMethodException.
        Class<?>[] parameterTypes = original.getParameterTypes();
        return declaringClass.getDeclaredMethod(original.getName(), parameterTypes);
    }

    /**
     * Creates an invocation handler that forwards to {@code delegate} using reflection.
     */
    @Nullable
    public static InvocationHandler createHandler(@Nullable Object delegate) {
        if (delegate == null)
            return null;

        return new DelegatingHandler(delegate);
    }

    private static boolean isDebugBuild() {
        return "eng".equals(Build.TYPE) || "userdebug".equals(Build.TYPE);
    }

    private static class DelegatingHandler implements InvocationHandler {

        private final Object delegate;

        public DelegatingHandler(@NonNull Object delegate) {
            this.delegate = delegate;
        }

        @Nullable
        @Override
        public Object invoke(Object proxy, @NonNull Method method, @Nullable Object[] args)
                throws Throwable {
            // Methods resolve in the delegate's loader, so the delegate must be an instance of the
            // class found there. equals, hashCode and toString are declared on Object and reach
            // the delegate's own versions.
            ClassLoader classLoader = delegate.getClass().getClassLoader();
            try {
                Method resolvedMethod = resolveMethod(method, classLoader);
                // args is null for no-argument methods, which Method.invoke accepts.
                return resolvedMethod.invoke(delegate, args);
            } catch (InvocationTargetException e) {
                // Rethrows the delegate's own exception instead of the reflective wrapper.
                throw e.getTargetException();
            } catch (ReflectiveOperationException e) {
                // Wrapped unchecked so it is not turned into an UndeclaredThrowableException when
                // the interface method declares no such exception.
                throw new RuntimeException("Reflection failed for method " + method, e);
            }
        }
    }
}
