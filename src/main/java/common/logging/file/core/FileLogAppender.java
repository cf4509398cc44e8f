package common.logging.file.core;

import android.util.Log;

import com.orhanobut.logger.LogAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Logger adapter that appends one line per log (time, level, log id, tag, message) to
 * logDir/fileName, rolling the file over to fileName.1, .2 ... when it passes the config's size.
 */
public class FileLogAppender implements LogAdapter {
    /** Lowest priority written; the config's level until changed. */
    public int minLevel;
    private final FileLogConfig config;
    private final File file;
    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public FileLogAppender(FileLogConfig config) {
        this.config = config;
        this.minLevel = config.level;
        this.file = new File(config.logDir, config.fileName);
    }

    public FileLogAppender(LogcatConfig config) {
        this(config.config);
    }

    @Override
    public boolean isLoggable(int priority, String tag) {
        return priority >= minLevel;
    }

    @Override
    public synchronized void log(int priority, String tag, String message) {
        String line = String.format(Locale.US, "%s %c/%s %s: %s%n", time.format(new Date()),
                "VDIWEA".charAt(priority - Log.VERBOSE), config.logId, tag, message);
        try {
            if (file.length() > config.logSize) {
                rollOver();
            }
            try (FileWriter writer = new FileWriter(file, true)) {
                writer.write(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Shifts fileName.i to fileName.(i+1), dropping the oldest, and the file to fileName.1. */
    private void rollOver() {
        for (int i = config.rotateCount; i > 0; i--) {
            File from = i == 1 ? file : new File(file.getPath() + "." + (i - 1));
            File to = new File(file.getPath() + "." + i);
            to.delete();
            from.renameTo(to);
        }
    }
}
