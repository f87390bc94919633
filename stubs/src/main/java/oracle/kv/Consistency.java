// Stand-in for the key-value store client library (the maker's library, not served): how current a read must be;
// a store kept in one process is always current, so every kind is met.
package oracle.kv;

import java.util.concurrent.TimeUnit;

public abstract class Consistency {
    public static final Consistency ABSOLUTE = new Named("ABSOLUTE");
    public static final Consistency NONE_REQUIRED = new Named("NONE_REQUIRED");
    public static final Consistency NONE_REQUIRED_NO_MASTER = new Named("NONE_REQUIRED_NO_MASTER");

    public abstract String getName();

    @Override
    public String toString() {
        return getName();
    }

    private static final class Named extends Consistency {
        private final String name;

        Named(String name) {
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    public static class Time extends Consistency {
        public Time(long permissibleLag, TimeUnit lagUnit, long timeout, TimeUnit timeoutUnit) {
            if (permissibleLag < 0 || timeout < 0) {
                throw new IllegalArgumentException("Negative time");
            }
        }

        @Override
        public String getName() {
            return "Consistency.Time";
        }
    }

    public static class Version extends Consistency {
        public Version(oracle.kv.Version version, long timeout, TimeUnit timeoutUnit) {
            if (version == null) {
                throw new IllegalArgumentException("No version");
            }
        }

        @Override
        public String getName() {
            return "Consistency.Version";
        }
    }
}
