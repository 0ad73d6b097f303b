/*
 * Copies a flat assets folder to disk, dropping each file's extension. Each file is streamed into
 * a .temp sibling and then renamed to its final name, so the final name never shows a half-written
 * file. A failure to create the folder or a null listing returns silently. An IOException stops
 * the remaining copies and is only logged.
 */
package com.eltaria.flash.colorphone.fast.callerscreen.call_util;

import android.content.res.AssetManager;

import com.eltaria.flash.colorphone.fast.callerscreen.call_base.BaseApplicationCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ResourceUtilsCall {

    /**
     * Copies every file of the assets folder assetDir into destDir, each under its name without
     * the extension ("video_001.mp4" becomes "video_001"), the names ThemePaths and
     * ThemePathUtils.getThemePath use.
     */
    public static void copyFilesFromAssetsAndRename(String assetDir, String destDir) {
        AssetManager assets = BaseApplicationCall.getAppContext().getAssets();
        File dir = new File(destDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        try {
            String[] names = assets.list(assetDir);
            if (names == null) {
                return;
            }
            for (String name : names) {
                // dot > 0 keeps a name that starts with a dot, such as ".nomedia", whole instead
                // of emptying it, and "a.b.mp4" becomes "a.b".
                int dot = name.lastIndexOf('.');
                File dest = new File(dir, dot > 0 ? name.substring(0, dot) : name);
                // Asset paths always use '/', whatever the platform's file separator is.
                copy(assets, assetDir + "/" + name, dest);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copy(AssetManager assets, String assetPath, File dest) throws IOException {
        try (InputStream in = assets.open(assetPath)) {
            // Example: a dest of …/video_001 is first written as …/video_001.temp.
            File temp = new File(dest.getPath() + ".temp");
            try (OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // A failed rename throws, leaving the .temp file in place and ending the caller's copy
            // loop.
            if (!temp.renameTo(dest)) {
                throw new IOException("cannot rename " + temp);
            }
        }
    }
}
