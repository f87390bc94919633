package oracle.dbtools.common.immutables;

import java.util.Collection;

/**
 * A collection that cannot be changed: {@link ImmutableList}, {@link ImmutableSet}, and the values
 * of an {@link ImmutableMultiMap}.
 */
public interface ImmutableCollection<T> extends Collection<T> {
}
