package oracle.dmt.dataminer.workflow.xmlschema;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for GraphSettingsType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "GraphSettingsType", propOrder = {
    "comment",
    "xAttribute",
    "xBinningSettings",
    "yAttributes",
    "groupByOption"
})
public class GraphSettingsType {

    // Field access means JAXB reads and writes these fields directly, so the order of elements on
    // output follows propOrder rather than field order.
    @XmlElement(name = "Comment", required = true)
    protected String comment;
    @XmlElement(name = "XAttribute", required = true)
    protected AttributeType xAttribute;
    @XmlElement(name = "XBinningSettings", required = true)
    protected BinningSettingsType xBinningSettings;
    // Not marked required, so a null here means the YAttributes element is left out of the output
    // altogether.
    @XmlElement(name = "YAttributes")
    protected GraphSettingsType.YAttributes yAttributes;
    @XmlElement(name = "GroupByOption", required = true)
    protected GroupByType groupByOption;
    // Name and Type are XML attributes, not child elements, so they stay outside propOrder.
    @XmlAttribute(name = "Name", required = true)
    protected String name;
    @XmlAttribute(name = "Type", required = true)
    protected GraphType type;

    /**
     * Gets the value of the comment property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getComment() {
        return comment;
    }

    /**
     * Sets the value of the comment property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setComment(String value) {
        this.comment = value;
    }

    /**
     * Gets the value of the xAttribute property.
     * 
     * @return
     *     possible object is
     *     {@link AttributeType }
     *     
     */
    public AttributeType getXAttribute() {
        return xAttribute;
    }

    /**
     * Sets the value of the xAttribute property.
     * 
     * @param value
     *     allowed object is
     *     {@link AttributeType }
     *     
     */
    public void setXAttribute(AttributeType value) {
        this.xAttribute = value;
    }

    /**
     * Gets the value of the xBinningSettings property.
     * 
     * @return
     *     possible object is
     *     {@link BinningSettingsType }
     *     
     */
    public BinningSettingsType getXBinningSettings() {
        return xBinningSettings;
    }

    /**
     * Sets the value of the xBinningSettings property.
     * 
     * @param value
     *     allowed object is
     *     {@link BinningSettingsType }
     *     
     */
    public void setXBinningSettings(BinningSettingsType value) {
        this.xBinningSettings = value;
    }

    /**
     * Gets the value of the yAttributes property.
     * 
     * @return
     *     possible object is
     *     {@link GraphSettingsType.YAttributes }
     *     
     */
    public GraphSettingsType.YAttributes getYAttributes() {
        return yAttributes;
    }

    /**
     * Sets the value of the yAttributes property.
     * 
     * @param value
     *     allowed object is
     *     {@link GraphSettingsType.YAttributes }
     *     
     */
    public void setYAttributes(GraphSettingsType.YAttributes value) {
        this.yAttributes = value;
    }

    /**
     * Gets the value of the groupByOption property.
     * 
     * @return
     *     possible object is
     *     {@link GroupByType }
     *     
     */
    public GroupByType getGroupByOption() {
        return groupByOption;
    }

    /**
     * Sets the value of the groupByOption property.
     * 
     * @param value
     *     allowed object is
     *     {@link GroupByType }
     *     
     */
    public void setGroupByOption(GroupByType value) {
        this.groupByOption = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link GraphType }
     *     
     */
    public GraphType getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link GraphType }
     *     
     */
    public void setType(GraphType value) {
        this.type = value;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "yAttribute"
    })
    public static class YAttributes {

        @XmlElement(name = "YAttribute")
        protected List<AttributeType> yAttribute;
        // Optional attribute; null means it is left off the output, and no default is filled in
        // here.
        @XmlAttribute(name = "AggregationFunction")
        protected GraphAggregationFunctionType aggregationFunction;

        /**
         * Gets the value of the yAttribute property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the yAttribute property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getYAttribute().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link AttributeType }
         * 
         * 
         */
        public List<AttributeType> getYAttribute() {
            // The list is created on first read, so callers never see null; an element with no
            // YAttribute children comes back as an empty list.
            if (yAttribute == null) {
                yAttribute = new ArrayList<AttributeType>();
            }
            // The live list is returned, so adding to it changes what gets marshalled.
            return this.yAttribute;
        }

        /**
         * Gets the value of the aggregationFunction property.
         * 
         * @return
         *     possible object is
         *     {@link GraphAggregationFunctionType }
         *     
         */
        public GraphAggregationFunctionType getAggregationFunction() {
            return aggregationFunction;
        }

        /**
         * Sets the value of the aggregationFunction property.
         * 
         * @param value
         *     allowed object is
         *     {@link GraphAggregationFunctionType }
         *     
         */
        public void setAggregationFunction(GraphAggregationFunctionType value) {
            this.aggregationFunction = value;
        }

    }

}
