/*
 * Sets up a java.util.logging logger that writes to rotating text files in a folder on external
 * storage. Setup runs in the static initializer and again, lazily, in flush when no file handler
 * exists. Both are gated on mbIsWriteLog, which starts false and is never changed here, so neither
 * path creates a handler and flush and close find nothing to act on. All state is static and the
 * class can't be instantiated.
 */
package com.solronix.utils;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class Logger
{
    private static final String LOG_FILE_FOLDER = "com.solronix.finevudev";
    /**
     * java.util.logging replaces %g with the generation number, so with 10 files the set runs from
     * finevu0.txt to finevu9.txt.
     */
    private static final String LOG_FILE_NAME = "finevu%g.txt";

    /**
     * 512 * 1024 = 524288 bytes per file before rotation, so the 10 files hold at most about 5 MiB
     * in all.
     */
    private static final int LOG_FILE_SIZE_LIMIT = 512 * 1024;
    private static final int LOG_FILE_MAX_COUNT = 10;

    private static final String TAG = "finevu";

    /**
     * Shared by the static initializer, flush and close; null means the file handler has not been
     * set up.
     */
    private static FileHandler fileHandler;
    private static java.util.logging.Logger logger;
    /**
     * One formatter and one Date are reused for every record; the Date is reset to the current
     * time before each format instead of allocating a new one.
     */
    private static final SimpleDateFormat formatter = new SimpleDateFormat( "MM-dd HH:mm:ss.SSS: ", Locale.getDefault() );
    private static final Date date = new Date();
    private static boolean mbIsWriteLog = false;

    /**
     * Throwing here blocks instantiation even through reflection.
     */
    private Logger()
    {
        throw new AssertionError();
    }

    static {
        // Runs once, when the class loads.
        if (mbIsWriteLog) {
            File folder = new File(Environment.getExternalStorageDirectory() + File.separator + LOG_FILE_FOLDER);

            try {
                folder.mkdirs();
                // The append flag makes the handler continue the existing files instead of
                // truncating them.
                fileHandler = new FileHandler(folder + File.separator + LOG_FILE_NAME, LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
                // Each line is the timestamp followed by the raw message and a line separator.
                fileHandler.setFormatter(new Formatter() {
                    @Override
                    public String format( LogRecord record ) {
                        // The stamp uses the time of formatting, not the time stored in the
                        // record.
                        date.setTime( System.currentTimeMillis() );

                        return new StringBuilder( 80 )
                                .append( formatter.format( date ) )
                                .append( record.getMessage() )
                                .append( System.getProperty( "line.separator" ) )
                                .toString();
                    }
                } );

                logger = java.util.logging.Logger.getLogger(Logger.class.getName());
                logger.addHandler( fileHandler );
                logger.setLevel( Level.ALL );
                // Turning off parent handlers keeps these records out of the root logger's output.
                logger.setUseParentHandlers( false );

                // The first record written after setup identifies the device model and OS version.
                logger.log(
                        Level.INFO,
                        TAG + ": " +
                        "Model=" + Build.MODEL
                                + ", SDK_INT=" + Build.VERSION.SDK_INT
                                + ", Release=" + Build.VERSION.RELEASE
                );

                Log.d(TAG, "logger init success");

            } catch ( Exception file_open_error ) {
                Log.d(TAG, "logger init failure");

                // The process and thread ids in the name keep failures from different processes or
                // threads from overwriting each other. If the folder itself could not be made,
                // this write fails too and is only printed.
                File log = new File( folder + File.separator + "init_failure_log_file_" + android.os.Process.myPid() + "_" + android.os.Process.myTid() );
                try {
                    PrintStream log_print_stream = new PrintStream( log );
                    file_open_error.printStackTrace( log_print_stream );
                    log_print_stream.close();
                } catch ( Exception file_write_error ) {
                    file_write_error.printStackTrace();
                }
            }
        }
    }

    /**
     * Repeats the static initializer's setup when no handler exists yet, then flushes buffered
     * records to disk. Any change to the setup has to be made in both places.
     */
    public static void flush() {
        try {
            if (fileHandler == null) {
                if (mbIsWriteLog) {
                    File folder = new File(Environment.getExternalStorageDirectory() + File.separator + LOG_FILE_FOLDER);

                    try {
                        folder.mkdirs();
                        fileHandler = new FileHandler(folder + File.separator + LOG_FILE_NAME, LOG_FILE_SIZE_LIMIT, LOG_FILE_MAX_COUNT, true);
                        fileHandler.setFormatter(new Formatter() {
                            @Override
                            public String format( LogRecord record ) {
                                date.setTime( System.currentTimeMillis() );

                                return new StringBuilder( 80 )
                                        .append( formatter.format( date ) )
                                        .append( record.getMessage() )
                                        .append( System.getProperty( "line.separator" ) )
                                        .toString();
                            }
                        } );

                        logger = java.util.logging.Logger.getLogger(Logger.class.getName());
                        logger.addHandler( fileHandler );
                        logger.setLevel( Level.ALL );
                        logger.setUseParentHandlers( false );

                        logger.log(
                                Level.INFO,
                                TAG + ": " +
                                "Model=" + Build.MODEL
                                        + ", SDK_INT=" + Build.VERSION.SDK_INT
                                        + ", Release=" + Build.VERSION.RELEASE
                        );

                        Log.d(TAG, "logger init success");

                    } catch ( Exception file_open_error ) {
                        Log.d(TAG, "logger init failure");

                        File log = new File( folder + File.separator + "init_failure_log_file_" + android.os.Process.myPid() + "_" + android.os.Process.myTid() );
                        try {
                            PrintStream log_print_stream = new PrintStream( log );
                            file_open_error.printStackTrace( log_print_stream );
                            log_print_stream.close();
                        } catch ( Exception file_write_error ) {
                            file_write_error.printStackTrace();
                        }
                    }
                }
            }

            if (fileHandler != null) {
                fileHandler.flush();
            }
        }  catch ( Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The handler is not set to null after closing, so a later flush finds it and does not set up
     * a new one.
     */
    public static void close() {
        try {
            if (fileHandler != null) {
                fileHandler.close();
            }
        }  catch ( Exception e) {
            e.printStackTrace();
        }
    }

    public static void d( final String msg ) {
    }

    public static void i( final String msg ) {
    }

    public static void d( final String tag, final String msg ) {
    }

    public static void i( final String tag, final String msg ) {
    }

    public static void w( final String tag, final String msg ) {
    }

    public static void e( final String tag, final String msg ) {
    }

    public static void e( final String tag, final Exception e ) {
    }

    public static void e( final String tag, final String msg, final Exception e ) {
    }
}
