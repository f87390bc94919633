package oracle.dbtools.raptor.newscriptrunner.restricted;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a command with the lowest restriction level (-R option, see {@link RunnerRestrictedLevel})
 * at which it is no longer allowed; NONE means it is never restricted.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Restricted {
    Level level();

    public static enum Level {
        NONE, R1, R2, R3, R4;
    }
}
