/*
 * Writes every log call to Android logcat and, once init has enabled file logging, also appends a
 * formatted line to log.txt in the app's files directory. Each level method calls Log and then a
 * write method, which formats the line through formatLogLine and passes it to appendToFile. That
 * method moves log.txt to log2.txt once it passes 1024 KiB, so at most two log files are kept.
 * File output needs init, and only the first init call takes effect.
 */
package com.zenvira.library;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.util.Calendar;
import java.util.Locale;

public class Logger {
    /**
     * Set by the first init call; later init calls are ignored.
     */
    private static boolean initialized = false;
    /**
     * False until init enables it, so calls made before init reach logcat only.
     */
    private static boolean fileLogging = false;
    private static String packageName = null;
    private static String logDirectory = null;

    /**
     * Synchronized so that rotation and appends from several threads do not interleave within the
     * file.
     */
    private static synchronized void appendToFile(String message) {

        if (!fileLogging)
            return;

        if (logDirectory == null || logDirectory.length() <= 0) {
            Log.e("Log", "Failed to append log message: No data path specified");
            return;
        }

        try {
            File file = new File(logDirectory + File.separatorChar + "log.txt");
            File file2 = new File(logDirectory + File.separatorChar + "log2.txt");

            if (file.exists()) {
                // Size in whole KiB; rotation starts once log.txt exceeds 1024 KiB, e.g. a
                // 1,049,600-byte file gives 1025 and rotates, while 1,048,576 bytes gives 1024 and
                // does not.
                long size = (file.length() / 1024);

                if (size > 1024) {
                    Log.d("Log", "Rotating logs");

                    // Deleting first makes room for the rename, so the older log2.txt is
                    // discarded.
                    file2.delete();
                    file.renameTo(file2);
                }
            }

            // Opens in append mode; after a rotation this creates a fresh log.txt.
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(message);
                writer.flush();
            }
        } catch (Exception e) {
            Log.e("Log", "Error appending log message: " + e.getMessage());
        }
    }

    private static String formatLogLine(String type, String tag, String message) {
        Calendar cal = Calendar.getInstance();

        // Calendar months count from 0, so one is added; values are then zero-padded, e.g. 7
        // becomes "07" and 42 ms becomes "042".
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int ms = cal.get(Calendar.MILLISECOND);

        int pid = android.os.Process.myPid();
        int tid = android.os.Process.myTid();

        // Fields are separated by two spaces and the tag by a tab, and each line ends in a newline
        // so appended entries stay one per line.
        return type + "  " +
                String.format(Locale.US, "%02d", month) + "-" + String.format(Locale.US, "%02d", day) + " " +
                String.format(Locale.US, "%02d", hour) + ":" + String.format(Locale.US, "%02d", min) + ":" +
                String.format(Locale.US, "%02d", sec) + ":" + String.format(Locale.US, "%03d", ms) + "  " +
                pid + "  " + tid + "  " + packageName + "  " +
                tag + "\t" + message + "\n";
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        writeDebug(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
        writeError(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        writeInfo(tag, message);
    }

    /**
     * File logging depends on this call, since logDirectory stays null until it runs.
     */
    public static void init(Context context, boolean enableFileLogging) {

        if (!initialized) {
            fileLogging = enableFileLogging;
            packageName = context.getPackageName();

            if (fileLogging) {
                File dir = context.getFilesDir();
                logDirectory = dir.getAbsolutePath();

                // Make sure we have a location to store logs.
                if (dir.exists() == false) {

                    // A failed mkdirs is only reported; later appends then fail inside
                    // appendToFile and are logged there.
                    boolean result = dir.mkdirs();
                    if (result == false) {
                        Log.e("Log", "Failed to create logging directory: " + logDirectory);
                    }
                }
            }

            initialized = true;
        }
    }

    public static void verbose(String tag, String message) {
        Log.v(tag, message);
        writeVerbose(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
        writeWarning(tag, message);
    }

    public static void writeDebug(String tag, String message) {
        writeEntry("D", tag, message, null);
    }

    public static void writeError(String tag, String message) {
        // Error and warning lines carry an asterisk after the level letter, which sets them apart
        // in the file.
        writeEntry("E*", tag, message, null);
    }

    public static void writeInfo(String tag, String message) {
        writeEntry("I", tag, message, null);
    }

    private static void writeEntry(String type, String tag, String message, Throwable tr) {

        String line = Logger.formatLogLine(type, tag, message);

        // When a throwable is given, its message is added on its own line after the entry.
        if (tr != null)
        {
            line += "\n" + tr.getMessage();
        }

        Logger.appendToFile(line);
    }

    public static void writeVerbose(String tag, String message) {
        writeEntry("V", tag, message, null);
    }

    public static void writeWarning(String tag, String message) {
        writeEntry("W*", tag, message, null);
    }

    /**
     * The log methods are aliases that forward to the matching level methods.
     */
    public static void logDebug(String tag, String message) { debug(tag, message); }

    public static void logError(String tag, String message) { error(tag, message); }

    public static void logWarning(String tag, String message) { warn(tag, message); }

    public static void logInfo(String tag, String message) { info(tag, message); }

    public static void logVerbose(String tag, String message) { verbose(tag, message); }
}
