package oracle.dbtools.core.secrets;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * Represents a sensitive textual secret.
 * <p>
 * It is a best effort that the value is not exposed elsewhere (such as in
 * logs).
 *
 */
public class TextSecret implements AutoCloseable {

    @FunctionalInterface
    public static interface Mapper<T> {
        T apply(char[] text) throws Exception;
    }

    @FunctionalInterface
    public static interface Setter<T> {
        void accept(T object) throws Exception;
    }

    /**
     * Create new instance of {@link TextSecret} from existing one.
     *
     * @param existing existing instance to copy (might be {@code null})
     * @return if {@code existing} was {@code null} or already closed, return the
     *         constant {@link #none()} instance. Otherwise, returns a new object
     *         with same data as {@code existing}.
     */
    public static TextSecret copyOf(TextSecret existing) {
        // A closed or empty source gives none() rather than throwing, unlike BinarySecret.copyOf.
        if (existing == null || !existing.secret.isPresent()) {
            return none();
        }
        // The copy owns its own encrypted bytes, so closing either one does not affect the other.
        return new TextSecret(BinarySecret.copyOf(existing.secret));
    }

    private final static TextSecret NONE = new TextSecret(BinarySecret.none());

    /** Best effort erasure of a char array (see BinarySecret#erase(char[])). */
    public static void erase(char[] array) {
        BinarySecret.erase(array);
    }

    public static TextSecret none() {
        return NONE;
    }

    public static TextSecret of(BinarySecret right) {
        // An empty or closed binary secret maps to the shared NONE constant, not to a wrapper
        // around it.
        if (right == null || !right.isPresent()) {
            return none();
        }
        return new TextSecret(right);
    }

    private final BinarySecret secret;

    /**
     * The binary secret is shared, not copied: closing either view closes both.
     */
    TextSecret(BinarySecret secret) {
        this.secret = secret;
    }

    private char[] asCharacters(byte[] binary) {
        ByteBuffer bytes = ByteBuffer.wrap(binary);
        CharBuffer buffer = StandardCharsets.UTF_8.decode(bytes);
        // The decoder's backing array can be longer than the decoded text, so it is trimmed to
        // limit() and then wiped.
        char[] decoded = buffer.array();
        // the backing array may be longer than the decoded text
        char[] text = Arrays.copyOf(decoded, buffer.limit());
        BinarySecret.erase(decoded);
        return text;
    }

    /**
     * Cast sensitive textual secret as sensitive binary secret.
     * <p>
     * Note that {@link TextSecret} and {@link BinarySecret} share the same
     * underlying instance. This means that when one of them is closed, the other
     * one will be closed as well.
     *
     * @return binary secret that is equivalent for this secret.
     */
    public BinarySecret asSecret() {
        return secret;
    }

    /**
     * Erases the underlying content so it is no longer available in main-memory.
     */
    @Override
    public void close() {
        secret.close();
    }

    /**
     * Returns whether content is available or not.
     * <p>
     * "Content" is both the actual text, and whether it was already closed or not.
     *
     * @return {@code true} if value is present <em>and</em> it has not been closed
     *         yet.
     */
    public boolean isPresent() {
        return secret.isPresent();
    }

    /**
     * Map content using a user-defined function.
     * <p>
     * Data is erased even on mapper error (for instance, when throwing an
     * exception).
     * <p>
     * If no content is set, the function returns {@code null}.
     * <p>
     * Note that exceptions thrown by {@code mapper} get wrapped into a
     * {@link SecretException}.
     *
     * @param <T>    return type of mapper
     * @param mapper function to transform plain text as a user-defined object
     * @return mapper result
     */
    public <T> T map(Mapper<T> mapper) {
        // The outer map only keeps the content present; the bytes it passes in go unused, and the
        // text is decoded again through a second map call.
        return secret.map(bytes -> {
            // The inner map decrypts again and erases its own bytes once decoding returns.
            char[] text = secret.map(this::asCharacters);
            try {
                return mapper.apply(text);
            } finally {
                // cleanup
                BinarySecret.erase(text);
            }
        });
    }

