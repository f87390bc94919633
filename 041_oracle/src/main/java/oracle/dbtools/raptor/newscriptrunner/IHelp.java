package oracle.dbtools.raptor.newscriptrunner;

/**
 * A command that HELP can list and explain.
 */
public interface IHelp {
    /** The command's name as HELP lists it. */
    String getCommand();

    /** The help text. */
    String getHelp();

    /** True for the commands SQL*Plus has too. */
    boolean isSqlPlus();
}
