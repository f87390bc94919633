/*
 * Base class for cloud protocol errors. It extends the HTTP client's protocol exception with an
 * optional status line, an extra-details body and a label for that body's type. Each constructor
 * fills only its own fields, so the getters return null for any value that was not given.
 */
package oracle.dbtools.raptor.cloud.auth;

import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;

public abstract class CloudProtocolException extends ClientProtocolException {
    private static final long serialVersionUID = 1L;
    private StatusLine m_status;
    private String m_additionalDetails;
    private String m_detailType;

    protected CloudProtocolException() {
        super();
    }

    protected CloudProtocolException(final String message) {
        super(message);
    }

    protected CloudProtocolException(final Throwable cause) {
        super(cause);
    }

    protected CloudProtocolException(String message, String additionalDetails, String detailType) {
        this(message);
        this.m_additionalDetails = additionalDetails;
        this.m_detailType = detailType;
    }

    /**
     * Construct exception from a StatusLine.
     * 
     * @param status
     */
    protected CloudProtocolException(StatusLine status) {
        // The status line's text becomes the message, so status must not be null.
        super(status.toString());
        m_status = status;
    }

    public StatusLine getStatusLine() {
        return m_status;
    }

    public String getAdditionalDetails() {
        return m_additionalDetails;
    }

    public String getDetailsType() {
        return m_detailType;
    }

    @Override
    public String getMessage() {
        // When a cause is present, its message takes the place of this exception's own, so wrapped
        // errors show the underlying text, even if that text is null.
        Throwable cause = getCause();
        return cause != null ? cause.getMessage() : super.getMessage();
    }
}
