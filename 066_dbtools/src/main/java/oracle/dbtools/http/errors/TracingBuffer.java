/*
 * Appendable character sequence whose append overloads return TracingBuffer, so that appends can
 * chain.
 */
package oracle.dbtools.http.errors;

public interface TracingBuffer extends Appendable, CharSequence {

    @Override
    TracingBuffer append(CharSequence c);

    @Override
    TracingBuffer append(CharSequence c, int start, int end);

    @Override
    TracingBuffer append(char c);
}
