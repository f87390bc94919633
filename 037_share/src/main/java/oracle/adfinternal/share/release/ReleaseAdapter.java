package oracle.adfinternal.share.release;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs the operations whose best form depends on the Java release the code runs on.
 */
public class ReleaseAdapter
{
    private static final ReleaseAdapter INSTANCE = new ReleaseAdapter();

    protected ReleaseAdapter()
    {
    }

    public static ReleaseAdapter getInstance()
    {
        return INSTANCE;
    }

    /**
     * @return the value map holds for key, created once by func when there is none
     */
    public <K, V> V computeIfAbsent(ConcurrentHashMap<K, V> map, K key, Function<? super K, ? extends V> func)
    {
        return map.computeIfAbsent(key, func::apply);
    }
}
