package oracle.dbtools.transfer.location;

import oracle.dbtools.transfer.TransferMessages;

/**
 * The outcome of testing a location (can it be reached and written), with its message.
 */
public class LocationTestInfo {

    public enum Result {
        PASS, FAIL, NOT_FOUND, NOT_FOUND_NO_PROMPT, NOT_ENABLED, NO_FACTORY, USER_CANCELLED
    }

    private Result result;
    private Throwable throwable;

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * What made the test fail, or null.
     */
    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /**
     * The message of the result, from the transfer messages ("LocationTestInfo.PASS", ...).
     */
    public String getResultString() {
        return result == null ? "" : TransferMessages.getString("LocationTestInfo." + result.name());
    }

    @Override
    public String toString() {
        return String.valueOf(result);
    }
}
