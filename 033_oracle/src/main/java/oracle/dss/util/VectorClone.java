package oracle.dss.util;

/**
 * An element that Utility.cloneVector and cloneHashtable copy by calling its clone.
 */
public interface VectorClone extends Cloneable
{
    Object clone() throws CloneNotSupportedException;
}
