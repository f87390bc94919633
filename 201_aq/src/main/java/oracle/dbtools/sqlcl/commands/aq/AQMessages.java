package oracle.dbtools.sqlcl.commands.aq;

/**
 * The AQ command's messages under the name the command uses: the same bundle as {@link Messages}.
 */
public class AQMessages extends Messages {
    private AQMessages() {
    }
}
