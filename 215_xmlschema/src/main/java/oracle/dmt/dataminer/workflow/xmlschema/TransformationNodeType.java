package oracle.dmt.dataminer.workflow.xmlschema;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for TransformationNodeType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransformationNodeType", propOrder = {
    "transformationSourceAttributes",
    "transformedAttributes",
    "dataProfileSettings",
    "sampleSettings",
    "inputStatisticTable",
    "transformedStatisticTable"
})
public class TransformationNodeType
    extends TransformsNodeType
{

    // The required fields hold no values at construction; a caller must set all four before
    // marshalling output that should conform to the schema.
    @XmlElement(name = "TransformationSourceAttributes", required = true)
    protected TransformationSourceAttributes transformationSourceAttributes;
    @XmlElement(name = "TransformedAttributes", required = true)
    protected TransformedAttributes transformedAttributes;
    @XmlElement(name = "DataProfileSettings", required = true)
    protected DataProfileSettingsType dataProfileSettings;
    @XmlElement(name = "SampleSettings", required = true)
    protected SampleSettings sampleSettings;
    // Optional; null leaves the element out, for example before any statistics have been computed.
    @XmlElement(name = "InputStatisticTable")
    protected ResultType inputStatisticTable;
    // Optional like the input table; the two may be set independently of each other.
    @XmlElement(name = "TransformedStatisticTable")
    protected ResultType transformedStatisticTable;

    /**
     * Gets the value of the transformationSourceAttributes property.
     * 
     * @return
     *     possible object is
     *     {@link TransformationSourceAttributes }
     *     
     */
    public TransformationSourceAttributes getTransformationSourceAttributes() {
        // Returned by reference; changes made to it show up in this node.
        return transformationSourceAttributes;
    }

    /**
     * Sets the value of the transformationSourceAttributes property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransformationSourceAttributes }
     *     
     */
    public void setTransformationSourceAttributes(TransformationSourceAttributes value) {
        this.transformationSourceAttributes = value;
    }

    /**
     * Gets the value of the transformedAttributes property.
     * 
     * @return
     *     possible object is
     *     {@link TransformedAttributes }
     *     
     */
    public TransformedAttributes getTransformedAttributes() {
        return transformedAttributes;
    }

    /**
     * Sets the value of the transformedAttributes property.
     * 
     * @param value
     *     allowed object is
     *     {@link TransformedAttributes }
     *     
     */
    public void setTransformedAttributes(TransformedAttributes value) {
        this.transformedAttributes = value;
    }

    /**
     * Gets the value of the dataProfileSettings property.
     * 
     * @return
     *     possible object is
     *     {@link DataProfileSettingsType }
     *     
     */
    public DataProfileSettingsType getDataProfileSettings() {
        return dataProfileSettings;
    }

    /**
     * Sets the value of the dataProfileSettings property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataProfileSettingsType }
     *     
     */
    public void setDataProfileSettings(DataProfileSettingsType value) {
        this.dataProfileSettings = value;
    }

    /**
     * Gets the value of the sampleSettings property.
     * 
     * @return
     *     possible object is
     *     {@link SampleSettings }
     *     
     */
    public SampleSettings getSampleSettings() {
        return sampleSettings;
    }

    /**
     * Sets the value of the sampleSettings property.
     * 
     * @param value
     *     allowed object is
     *     {@link SampleSettings }
     *     
     */
    public void setSampleSettings(SampleSettings value) {
        this.sampleSettings = value;
    }

    /**
     * Gets the value of the inputStatisticTable property.
     * 
     * @return
     *     possible object is
     *     {@link ResultType }
     *     
     */
    public ResultType getInputStatisticTable() {
        return inputStatisticTable;
    }

    /**
     * Sets the value of the inputStatisticTable property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResultType }
     *     
     */
    public void setInputStatisticTable(ResultType value) {
        this.inputStatisticTable = value;
    }

    /**
     * Gets the value of the transformedStatisticTable property.
     * 
     * @return
     *     possible object is
     *     {@link ResultType }
     *     
     */
    public ResultType getTransformedStatisticTable() {
        return transformedStatisticTable;
    }

    /**
     * Sets the value of the transformedStatisticTable property.
     * 
     * @param value
     *     allowed object is
     *     {@link ResultType }
     *     
     */
    public void setTransformedStatisticTable(ResultType value) {
        this.transformedStatisticTable = value;
    }

}
