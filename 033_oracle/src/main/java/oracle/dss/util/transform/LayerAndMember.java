/*
 * Keeps two parallel arrays, where m_layers[i] names the layer of m_members[i]. getMember finds a
 * member by its layer. remove drops a layer. removeCollisions drops every layer on which this
 * object and another disagree, from both of them. remove and removeCollisions rebuild the arrays
 * through setVals.
 */
package oracle.dss.util.transform;

import java.util.Vector;

import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

@Concealed
@Deprecated
public class LayerAndMember
{
    public TreeNodeWrapperMemberInterface m_members[] = null;
    public String m_layers[] = null;

    public LayerAndMember(String p_layers[], TreeNodeWrapperMemberInterface p_members[])
    {
        m_members = p_members;
        m_layers = p_layers;
    }

    public TreeNodeWrapperMemberInterface getMember(String p_dataLayer)
    {
        // Missing arrays, or arrays of different lengths, count as no match.
        if (m_layers == null || m_members == null || m_layers.length != m_members.length)
        {
            return null;
        }
        // Linear scan: with duplicate layer names the first match wins, and a null p_dataLayer
        // never matches.
        for (int i = 0; i < m_layers.length; i++)
        {
            if (m_layers[i] != null && m_layers[i].equals(p_dataLayer))
            {
                return m_members[i];
            }
        }
        return null;
    }

    public void remove(String p_dataLayer)
    {
        if (p_dataLayer == null || m_layers == null)
        {
            return;
        }
        Vector<String> layerVec = new Vector<String>();
        Vector<TreeNodeWrapperMemberInterface> memberVec = new Vector<TreeNodeWrapperMemberInterface>();

        // Every occurrence of the layer is dropped, and the surviving pairs keep their order.
        for (int l = 0; l < m_layers.length; l++)
        {
            if (!p_dataLayer.equals(m_layers[l]))
            {
                layerVec.addElement(m_layers[l]);
                memberVec.addElement(m_members[l]);
            }
        }
        setVals(layerVec, memberVec);
    }

    private void setVals(Vector<String> layerVec,
            Vector<TreeNodeWrapperMemberInterface> memberVec)
    {
        // An empty result becomes null, the same state as an object whose arrays were never set.
        m_layers = layerVec.size() > 0 ? layerVec.toArray(new String[0]) : null;
        m_members = memberVec.size() > 0 ? memberVec.toArray(new TreeNodeWrapperMemberInterface[0]) : null;
    }

    public void removeCollisions(LayerAndMember p_other) throws TransformException
    {
        Vector<TreeNodeWrapperMemberInterface> memberVec = new Vector<TreeNodeWrapperMemberInterface>();
        Vector<String> layerVec = new Vector<String>();

        if (m_layers == null || m_members == null || m_layers.length != m_members.length)
        {
            return;
        }

        TreeNodeWrapperMemberInterface otherMember = null;

        for (int i = 0; i < m_layers.length; i++)
        {
            otherMember = p_other.getMember(m_layers[i]);

            // Example: this holds Year=2001 and Geo=US, and the other holds Year=2002. Geo is
            // kept, while Year is dropped here and removed from p_other, which ends up with null
            // arrays. A null member here facing a member in p_other also counts as a collision.
            if (otherMember == null
                    || (m_members[i] != null && Utility.compareObj(otherMember.getValue(),
                            m_members[i].getValue())))
            {
                layerVec.addElement(m_layers[i]);
                memberVec.addElement(m_members[i]);
            }
            else
            {
                p_other.remove(m_layers[i]);
            }
        }
        setVals(layerVec, memberVec);
    }
}
