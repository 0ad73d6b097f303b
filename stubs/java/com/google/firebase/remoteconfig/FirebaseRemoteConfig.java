/*
 * Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which needs Google's
 * servers. The values come from a local properties file (key=value lines) named by the system
 * property "remoteconfig.file" or else the environment variable REMOTE_CONFIG_FILE; by default
 * "remote-config.properties" in the working directory, which does not exist, so there are no
 * values. fetchAndActivate reads the file and completes later on the main looper, never inside
 * the call: true when the values read differ from the active ones (they become active), false
 * when they are the same; a file that exists but can't be read fails the task.
 */
package com.google.firebase.remoteconfig;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class FirebaseRemoteConfig {
    private static final String DEFAULT_VALUE_FOR_STRING = "";

    private static FirebaseRemoteConfig instance;

    private Properties active = new Properties();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        // The settings are only stored and no fetch reads them, so the minimum fetch interval
        // never holds back a fetch, whereas Firebase serves its cached values until that interval
        // has passed.
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        final TaskCompletionSource<Boolean> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Properties fetched = readValues();
                    boolean changed = !fetched.equals(active);
                    active = fetched;
                    source.setResult(changed);
                } catch (IOException e) {
                    source.setException(e);
                }
            }
        });
        return source.getTask();
    }

    public String getString(String key) {
        return active.getProperty(key, DEFAULT_VALUE_FOR_STRING);
    }

    private static File valuesFile() {
        String path = System.getProperty("remoteconfig.file");
        if (path == null || path.isEmpty()) {
            path = System.getenv("REMOTE_CONFIG_FILE");
        }
        if (path == null || path.isEmpty()) {
            path = "remote-config.properties";
        }
        return new File(path);
    }

    private static Properties readValues() throws IOException {
        Properties values = new Properties();
        File file = valuesFile();
        if (!file.exists()) {
            return values;
        }
        try (InputStream in = new FileInputStream(file)) {
            values.load(in);
        }
        return values;
    }
}
