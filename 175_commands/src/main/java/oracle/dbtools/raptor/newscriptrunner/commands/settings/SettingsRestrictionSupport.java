/*
 * Writes the restricted-command message for a SET through the runner context's output.
 */
package oracle.dbtools.raptor.newscriptrunner.commands.settings;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerDbArb;

/**
 * Reports a SET of a setting that the restricted level (-R) forbids.
 */
final class SettingsRestrictionSupport {

    /**
     * Only static helpers live here, so no instance is made.
     */
    private SettingsRestrictionSupport() {
    }

    static void reportRestricted(ScriptRunnerContext ctx, ISQLCommand cmd) {
        // The command's original text is preferred; getSql is quoted only when that text is null.
        ctx.writeln(ScriptRunnerDbArb.format(ScriptRunnerDbArb.RESTRICTED_COMMAND,
                cmd.getSQLOrig() == null ? cmd.getSql() : cmd.getSQLOrig()));
    }
}
