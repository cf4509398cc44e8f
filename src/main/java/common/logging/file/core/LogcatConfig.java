package common.logging.file.core;

/** A FileLogConfig whose size is given in megabytes, with a count of old files to keep. */
public class LogcatConfig {
    final FileLogConfig config;

    private LogcatConfig(FileLogConfig config) {
        this.config = config;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final FileLogConfig.Builder file = FileLogConfig.newBuilder();

        public Builder setLevel(int level) {
            file.setLevel(level);
            return this;
        }

        /** Size in megabytes past which the file rolls over. */
        public Builder setLogSize(int megabytes) {
            file.setLogSize(megabytes * 1024L * 1024L);
            return this;
        }

        public Builder setLogDir(String dir) {
            file.setLogDir(dir);
            return this;
        }

        public Builder setFileName(String name) {
            file.setFileName(name);
            return this;
        }

        public Builder setLogId(String id) {
            file.setLogId(id);
            return this;
        }

        /** Old files kept on rollover. */
        public Builder setRotateCount(int count) {
            file.config.rotateCount = count;
            return this;
        }

        public LogcatConfig build() {
            return new LogcatConfig(file.build());
        }
    }
}
