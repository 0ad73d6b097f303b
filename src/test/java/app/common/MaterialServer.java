/*
 * Test helper around a Python stub server. The constructor starts the process, reads its base URL
 * from the first stdout line and counts group requests from its stderr log on a daemon thread.
 * Tests hold it in try-with-resources so close ends the process.
 */
package app.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs stubs/material-server on 127.0.0.1 (a free port unless --port is given). pointAppAt sets the
 * "material.server" setting and gives ThemesListHelper a fresh instance that reads it.
 */
public final class MaterialServer implements AutoCloseable {
    public final String url;
    /** Requests for the group JSON seen so far. */
    public final AtomicInteger groupRequests = new AtomicInteger();
    private final Process process;

    public MaterialServer(String... extraArgs) throws Exception {
        String[] cmd = {"python3", "stubs/material-server/material_server.py", "--port", "0",
                "--dir", new File("stubs/material-server/themes").getAbsolutePath()};
        // Extra arguments go after the defaults, so the script receives the default --port 0
        // before any given port.
        String[] all = new String[cmd.length + extraArgs.length];
        System.arraycopy(cmd, 0, all, 0, cmd.length);
        System.arraycopy(extraArgs, 0, all, cmd.length, extraArgs.length);
        process = new ProcessBuilder(all).start();
        // Blocks until the server prints its first line, so the URL is known before the
        // constructor returns.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        // The line is expected as "serving " followed by the base URL, which is what remains.
        url = line.substring("serving ".length());
        BufferedReader log = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String l; (l = log.readLine()) != null; ) {
                    if (l.contains("GET /Material_library")) groupRequests.incrementAndGet();
                }
            } catch (Exception ignored) {
            }
        });
        // Daemon, so a thread still reading does not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
    }

    /** Waits up to 5 s for the server to log at least n group requests, then returns the count. */
    public int groupRequestsAtLeast(int n) throws InterruptedException {
        // 50 tries of 100 ms; the count is returned even if still below n, so the caller must
        // assert on it.
        for (int i = 0; i < 50 && groupRequests.get() < n; i++) Thread.sleep(100);
        return groupRequests.get();
    }

    /** Sets the setting and drops the ThemesListHelper built for the previous one. */
    public static void pointAppAt(String base) throws Exception {
        System.setProperty("material.server", base);
        Field instance = ThemesListHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Also empties the theme_style_json pref and sets theme_style_loadtime to 0.
        PrefUtils.putString("theme_style_json", null);
        PrefUtils.putLong("theme_style_loadtime", 0);
    }

    @Override
    public void close() throws Exception {
        process.destroy();
        // Waiting for exit makes sure the server has stopped before the next test starts another.
        process.waitFor();
    }
}
