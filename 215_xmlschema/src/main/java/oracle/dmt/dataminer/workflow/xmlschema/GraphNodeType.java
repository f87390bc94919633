package oracle.dmt.dataminer.workflow.xmlschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GraphNodeType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GraphNodeType", propOrder = {
    "graphSettings"
})
public class GraphNodeType
    extends DataNodeType
{

    // Required only in the XML schema; the field may still be null if set that way or if the
    // document lacks the element, since JAXB does not validate unless a schema is attached.
    @XmlElement(name = "GraphSettings", required = true)
    protected GraphSettings graphSettings;

    /**
     * Gets the value of the graphSettings property.
     * 
     * @return
     *     possible object is
     *     {@link GraphSettings }
     *     
     */
    public GraphSettings getGraphSettings() {
        // Returned by reference, not copied, so changes to the settings change this node.
        return graphSettings;
    }

    /**
     * Sets the value of the graphSettings property.
     * 
     * @param value
     *     allowed object is
     *     {@link GraphSettings }
     *     
     */
    public void setGraphSettings(GraphSettings value) {
        // Null is accepted even though the element is required; marshalling then leaves out a
        // required element.
        this.graphSettings = value;
    }

}
