package oracle.adfinternal.share.release;

/**
 * A function of one argument, for code that must also run where java.util.function is absent.
 */
public interface Function<K, V>
{
    V apply(K k);
}
