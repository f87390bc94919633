package oracle.dbtools.raptor.newscriptrunner;

/**
 * A command's arguments hold a quote that is not closed; the message is the quote character.
 */
public class ArgumentQuoteException extends Exception {
    private static final long serialVersionUID = 1L;

    public ArgumentQuoteException(String quote) {
        super(quote);
    }
}
