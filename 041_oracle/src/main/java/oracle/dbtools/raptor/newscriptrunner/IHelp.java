package oracle.dbtools.raptor.newscriptrunner;

/**
 * A command that HELP can list and explain.
 */
public interface IHelp {
    /** The command's name as HELP lists it. */
    String getCommand();

    /**
     * The help text; by default the first page of the command's help (a command writes this or
     * {@link #getHelp(ScriptRunnerContext, String)}).
     */
    default String getHelp() {
        return getHelp(ScriptRunnerContext.getCurrentContext(), "").orElse(null);
    }

    /** One line saying what the command does; its help text unless the command says otherwise. */
    default String getDescription() {
        return getHelp();
    }

    /** True for the commands the classic command line has too. */
    boolean isSqlPlus();

    /** The help text of a page of the command's help (for example "SET/PAGESIZE"). */
    default java.util.Optional<String> getHelp(ScriptRunnerContext ctx, String pagePath) {
        return java.util.Optional.ofNullable(getHelp());
    }
}
