/* Stand-in for the IDE platform's ExpiredTextBufferException: the text buffer is gone. */
package oracle.javatools.buffer;

public class ExpiredTextBufferException extends RuntimeException {
}
