package oracle.dbtools.transfer.utility;

/**
 * What a script run on a location gave back: its standard output, its standard error and its exit
 * code.
 */
public class ScriptOutput {
    public String stdout;
    public String stderr;
    public int rc;

    @Override
    public String toString() {
        return "rc=" + rc + "\nstdout=" + stdout + "\nstderr=" + stderr;
    }
}
