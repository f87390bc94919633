package oracle.dbtools.plugin.api.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Entity tags of responses and the preconditions ({@code If-Match}, {@code If-None-Match}) of
 * requests.
 */
public interface EntityTags {
	EntityTag.Builder builder();

	/**
	 * @return the tag in the request's header, null when absent or {@code *}
	 */
	EntityTag entityTag(HttpServletRequest request, String headerName);

	/**
	 * @return the tag whose value digests the text
	 */
	EntityTag entityTag(String text);

	/**
	 * Tags the GET representation of the servlet, answers a read with it and checks the request's
	 * precondition against it.
	 *
	 * @return false when the response has been written, true when the caller must still handle the
	 *         request
	 */
	boolean etag(HttpServletRequest request, HttpServletResponse response, HasGetMethod servlet) throws ServletException, IOException;

	/**
	 * @return true if the request carries a precondition on an entity tag
	 */
	boolean hasPrecondition(HttpServletRequest request);

	/**
	 * @return the tag written as text (quoted, {@code W/} for weak), null for null
	 */
	EntityTag parse(CharSequence text);

	/**
	 * Answers 304 when a read's {@code If-None-Match} matches the current tag, 412 when a write's
	 * {@code If-Match} does not.
	 */
	void validatePrecondition(HttpServletRequest request, CharSequence currentEntityTag);
}
