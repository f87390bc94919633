package oracle.dbtools.raptor.newscriptrunner.commands.connect;

/** No folder of the connection store stands at the path given; the message names it. */
public class NoSuchConnectionFolderException extends RuntimeException {
    public NoSuchConnectionFolderException(String message) {
        super(message);
    }
}
