/*
 * Identifies the device's vendor system build by running getprop for a fixed sequence of vendor
 * properties. The first non-empty one is cached as an uppercase name plus its version string.
 * isRom does this detection once. getRomName and getRomVersion trigger it with an empty argument
 * when nothing is cached yet, and later calls only compare against the cache.
 */
package app.common;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {
    private static String romVersion;
    private static String romName;
    public static boolean isRom(String rom) {
        if (romName != null) {
            // The argument is uppercased and every stored name is uppercase, so "miui" and "MIUI"
            // both match.
            return romName.equals(rom.toUpperCase());
        }
        if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.miui.ui.version.name"))) {
            romName = "MIUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.emui"))) {
            romName = "EMUI";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.build.version.opporom"))) {
            romName = "OPPO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.vivo.os.version"))) {
            romName = "VIVO";
        } else if (!TextUtils.isEmpty(romVersion = getSystemProperty("ro.smartisan.version"))) {
            romName = "SMARTISAN";
        } else {
            romVersion = Build.DISPLAY;
            if (romVersion.toUpperCase().contains("FLYME")) {
                romName = "FLYME";
            }else{
                romVersion = "unknown";
                romName = Build.MANUFACTURER.toUpperCase();
            }
        }
        return romName.equals(rom.toUpperCase());
    }
    public static String getRomName(){
        if(romName==null){
            isRom("");
        }
        return romName;
    }
    public static String getRomVersion() {
        if(romVersion==null){
            isRom("");
        }
        return romVersion;
    }
    /**
     * Runs "getprop <name>" as a process and returns only its first output line. It returns null
     * when starting or reading the process fails, or when the output ends before any line.
     */
    public static String getSystemProperty(String propName) {
        String line;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e("RomUtilCall", "Unable to read prop " + propName, ex);
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }
}
