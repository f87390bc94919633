package oracle.dbtools.http;

import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;

/**
 * An abstract ProtocolException for Cloud javclient.
 *
 */
public abstract class CloudProtocolException extends ClientProtocolException {

	private static final long serialVersionUID = 1L;
	private StatusLine m_status;
	private String m_additionalDetails;
	private String m_detailType;

	protected CloudProtocolException() {
		super();
	}

	protected CloudProtocolException(String message) {
		super(message);
	}

	protected CloudProtocolException(Throwable cause) {
		super(cause);
	}

	/**
	 * Details and their content type are kept side by side; the status line stays null on this
	 * path.
	 */
	protected CloudProtocolException(String message, String additionalDetails, String detailsType) {
		this(message);
		m_additionalDetails = additionalDetails;
		m_detailType = detailsType;
	}

	/**
	 * The status line's text becomes the message; status must not be null.
	 */
	protected CloudProtocolException(StatusLine status) {
		super(status.toString());
		m_status = status;
	}

	/**
	 * Returns the status line from http if any. If this is null look in
	 * @link{CloudProtocolException#getAdditionalDetails()}
	 *
	 * @return
	 */
	public StatusLine getStatusLine() {
		return m_status;
	}

	/**
	 * Returns any additional information returned from the server that may
	 * provide more details about the error. The method @link{
	 * CloudProtocolException#getDetailsType() } indicates the mime type of the
	 * data. If there is no additional details data
	 * CloudProtocolException#getStatusLine() should give additional details
	 *
	 * @return
	 */
	public String getAdditionalDetails() {
		return m_additionalDetails;
	}

	/**
	 * Returns the detail type of the additional details data. The value of the
	 * string is a content type for an HttResponse entity.
	 *
	 * @return
	 */
	public String getDetailsType() {
		return m_detailType;
	}

	/**
	 * When a cause is set, its message replaces this exception's own message, so a wrapped failure
	 * reports the underlying text.
	 */
	public String getMessage() {
		Throwable cause = getCause();
		if (cause != null) {
			return cause.getMessage();
		}
		return super.getMessage();
	}

}
