package oracle.dbtools.core.secrets;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Function;

/**
 * Represents a sensitive binary secret.
 * <p>
 * It is a best effort that the value is not exposed elsewhere (such as in
 * logs).
 *
 */
public class BinarySecret implements AutoCloseable {

    @FunctionalInterface
    public static interface Mapper<T> {
        T apply(byte[] text) throws Exception;
    }

    @FunctionalInterface
    public static interface ProtectedMapper<T> {
        T apply(byte[] text, char[] password) throws Exception;
    }

    enum State {
        NONE, VALUE, ERASED
    }

    private final static int NULL_HASH_CODE = Objects.hashCode(null);

    private final static BinarySecret NONE = new BinarySecret(NULL_HASH_CODE, null, null);

    /**
     * Create new instance of {@link BinarySecret} from existing one.
     *
     * @param existing existing instance to copy (might be {@code null})
     * @return if {@code existing} was {@code null}, return the constant
     *         {@link #none()} instance. Otherwise, returns a new object with a
     *         copy of the raw data from {@code existing}.
     * @throws SecretErasedException if {@code existing} was already closed
     */
    public static BinarySecret copyOf(BinarySecret existing) {
        BinarySecret result = existing;
        State state = result == null ? State.NONE : result.state.get();
        switch (state) {
        case VALUE:
            byte[] obfuscated = result.obfuscated;
            result = new BinarySecret(result.hashCode, Arrays.copyOf(obfuscated, obfuscated.length), result.decryptor);
            break;
        case ERASED:
            throw new SecretErasedException();
        default:
            result = none();
            break;
        }
        return result;
    }

    private static boolean equalPlainText(BinarySecret expected, BinarySecret actual) {
        byte[] expectedPlainText = expected.decrypt();
        byte[] actualPlainText = actual.decrypt();
        try {
            // Comparison is not constant time.
            return expectedPlainText != null ? Arrays.equals(expectedPlainText, actualPlainText)
                    : actualPlainText == null;
        } finally {
            erase(expectedPlainText);
            erase(actualPlainText);
        }
    }

    /**
     * Erases given byte array by filling it with zeroes.
     * <p>
     * This is also really "best effort" as we cannot control potential copies (for
     * instance, on GC).
     *
     * @param array array to fill with zeroes
     */
    public static void erase(byte[] array) {
        if (array == null) {
            return;
        }
        int length = array.length;
        if (length > 0) {
            array[0] = 0;
        }
        for (int pos = 1; pos < length; pos += pos) {
            System.arraycopy(array, 0, array, pos, Math.min(length - pos, pos));
        }
    }

    /**
     * Erases given character array by filling it with '\u0000'.
     * <p>
     * This is also really "best effort" as we cannot control potential copies (for
     * instance, on GC).
     *
     * @param array array to fill with '\u0000'
     */
    public static void erase(char[] array) {
        if (array == null) {
            return;
        }
        int length = array.length;
        if (length > 0) {
            array[0] = '\u0000';
        }
        for (int pos = 1; pos < length; pos += pos) {
            System.arraycopy(array, 0, array, pos, Math.min(length - pos, pos));
        }
    }

    /**
     * Return an instance which value is {@code null} and that cannot be further
     * closed.
     *
     * @return constant instance with {@code null} value that cannot be closed
     *         further.
     */
    public static BinarySecret none() {
        return NONE;
    }

    private final Function<byte[], byte[]> decryptor;
    private final byte[] obfuscated;
    private final AtomicReference<State> state;
    private transient int hashCode;

    /**
     *
     * @param hashCode  hash code of plain text (to keep defined equals
     *                  implementation and still future close() possibility)
     * @param plainText represent sensitive data (binary representation) or
     *                  {@code null} for empty secret
     * @param decryptor function that can decrypt plainText
     */
    BinarySecret(int hashCode, byte[] plainText, Function<byte[], byte[]> decryptor) {
        this(plainText == null ? State.NONE : State.VALUE, plainText == null ? NULL_HASH_CODE : hashCode, plainText,
                decryptor);
    }

