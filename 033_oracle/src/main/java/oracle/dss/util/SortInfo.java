package oracle.dss.util;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A sort of the members of one layer: the layer's name and the sort direction(s). Subclasses say
 * what values the members are ordered by.
 */
public class SortInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected String m_layerName = null;
    protected int[] m_direction = null;

    public SortInfo()
    {
    }

    public SortInfo(String layerName, int[] direction)
    {
        m_layerName = layerName;
        m_direction = direction;
    }

    public void setLayerName(String layerName)
    {
        m_layerName = layerName;
    }

    public String getLayerName()
    {
        return m_layerName;
    }

    public void setDirection(int[] direction)
    {
        m_direction = direction;
    }

    public int[] getDirection()
    {
        return m_direction;
    }

    /**
     * Sorts are equal when they sort the same layer in the same directions.
     */
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof SortInfo))
            return false;
        SortInfo other = (SortInfo)obj;
        return Utility.compareObj(m_layerName, other.m_layerName) && Arrays.equals(m_direction, other.m_direction);
    }

    @Override
    public int hashCode()
    {
        return (m_layerName == null ? 0 : m_layerName.hashCode()) * 31 + Arrays.hashCode(m_direction);
    }
}
