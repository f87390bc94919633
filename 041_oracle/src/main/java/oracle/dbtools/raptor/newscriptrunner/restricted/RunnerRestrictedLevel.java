package oracle.dbtools.raptor.newscriptrunner.restricted;

/**
 * How far the command line restricts what a script may do (-R option): level 0 allows all, each
 * higher level forbids more, up to 4.
 */
public final class RunnerRestrictedLevel {
    private RunnerRestrictedLevel() {
    }

    public enum Level {
        NONE(0), R1(1), R2(2), R3(3), R4(4);

        private final int m_level;

        Level(int level) {
            m_level = level;
        }

        public int getLevel() {
            return m_level;
        }

        /**
         * Whether something restricted from the given level on is forbidden at this level (NONE
         * is never forbidden).
         */
        public boolean isRestricted(Level from) {
            return from != null && from != NONE && m_level >= from.m_level;
        }
    }
}
