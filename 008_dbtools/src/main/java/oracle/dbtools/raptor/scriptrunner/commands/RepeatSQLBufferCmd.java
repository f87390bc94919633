/*
 * Handles a REPEAT statement by checking its two numbers and then re-running the SQL buffer's text
 * that many times on the current connection, each run through a new parser and ScriptRunner, with
 * a sleep between runs. It stops early when the context reports exit or interruption, on an
 * IOException, or when the sleep is interrupted. Any statement whose first word is REPEAT counts
 * as handled, whether it is valid or not.
 */
package oracle.dbtools.raptor.scriptrunner.commands;

import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;

import oracle.dbtools.plusplus.IBuffer;
import oracle.dbtools.raptor.newscriptrunner.CommandListener;
import oracle.dbtools.raptor.newscriptrunner.IHelp;
import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunner;
import oracle.dbtools.raptor.newscriptrunner.ScriptRunnerContext;

/**
 * REPEAT count seconds: runs the statement in the SQL buffer count times, waiting the given
 * seconds (at most 120) between two runs. Offered every statement; it answers the word REPEAT.
 */
public class RepeatSQLBufferCmd extends CommandListener implements IHelp {
    private static final String CMD = "repeat"; //$NON-NLS-1$
    private static final double MAX_SLEEP = 120;

    @Override
    public boolean handleEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
        String[] words = cmd.getSQLOrig().trim().split("\\s+"); //$NON-NLS-1$
        if (!words[0].equalsIgnoreCase(CMD)) {
            return false;
        }
        int count;
        double seconds;
        try {
            // With other than three words, parseInt("") throws, so words[2] is never read on short
            // input and both values fall to -1, which the next check turns into the help text.
            count = Integer.parseInt(words.length == 3 ? words[1] : ""); //$NON-NLS-1$
            seconds = Double.parseDouble(words[2]);
        } catch (NumberFormatException e) {
            count = -1;
            seconds = -1;
        }
        if (count < 1 || seconds < 0 || seconds > MAX_SLEEP) {
            ctx.write(getHelp());
            return true;
        }
        IBuffer buffer = ctx.getSQLPlusBuffer();
        if (buffer == null || buffer.size() == 0) {
            ctx.write(Messages.getString("RepeatSQLBufferCmd.12")); //$NON-NLS-1$
            return true;
        }
        // Read once, so every run repeats the same text.
        String text = buffer.getBuffer();
        for (int i = 1; i <= count && !ctx.getExited() && !ctx.isInterrupted(); i++) {
            ctx.write(MessageFormat.format(Messages.getString("RepeatSQLBufferCmd.1"), i, count)); //$NON-NLS-1$
            try {
                // The slash line ends the statement as it would in a script, so the parser returns
                // it as one command.
                ISQLCommand again = new ScriptParser(text + "\n/\n").next(); //$NON-NLS-1$
                if (again != null) {
                    ScriptRunner runner = new ScriptRunner(ctx.getCurrentConnection(), ctx.getOutputStream(), ctx);
                    runner.run(again);
                }
                // There is no wait after the last run: count 3 with 0.5 seconds gives two sleeps
                // of 500 ms.
                if (i < count) {
                    Thread.sleep((long) (seconds * 1000));
                }
            } catch (IOException e) {
                ctx.write(e.getLocalizedMessage() + "\n"); //$NON-NLS-1$
                break;
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared, then stops repeating.
                Thread.currentThread().interrupt();
                break;
            }
        }
        return true;
    }

    @Override
    public void beginEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public void endEvent(Connection conn, ScriptRunnerContext ctx, ISQLCommand cmd) {
    }

    @Override
    public String getCommand() {
        return "REPEAT"; //$NON-NLS-1$
    }

    @Override
    public String getHelp() {
        return Messages.getString("RepeatSQLBufferCmd.HELP"); //$NON-NLS-1$
    }

    @Override
    public boolean isSqlPlus() {
        return false;
    }
}
