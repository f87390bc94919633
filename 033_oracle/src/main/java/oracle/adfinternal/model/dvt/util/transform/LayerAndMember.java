/*
 * Holds two parallel arrays in which the layer name at each index labels the member at the same
 * index, and lets callers look up, drop or reconcile members by layer name. Lookups depend on both
 * arrays being present and of equal length. Removing entries rebuilds both arrays together so the
 * pairing survives, and an emptied array becomes null rather than zero-length.
 */
package oracle.adfinternal.model.dvt.util.transform;

import java.util.Vector;

import oracle.adf.model.dvt.util.transform.MemberInterface;
import oracle.adf.model.dvt.util.transform.TransformException;
import oracle.dss.util.Utility;
import oracle.javatools.annotations.Concealed;

/**
 * Internal class, LayerAndMember.
 */
@Concealed
class LayerAndMember 
{
	private MemberInterface[] m_members;

	private String[] m_layers;
	
	public LayerAndMember(String[] layers, MemberInterface[] members)
	{
		m_members = members;
		m_layers = layers;
	}

	public MemberInterface[] getMembers()
	{
		return m_members;
	}

	public String[] getLayers()
	{
		return m_layers;
	}
	
	/**
	 * Returns the member of the first matching layer, and null when either array is missing, when
	 * their lengths differ, or when no layer matches.
	 */
	public MemberInterface getMember(String layer)
	{
		if(m_layers == null || m_members == null || m_layers.length != m_members.length)
			return null;
		
		for(int i=0; i<m_layers.length; i++)
		{
			if((m_layers[i] != null) && m_layers[i].equals(layer))
				return m_members[i];
		}
		
		return null;
	}

	/**
	 * Drops every entry whose layer equals the argument, so duplicate layer names all go. Entries
	 * with a null layer are kept, because layer.equals(null) is false.
	 */
	public void remove(String layer)
	{
		if(layer == null || m_layers == null) 
			return;

		Vector layerVec = new Vector();
		Vector memberVec = new Vector();
		
		for(int l=0; l<m_layers.length; l++)
		{
			if(! layer.equals(m_layers[l]))
			{
				layerVec.addElement(m_layers[l]);
				memberVec.addElement(m_members[l]);
			}
		}
		
		setVals(layerVec, memberVec);
	}

	/**
	 * An empty result is stored as null, so after the last pair is removed getMember returns null.
	 */
	private void setVals(Vector layerVec, Vector memberVec)
	{
		m_layers = (layerVec.size() > 0) ? (String[]) layerVec.toArray(new String[]{}) : null;
		m_members = (memberVec.size() > 0) ? (MemberInterface[]) memberVec.toArray(new MemberInterface[]{}) : null;
	}

	/**
	 * A layer this object shares with the other is dropped from both objects when this member is
	 * null or the two values differ under Utility.compareObj. Example: layers {A,B} with values
	 * {1,2} here and {1,3} in the other leave {A} in both.
	 */
	public void removeCollisions(LayerAndMember other) throws TransformException
	{
		Vector memberVec = new Vector();
		Vector layerVec  = new Vector();

		MemberInterface otherMember = null;

		if(m_layers == null || m_members == null || m_layers.length != m_members.length)
			return;

		for(int i=0; i<m_layers.length; i++)
		{
			otherMember = other.getMember(m_layers[i]);
			if((otherMember != null) &&
			   (m_members[i] == null ||
			    (!Utility.compareObj(otherMember.getValue(), m_members[i].getValue()))))
			{
				other.remove(m_layers[i]);
			}
			else
			{
				layerVec.addElement(m_layers[i]);
				memberVec.addElement(m_members[i]);
			}
		}

		setVals(layerVec, memberVec);
	}
    
}
