package oracle.dbtools.raptor.console.impl;

/**
 * Carries the information for which to provide suitable completions.
 */
class CompletionProperties {
    /**
     * Set by the completer whenever the typed command token names a known command; null until
     * then.
     */
    private String commandToken;

    String getCommandToken() {
        return commandToken;
    }

    void setCommandToken(String completionCommand) {
        this.commandToken = completionCommand;
    }
}
