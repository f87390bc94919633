package oracle.ewt.util;

/**
 * Orders two objects: negative, zero or positive as the first is less than,
 * equal to or greater than the second. The same contract as the shared
 * sorting package's comparator, so these comparators serve its sorts.
 */
public interface Comparator extends oracle.bali.share.sort.Comparator
{
}
