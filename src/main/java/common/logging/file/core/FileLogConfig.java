package common.logging.file.core;

/** Where and how a FileLogAppender writes: level, size in bytes, folder, file name, log id. */
public class FileLogConfig {
    int level;
    long logSize;
    String logDir;
    String fileName;
    String logId;
    /** Old files kept on rollover. */
    int rotateCount = 1;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        final FileLogConfig config = new FileLogConfig();

        public Builder setLevel(int level) {
            config.level = level;
            return this;
        }

        /** Size in bytes past which the file rolls over. */
        public Builder setLogSize(long bytes) {
            config.logSize = bytes;
            return this;
        }

        public Builder setLogDir(String dir) {
            config.logDir = dir;
            return this;
        }

        public Builder setFileName(String name) {
            config.fileName = name;
            return this;
        }

        public Builder setLogId(String id) {
            config.logId = id;
            return this;
        }

        public FileLogConfig build() {
            return config;
        }
    }
}
