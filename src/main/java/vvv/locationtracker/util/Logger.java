/*
 * Sends errors to the crash reporter and to logcat. While a log file is set, it also appends them
 * to a text file that is rotated before it would reach maxSize.
 */
package vvv.locationtracker.util;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
    private static File logFile;
    private static String baseName;
    private static String extension;
    private static long maxSize = 65536L;
    private static boolean keepOld = true;
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
    private static int level = 1;

    public static void logError(String tag, String label, Throwable exception) {
        // Levels above 5 turn error logging off completely.
        if (level > 5) return;
        Crashlytics.logException(exception);
        Log.e(tag, label, exception);
        // File output is skipped while logFile is null. A failed write also sets it to null, which
        // turns file logging off for the rest of the run.
        if (logFile != null) {
            appendWithStack(tag, label, exception);
        }
    }

    private static void appendToFile(String tag, String message) {
        Date date = new Date();
        byte[] record = (dateFormat.format(date) + " " + tag + ": " + message + "\n").getBytes();
        try {
            // rotate the log file once it would reach maxSize
            if (logFile.length() + record.length >= maxSize) {
                // With keepOld, a single "_old" file holds the previous log and is replaced on
                // each rotation; otherwise each rotated file is named with its timestamp. For
                // example, a 65,000-byte log plus a 600-byte record reaches 65,536, so the file
                // rotates.
                File historyFile = keepOld ?
                        new File(baseName + "_old" + extension) :
                        new File(baseName + new SimpleDateFormat("_yyyyMMdd_HHmmss").format(date) + extension);
                historyFile.delete();
                logFile.renameTo(historyFile);
                logFile = new File(baseName + extension);
            }
            try (FileOutputStream fos = new FileOutputStream(logFile, true)) {
                fos.write(record);
            }
        } catch (Exception e) {
            Log.e("__Log", "Error write to log file", e);
            logFile = null;
        }
    }

    private static void appendWithStack(String tag, String label, Throwable exception) {
        appendToFile(tag, label + "\n" + Log.getStackTraceString(exception));
    }
}
