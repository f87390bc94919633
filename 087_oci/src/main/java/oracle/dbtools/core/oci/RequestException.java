/*
 * Wraps an OCI BmcException as an IOException and exposes its HTTP status code, service code and
 * unmodified message through plain types, reading each from the wrapped cause.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.model.BmcException;

import java.io.IOException;

// Represents an OCI exception, but with no public access to OCI classes
public class RequestException extends IOException {

    /**
     * Package-private, so only this package creates these.
     */
    RequestException(BmcException cause) {
        super(cause);
    }

    public int getStatusCode() {
        return getBmcException().getStatusCode();
    }

    private BmcException getBmcException() {
        return (BmcException)getCause();
    }

    public String getServiceCode() {
        return getBmcException().getServiceCode();
    }

    @Override
    public String getLocalizedMessage() {
        return getBmcException().getUnmodifiedMessage();
    }
}
