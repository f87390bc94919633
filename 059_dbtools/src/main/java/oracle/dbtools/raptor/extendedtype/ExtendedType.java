package oracle.dbtools.raptor.extendedtype;

/**
 * A value of a type that the database extends SQL with (XMLType and kin), shown by its own
 * handler instead of as a plain object.
 *
 * @param <T> the type of the value as the driver gave it
 */
public interface ExtendedType<T> {
    /** The value as the driver gave it. */
    T getOrigValue();

    /** The value's bytes: read from the database (fromDatabase true or null), else from the file it was loaded from. */
    java.io.InputStream getBinaryStream(Boolean fromDatabase) throws Exception;
}
