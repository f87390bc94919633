package oracle.dbtools.transfer.task;

/**
 * Raised by a target's post-processing when some chunks did not arrive whole: the transfer control
 * task then sends the chunks not yet transferred again.
 */
public class TransferRestartRequest extends Exception {
    private static final long serialVersionUID = 1L;

    public TransferRestartRequest() {
        super();
    }

    public TransferRestartRequest(String message) {
        super(message);
    }
}