    /**
     * Map content using a user-defined function.
     * <p>
     * Data is erased even on mapper error (for instance, when throwing an
     * exception).
     * <p>
     * Note that exceptions thrown by {@code mapper} or {@code action} get wrapped
     * into a {@link SecretException}.
     * <p>
     * Data is erased even on mapper error (for instance, when throwing an
     * exception).
     *
     * @param <T>    return type of mapper/action
     * @param mapper function to transform plain text as a user-defined object
     * @param action action to take instead if content is not available
     * @return if this instance {@link #isPresent()} then {@code mapper} result,
     *         otherwise, {@code action} result.
     */
    public <T> T mapOrElse(Mapper<T> mapper, Callable<T> action) {
        // When the secret is empty or closed, action runs and the mapper is never called.
        return secret.mapOrElse(bytes -> {
            char[] text = secret.map(this::asCharacters);
            try {
                return mapper.apply(text);
            } finally {
                // cleanup
                BinarySecret.erase(text);
            }
        }, action);
    }

    /**
     * Send content to a user-defined action, as a {@link String}.
     * <p>
     * This is equivalent to calling
     *
     * <pre>
     * <code>(new TextSecret() {
     *
     *     &#64;Override
     *     public &lt;T&gt; T map(Mapper&lt;T&gt; mapper) {
     *         return super.map(text -&gt; {
     *             String content = new String(text);
     *             return mapper.apply(content);
     *         });
     *     }
     *
     * }).set(setter);</code>
     * </pre>
     * <p>
     * Data is erased even on exception (for instance, when throwing an exception).
     * Additionally, exceptions get wrapped into {@link SecretException}.
     *
     * @param setter function that sets final content.
     */
    public void set(Setter<String> setter) {
        // The String copy cannot be erased and stays in memory until garbage collected.
        map(text -> {
            String string = new String(text);
            setter.accept(string);
            return null;
        });
    }

    /**
     * Send content to a user-defined action, as a character array.
     * <p>
     * This is equivalent to calling
     *
     * <pre>
     * <code>(new TextSecret() {
     *
     *     &#64;Override
     *     public &lt;T&gt; T map(Mapper&lt;T&gt; mapper) {
     *         return super.map(text -&gt; {
     *             char[] chars = allocate copy of text;
     *             return mapper.apply(chars);
     *         });
     *     }
     *
     * }).set(setter);</code>
     * </pre>
     * <p>
     * Note that data is still best effort erased (even without setting duplicate)
     * as soon as action returns.
     * <p>
     * Data is erased even on exception (for instance, when throwing an exception).
     * Additionally, exceptions get wrapped into {@link SecretException}.
     *
     * @param setter    function that sets final content
     * @param duplicate whether send the internal copy as is (only for best-effort
     *                  erasure) or its copy to the action.
     * @see BinarySecret#erase(char[]) to erase data as early as possible from
     *      memory.
     */
    public void setChars(Setter<char[]> setter, boolean duplicate) {
        // With duplicate false the setter gets the internal array, which is zeroed as soon as the
        // setter returns, so it must not keep it.
        map(text -> {
            char[] copy = duplicate ? Arrays.copyOf(text, text.length) : text;
            setter.accept(copy);
            return null;
        });
    }

    /**
     * Returns the hashcode of the plain text. Constant {@link #NONE} hashcode is
     * {@code Objects.hashCode(null)}.
     *
     * @return hashcode of the plain text without exposing anything
     */
    @Override
    public int hashCode() {
        // Delegates to the shared binary secret; after close this becomes Objects.hashCode(null).
        return secret.hashCode();
    }

    /**
     * Checks whether this instance is equal to other one.
     *
     * @param obj other instance to compare with
     * @return {@code true} if both instances contain the exact same value. Note that
     *         comparison is not time constant, so be careful with timing attacks
     *         based on this.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TextSecret)) {
            return false;
        }
        TextSecret other = ((TextSecret) obj);
        // Equality compares the decrypted bytes; two closed secrets are not equal.
        return this.secret.equals(other.secret);
    }

}
