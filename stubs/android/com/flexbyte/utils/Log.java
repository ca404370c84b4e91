/*
 * Stand-in for the flexbyte utils Log (outside code that no registry serves): joins its arguments
 * into one line for android.util.Log and, while file output is on, appends the line to a log file.
 */
package com.flexbyte.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class Log {
    private static final String TAG = "sadhana";
    private static String sFilePath = "";
    private static boolean sFileOutput = false;

    public static void d(Object... parts) {
        android.util.Log.d(TAG, write(parts));
    }

    public static void e(Object... parts) {
        android.util.Log.e(TAG, write(parts));
    }

    /**
     * Picks the log file in the app's external files folder, or its internal one when there is none.
     */
    public static void initFilePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        sFilePath = new File(dir != null ? dir : context.getFilesDir(), "sadhana.log").getPath();
    }

    public static String getFilePath() {
        return sFilePath;
    }

    public static void enableFileOutput(boolean enable) {
        sFileOutput = enable;
    }

    public static synchronized void clearLog() {
        if (!sFilePath.isEmpty()) new File(sFilePath).delete();
    }

    private static synchronized String write(Object[] parts) {
        StringBuilder line = new StringBuilder();
        for (Object part : parts) line.append(part);
        if (sFileOutput && !sFilePath.isEmpty()) {
            try (FileWriter out = new FileWriter(sFilePath, true)) {
                out.write(line.append('\n').toString());
            } catch (IOException ignored) {
                // logging must never break the caller
            }
        }
        return line.toString().trim();
    }
}
