/*
 * Starts the Application under a process id whose command line is the package name alone, and
 * waits for its first task on RxJava's io scheduler. The child process is kept in a static field
 * and reused while it is alive, so repeated calls in one JVM share one pid. The schedule hook is
 * installed only around creating the application.
 */
package com.eltaria.flash.colorphone.fast.callerscreen;

import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;

/**
 * Creates the Application in the app's main process, as Android does:
 * android.os.Process.myPid() is made to name a process whose command line is the package name
 * alone, then the Application from the manifest is created (the caller runs with
 * {@code @LazyApplication(ON)}) and its start-up work on RxJava's io scheduler is waited for.
 */
public final class MainProcess {
    private static Process named;

    public static Application startApp() throws Exception {
        String packageName = R.class.getPackage().getName();
        if (named == null || !named.isAlive()) {
            // exec -a sets the package name as argv[0] for cat, and cat waiting on its input keeps
            // the process alive until it is destroyed.
            named = new ProcessBuilder("bash", "-c", "exec -a " + packageName + " cat").start();
            Process started = named;
            // Kills the child when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(started::destroy));
            // bash names the process only once it has exec'd cat.
            Path cmdline = Paths.get("/proc/" + named.pid() + "/cmdline");
            // /proc cmdline ends each argument with a NUL, so the lone package name reads as name
            // plus \0; this polls up to 500 times at 10 ms.
            for (int i = 0; i < 500 && !new String(Files.readAllBytes(cmdline)).equals(packageName + "\0"); i++) {
                Thread.sleep(10);
            }
        }
        ShadowProcess.setPid((int) named.pid());
        CountDownLatch startWork = new CountDownLatch(1);
        // Wraps every scheduled runnable so the latch opens when the first one ends, even if it
        // throws; later ones count down a latch already at zero.
        RxJavaPlugins.setScheduleHandler(run -> () -> {
            try {
                run.run();
            } finally {
                startWork.countDown();
            }
        });
        try {
            // With lazy loading on, this call creates the application, which schedules the
            // start-up work.
            Application app = RuntimeEnvironment.getApplication();
            assertTrue("start-up work on the io scheduler", startWork.await(20, TimeUnit.SECONDS));
            return app;
        } finally {
            // Clears the hook in every case so later scheduling is not wrapped.
            RxJavaPlugins.setScheduleHandler(null);
        }
    }
}
