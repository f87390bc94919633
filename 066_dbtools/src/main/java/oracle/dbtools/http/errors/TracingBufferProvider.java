/*
 * TracingBuffer backed by a growing StringBuilder; each append overload forwards to the builder
 * and returns this for chaining, and toString yields everything appended so far.
 */
package oracle.dbtools.http.errors;

import oracle.dbtools.rest.utils.version.CharSequenceMixin;

class TracingBufferProvider extends CharSequenceMixin implements TracingBuffer {

    /**
     * Keeps all appended characters in order and is never cleared here.
     */
    private final StringBuilder text = new StringBuilder();

    @Override
    public TracingBuffer append(char c) {
        text.append(c);
        return this;
    }

    @Override
    public TracingBuffer append(CharSequence csq) {
        text.append(csq);
        return this;
    }

    @Override
    public TracingBuffer append(CharSequence csq, int start, int end) {
        text.append(csq, start, end);
        return this;
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
