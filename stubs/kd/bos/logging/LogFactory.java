// Stand-in for the Kingdee Cosmic platform: loggers writing warn/error to stderr (info stays quiet).
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> owner) {
        return new StderrLog(owner.getName());
    }

    private static final class StderrLog implements Log {
        private final String name;

        StderrLog(String name) {
            this.name = name;
        }

        @Override
        public void info(String message, Object... args) {
            // quiet by default: only warnings and errors are printed
        }

        @Override
        public void warn(String message, Object... args) {
            print("WARN", message, args);
        }

        @Override
        public void error(String message, Object... args) {
            print("ERROR", message, args);
        }

        @Override
        public void error(String message, Throwable throwable) {
            print("ERROR", message, throwable);
        }

        @Override
        public void error(Throwable throwable) {
            print("ERROR", String.valueOf(throwable), throwable);
        }

        private void print(String level, String message, Object... args) {
            StringBuilder text = new StringBuilder(level).append(' ').append(name).append(" - ");
            int next = 0;
            int from = 0;
            String pattern = String.valueOf(message);
            for (int at = pattern.indexOf("{}"); at >= 0 && next < args.length; at = pattern.indexOf("{}", from)) {
                text.append(pattern, from, at).append(args[next++]);
                from = at + 2;
            }
            System.err.println(text.append(pattern.substring(from)));
            if (args.length > next && args[args.length - 1] instanceof Throwable) {
                ((Throwable) args[args.length - 1]).printStackTrace();
            }
        }
    }
}
