package oracle.dss.util;

import java.io.Serializable;

/**
 * A sort of the members along one edge of a cube: the edge, the direction, whether nulls come first
 * and whether members stay grouped under their parents.
 */
public class CubicSortInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    protected int m_edge;
    protected int m_direction;
    protected boolean m_nullsFirst;
    protected boolean m_grouped;

    public CubicSortInfo(int edge, int direction, boolean nullsFirst, boolean grouped)
    {
        m_edge = edge;
        m_direction = direction;
        m_nullsFirst = nullsFirst;
        m_grouped = grouped;
    }

    public int getEdge()
    {
        return m_edge;
    }

    public int getDirection()
    {
        return m_direction;
    }

    public boolean isNullsFirst()
    {
        return m_nullsFirst;
    }

    public boolean isGrouped()
    {
        return m_grouped;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CubicSortInfo))
            return false;
        CubicSortInfo other = (CubicSortInfo)obj;
        return m_edge == other.m_edge && m_direction == other.m_direction
            && m_nullsFirst == other.m_nullsFirst && m_grouped == other.m_grouped;
    }

    @Override
    public int hashCode()
    {
        return ((m_edge * 31 + m_direction) * 2 + (m_nullsFirst ? 1 : 0)) * 2 + (m_grouped ? 1 : 0);
    }
}