    /**
     *
     * @param state     state of this instance
     * @param hashCode  hash code of plain text (to keep defined equals
     *                  implementation and still future close() possibility)
     * @param plainText represent sensitive data (binary representation) or
     *                  {@code null} for empty secret
     * @param decryptor function that can decrypt plainText
     */
    BinarySecret(State state, int hashCode, byte[] plainText, Function<byte[], byte[]> decryptor) {
        this.state = new AtomicReference<>(state);
        this.hashCode = hashCode;
        this.obfuscated = plainText;
        this.decryptor = decryptor;
    }

    /**
     * Cast sensitive binary secret as sensitive textual secret.
     * <p>
     * Note that {@link TextSecret} and {@link BinarySecret} share the same
     * underlying instance. This means that when one of them is closed, the other
     * one will be closed as well.
     *
     * @return textual secret that is equivalent for this secret.
     */
    public TextSecret asText() {
        return TextSecret.of(this);
    }

    /**
     * Erases the underlying value so it is no longer available in main-memory.
     */
    @Override
    public void close() {
        if (state.compareAndSet(State.VALUE, State.ERASED)) {
            erase(obfuscated);
            hashCode = NULL_HASH_CODE;
        }
    }

    byte[] decrypt() {
        State innerState = state.get();
        switch (innerState) {
        case VALUE:
            return decryptor.apply(obfuscated);
        case ERASED:
            throw new SecretErasedException();
        default:
            return null;
        }
    }

    @Override
    public int hashCode() {
        return hashCode;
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
        if (!(obj instanceof BinarySecret)) {
            return false;
        }
        BinarySecret other = ((BinarySecret) obj);
        return this.hashCode == other.hashCode && state.get().equals(other.state.get())
                && State.ERASED != state.get() && equalPlainText(this, other);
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
        State innerState = state.get();
        return State.VALUE == innerState;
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
        return mapOrElse(mapper, () -> null);
    }

    /**
     * Map content using a user-defined function.
     * <p>
     * Data is erased even on mapper error (for instance, when throwing an
     * exception).
     * <p>
     * If no content is set, the function returns {@code null}.
     * <p>
     * Optionally, it is possible to provide a protected (with a different
     * password).
     * <p>
     * Note that exceptions thrown by {@code mapper} get wrapped into a
     * {@link SecretException}.
     *
     * @param <T>      return type of mapper
     * @param mapper   function to transform plain text as a user-defined object
     * @param password optional password that is passed on to mapper that protects
     *                 this binary secret
     * @return mapper result
     */
    public <T> T map(ProtectedMapper<T> mapper, TextSecret password) {
        T result = null;
        byte[] plainText = decrypt();
        if (plainText != null) {
            try {
                result = password
                        .mapOrElse(plainTextPassword -> mapper.apply(plainText, plainTextPassword),
                                () -> mapper.apply(plainText, null));
            } finally {
                erase(plainText);
            }
        }
        return result;
    }

    /**
     * Map content using a user-defined function.
     * <p>
     * Data is erased even on mapper error (for instance, when throwing an
     * exception).
     * <p>
     * Note that exceptions thrown by {@code mapper} or {@code action} get wrapped
     * into a {@link SecretException}.
     *
     * @param <T>    return type of mapper/action
     * @param mapper function to transform plain text as a user-defined object
     * @param action action to take instead if content is not available
     * @return if this instance {@link #isPresent()} then {@code mapper} result,
     *         otherwise, {@code action} result.
     */
    public <T> T mapOrElse(Mapper<T> mapper, Callable<T> action) {
        byte[] plainText = decrypt();
        if (plainText == null) {
            try {
                return action.call();
            } catch (Exception e) {
                throw SecretException.of(e);
            }
        }
        try {
            return mapper.apply(plainText);
        } catch (Exception e) {
            throw SecretException.of(e);
        } finally {
            erase(plainText);
        }
    }

    /**
     * Send plain text to provided output stream.
     * <p>
     * Exceptions thrown by the {@code write} operation on output stream get
     * wrapped into a {@link SecretException}.
     * <p>
     * Data is erased even on exception (for instance, when throwing an exception).
     *
     * @param outputStream target output stream
     */
    public <T> void write(OutputStream outputStream) {
        map(text -> {
            outputStream.write(text);
            return null;
        });
    }
}
