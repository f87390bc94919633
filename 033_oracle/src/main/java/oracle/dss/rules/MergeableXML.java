package oracle.dss.rules;

import oracle.dss.util.xml.ObjectNode;

/**
 * A Mergeable that is written to and read from XML.
 */
public interface MergeableXML extends Mergeable
{
    /**
     * @param allProperties whether properties left at their defaults are written too
     * @param hasMdvBaseStyle whether the defaults of a base style apply
     * @return the node holding the properties
     */
    ObjectNode getXML(boolean allProperties, boolean hasMdvBaseStyle);

    /**
     * Reads the properties from node.
     * @param version the version of the document node was read from
     * @param flags how the properties are reloaded
     * @return whether the node was read
     */
    boolean setXML(ObjectNode node, String version, int flags);
}
