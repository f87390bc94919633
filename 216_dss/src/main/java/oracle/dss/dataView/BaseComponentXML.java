package oracle.dss.dataView;

import java.util.HashMap;

import oracle.dss.util.xml.ObjectNode;
import oracle.javatools.annotations.Concealed;

/**
 * The <code>BaseComponentXML</code> class provides a generic interface for getting and setting the XML representing
 * the component's state.
 */
@Concealed
public abstract class BaseComponentXML
{
    /**
     * Creates an instance of this class.
     */
    @Concealed
    public BaseComponentXML()
    {
    }

    /**
     * @return the class name of the subclass
     */
    @Concealed
    protected String getComponentName()
    {
        return null;
    }

    /**
     * Returns an <code>ObjectNode</code> representing the current property values.
     * If there is no interesting state in the component, then <code>null</code> is returned.
     * To cut down on network overhead, the developer-set current property values are returned versus
     * all current values.
     *
     * @param allProperties the boolean flag to indicate to either return all properties or just the non-default properties
     * @return the properties of this class in XML
     */
    public ObjectNode getXML(boolean allProperties)
    {
        // Subclasses supply the node name through getComponentName, which returns null in this
        // base class, so the node is unnamed unless overridden.
        ObjectNode node  = new ObjectNode(getComponentName());
        boolean styleNodeExists    = getStyleXML(allProperties, node);
        boolean nonstyleNodeExists = getNonstyleXML(allProperties, node);

        // Both style and nonstyle writers must run, so the non-short-circuit | is used; with ||
        // the nonstyle writer would be skipped whenever style state existed. Null means neither
        // wrote anything.
        return ( styleNodeExists | nonstyleNodeExists ) ? node : null;
    }

    /**
     * Returns a <code>boolean</code> indicating the existence of the nonstyle object properties in an <code>ObjectNode</code>.
     * @param allProperties the boolean flag to indicate to either return all properties or just the non-default properties
     * @param node the <code>ObjectNode</code> storing the object properties
     * @return <code>false</code>, do nothing
     */
    public boolean getNonstyleXML(boolean allProperties, ObjectNode node)
    {
        // Base implementation contributes nothing; subclasses override this to add their nonstyle
        // properties to node and return true when they do.
        return false; 
    } 

    /**
     * Returns an <code>ObjectNode</code> representing the current style property values.
     * If there no interesting style state in the component, then <code>null</code> is returned.
     * To cut down on network overhead, the developer-set current property values are returned versus
     * all current values.
     *
     * @param allProperties the boolean flag to indicate to either return all properties or just the non-default properties
     * @return the style properties of this class in XML
     */
    @Concealed
    public ObjectNode getStyleXML(boolean allProperties)
    {
        // A fresh node is built so that only style properties end up in it; it is discarded when
        // the style writer reports nothing.
        ObjectNode node = new ObjectNode(getComponentName());  
        return getStyleXML(allProperties, node) ? node : null;
    }

    /**
     * Returns a <code>boolean</code> indicating the existence of the style object properties in an <code>ObjectNode</code>.
     * @param allProperties the boolean flag to indicate to either return all properties or just the non-default properties
     * @param node the <code>ObjectNode</code> storing the object properties
     * @return <code>false</code>, do nothing
     */
    @Concealed
    public boolean getStyleXML(boolean allProperties, ObjectNode node) 
    {
        // Base implementation writes nothing; subclasses override this to add style properties to
        // node and return true when they do.
        return false;
    }

    /**
     * Sets the specified properties from the <code>ObjectNode</code> and within JSF Context.
     * Only those properties that are not null are set. It ignores missing or default value properties.
     * Any existing properties that are not defined in the node are unchanged.
     * This method uses the setXML method
     *
     * @param node the properties in XML
     * @param hashMap the hashMap to retrieve values
     */
    @Concealed
    public void setXML(ObjectNode node, HashMap hashMap)
    {
        // The map is visible to the overridden setters only for the duration of this call; the
        // finally block clears it even when a setter throws, so later calls never see a stale map.
        m_jsfHashMap = hashMap;
        try
        { setXML(node); }
        finally
        { m_jsfHashMap = null; }
    }

    /**
     * Sets the specified properties from the <code>ObjectNode</code>.
     * Only those properties that are not null are set. It ignores missing or default value properties.
     * Any existing properties that are not defined in the node are unchanged.
     *
     * @param node the properties in XML
     */
    @Concealed
    public void setXML(ObjectNode node)
    {
        // Nonstyle properties are applied before style properties; subclasses that depend on this
        // order rely on the sequence here.
        setNonstyleXML(node);
        setStyleXML(node);
    }

    /**
     * Sets the specified properties from the <code>ObjectNode</code> and within JSF Context.
     * Only those properties that are not null are set. It ignores missing or default value properties.
     * Any existing properties that are not defined in the node are unchanged.
     * This method uses the setXML method
     *
     * @param nodeState the properties in XML
     * @param version the version to upgrade
     * @param reset the reset mode
     * @param hashMap the hashMap to retrieve values.
     */
    @Concealed
    public void setXML(ObjectNode nodeState, String version, int reset, HashMap hashMap)
    {
        // Same scoping as the two-argument form: the map is available only while the versioned
        // setXML runs and is cleared afterwards, even on failure.
        m_jsfHashMap = hashMap;
        try
        { setXML(nodeState, version, reset); }
        finally
        { m_jsfHashMap = null; }
    }
    
    /**
     * Sets the specified properties from the <code>ObjectNode</code>.
     * Only those properties that are not null are set. It ignores missing or default value properties.
     * Any existing properties that are not defined in the node are unchanged.
     *
     * @param nodeState the properties in XML
     * @param version the version to upgrade
     * @param reset the reset mode
     */
    @Concealed
    public void setXML(ObjectNode nodeState, String version, int reset)
    {
        // Only the nonstyle part receives version and reset; style properties are applied through
        // the unversioned setter.
        setNonstyleXML(nodeState, version, reset);
        setStyleXML(nodeState);
    }

    /**
     * Sets the specified style properties from the <code>ObjectNode</code>.
     * Only those properties that are not null are set. It ignores missing or default value properties.
     * Any existing properties that are not defined in the node are unchanged.
     *
     * @param node the properties in XML
     */
    @Concealed
    public void setStyleXML(ObjectNode node)
    {
        // Intentionally empty.
    }

    /**
     * Sets the specified nonstyle properties from the <code>ObjectNode</code>.
     * Only those properties that are not null are set. It ignores missing or default value properties.
     * Any existing properties that are not defined in the node are unchanged.
     *
     * @param node the properties in XML
     */
    @Concealed
    public void setNonstyleXML(ObjectNode node)
    {
        // Intentionally empty.
    }

    /**
     * Sets the specified nonstyle properties from the <code>ObjectNode</code>
     * for the given version. Subclasses override this; the default does nothing.
     *
     * @param node the properties in XML
     * @param version the version to upgrade
     * @param reset the reset mode
     */
    @Concealed
    public void setNonstyleXML(ObjectNode node, String version, int reset)
    {
        // Intentionally empty.
    }

    /**
     * Non-null only while one of the HashMap-taking setXML overloads is running; null at all other
     * times.
     */
    protected HashMap m_jsfHashMap = null;
}
